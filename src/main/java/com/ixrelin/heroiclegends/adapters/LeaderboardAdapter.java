/*
 * Binds leaderboard rows. Each row shows a 1-based rank, the player's pseudo and a value; the
 * value's formatting and its icon depend on the entry type given at construction. Row views are
 * inflated once and then reused, with a ViewWrapper kept in the row's tag so that child lookups
 * happen only once per row. Rows alternate between two background colours by position.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.LbEntryPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.LeaderboardEntryType;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.ChooseSpellActivity;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<LbEntryPart> {
	private UserStatus mUserStatus;
	private LeaderboardEntryType mEntryType;
	private ChooseSpellActivity.SpellClickListener mSpellClickListener;

	public LeaderboardAdapter(Context context, int textViewResourceId,
			List<LbEntryPart> objects, LeaderboardEntryType entryType) {
		super(context, textViewResourceId, objects);
		// The type applies to every row, and getView calls equals on it, so it must not be null.
		mEntryType = entryType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.leaderboard_listitem, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final LbEntryPart lbEntry = getItem(position);

		// Positions start at zero, so the first row reads "1." and the tenth reads "10.".
		wrapper.getTvPosition().setText((position + 1) + ".");
		wrapper.getTvPseudo().setText(lbEntry.pseudo);
		// For money entries the value string is parsed as a long and then formatted. A value that
		// is not numeric makes Long.valueOf throw NumberFormatException.
		if (mEntryType.equals(LeaderboardEntryType.money)) {
			wrapper.getTvValue().setText(
					Utils.formatPrice(Long.valueOf(lbEntry.value).longValue()));
		} else {
			wrapper.getTvValue().setText(lbEntry.value);
		}

		// At most one of the three icons is shown, the one matching the type. INVISIBLE rather
		// than GONE keeps each icon's space in the layout, so the row layout is the same for every
		// type.
		wrapper.getIvMoney().setVisibility(
				mEntryType.equals(LeaderboardEntryType.money) ? View.VISIBLE
						: View.INVISIBLE);

		wrapper.getIvSword().setVisibility(
				mEntryType.equals(LeaderboardEntryType.sword) ? View.VISIBLE
						: View.INVISIBLE);

		wrapper.getIvTask().setVisibility(
				mEntryType.equals(LeaderboardEntryType.task) ? View.VISIBLE
						: View.INVISIBLE);

		// Even positions (ranks 1, 3, 5 and so on) get the light maroon colour; odd positions get
		// the dark one.
		convertView.setBackgroundColor(getContext().getResources().getColor(
				position % 2 == 0 ? R.color.bg_maroonlight
						: R.color.bg_maroondark));

		return convertView;
	}

	/**
	 * Holds one row's child views. Each is looked up by id on first access and then cached, so a
	 * recycled row skips repeated findViewById calls.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvPosition, tvPseudo, tvValue;
		private ImageView ivSword, ivMoney, ivTask;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getTvPosition() {
			if (tvPosition == null) {
				tvPosition = (TextView) base.findViewById(R.id.tv_rank);
			}
			return tvPosition;
		}

		public TextView getTvPseudo() {
			if (tvPseudo == null) {
				tvPseudo = (TextView) base.findViewById(R.id.tv_pseudo);
			}
			return tvPseudo;
		}

		public TextView getTvValue() {
			if (tvValue == null) {
				tvValue = (TextView) base.findViewById(R.id.tv_value);
			}
			return tvValue;
		}

		public ImageView getIvMoney() {
			if (ivMoney == null) {
				ivMoney = (ImageView) base.findViewById(R.id.iv_money);
			}
			return ivMoney;
		}

		public ImageView getIvSword() {
			if (ivSword == null) {
				ivSword = (ImageView) base.findViewById(R.id.iv_sword);
			}
			return ivSword;
		}

		public ImageView getIvTask() {
			if (ivTask == null) {
				ivTask = (ImageView) base.findViewById(R.id.iv_task);
			}
			return ivTask;
		}

	}
}
