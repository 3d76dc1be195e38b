/*
 * Lists players the user can choose. Each row shows a name, a level, a small character drawing
 * built by ChooseCharacterListItemView, and a choose button that passes the row's EnemyPart to the
 * ChooseListener. Row backgrounds alternate between two colors by position. Recycled rows keep
 * their ViewWrapper tag, which caches child lookups, and their drawing container is emptied before
 * the new drawing goes in.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.views.main.ChooseContactActivity;
import com.ixrelin.heroiclegends.views.widget.ChooseCharacterListItemView;

import java.util.List;

public class SearchContactAdapter extends ArrayAdapter<EnemyPart> {

	private ChooseContactActivity.ChooseListener mChooseListener;

	public SearchContactAdapter(Context context, int textViewResourceId, List<EnemyPart> objects, ChooseContactActivity.ChooseListener chooseListener) {
		super(context, textViewResourceId, objects);

		mChooseListener = chooseListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_person_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final EnemyPart enemyPart = getItem(position);

		wrapper.getName().setText(enemyPart.pseudo);
		// The level number is put into the attack_item_level format string instead of being shown
		// bare.
		wrapper.getLevel().setText(getContext().getString(R.string.attack_item_level, enemyPart.level));

		// Without this, a recycled row would keep the previous player's drawing beneath the new
		// one.
		wrapper.getCharac().removeAllViews();

		ChooseCharacterListItemView characterListItemView = new ChooseCharacterListItemView(getContext(), enemyPart.character, enemyPart.isGirl, enemyPart.humanKind, enemyPart.hair, enemyPart.hairColor, enemyPart.skin, enemyPart.eyes, enemyPart.top_asset_id);
		wrapper.getCharac().addView(characterListItemView);
		// Replaced on every bind so the button reports this row's EnemyPart, not the one a
		// recycled view showed before.
		wrapper.getButtonChoose().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChooseListener.onChoose(enemyPart);
			}
		});

		// Even positions get the dark color and odd ones the light color, so rows 0, 1, 2 read
		// dark, light, dark; the color is set on every bind because a recycled view may come from
		// a position of the other parity.
		convertView.setBackgroundColor(getContext().getResources().getColor(position % 2 == 0 ? R.color.bg_maroondark : R.color.bg_maroonlight));

		return convertView;
	}

	/**
	 * Finds each child view on first request and keeps it for the life of the inflated row.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvName;
		private TextView tvLevel;
		private ViewGroup charac;
		private View ibChoose;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		public TextView getLevel() {
			if (this.tvLevel == null) {
				this.tvLevel = (TextView) this.base.findViewById(R.id.tv_level);
			}
			return this.tvLevel;
		}

		public View getButtonChoose() {
			if (this.ibChoose == null) {
				this.ibChoose = this.base.findViewById(R.id.btn_choose);
			}
			return this.ibChoose;
		}

		public ViewGroup getCharac() {
			if (this.charac == null) {
				this.charac = (ViewGroup) this.base.findViewById(R.id.fl_charac);
			}
			return this.charac;
		}
	}
}
