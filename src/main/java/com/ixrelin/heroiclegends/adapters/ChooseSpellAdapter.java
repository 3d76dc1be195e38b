/*
 * Lists spells that can be cast on the current enemy part. Each row shows image, title,
 * description and mana cost, and has a button that passes the spell to the SpellClickListener. The
 * button's enabled state depends on the user's mana and, for guild spells, also on whether the
 * enemy part belongs to the user's guild. Rows alternate background colour by position and cache
 * their child views in a ViewWrapper tag.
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
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.views.main.ChooseSpellActivity;
import com.ixrelin.heroiclegends.vo.SpellVO;

import java.util.List;

public class ChooseSpellAdapter extends ArrayAdapter<SpellVO> {

	private ChooseSpellActivity.SpellClickListener mSpellClickListener;
	
	private UserStatus mUserStatus;
	
	/**
	 * The enemy part the spells would target; its guild value decides whether guild spells can be
	 * used.
	 */
	private EnemyPart mCurrentEnemyPart;

	public ChooseSpellAdapter(Context context, int textViewResourceId,
			List<SpellVO> objects, 
			ChooseSpellActivity.SpellClickListener spellClickListener, UserStatus userStatus, EnemyPart currentEnemyPart) {
		super(context, textViewResourceId, objects);
		mUserStatus = userStatus;
		mCurrentEnemyPart = currentEnemyPart;
		mSpellClickListener = spellClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.spell_listitem_launch, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final SpellVO spellVO = getItem(position);
		
		// Set the action of the button
		wrapper.getBtnUse().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener captures the final spellVO. Each bind installs a new listener, so a
				// recycled row launches the spell it currently shows.
				mSpellClickListener.onSpellLaunch(spellVO);
			}
		});
		// A guild spell needs three things: an enemy guild above 0, that guild equal to the user's
		// guild, and enough mana. With enemy guild 7, user guild 7 and cost 30, mana 25 disables
		// the button and mana 40 enables it; an enemy guild of 0 always disables it.
		if (spellVO.isGuildItem) {
			wrapper.getBtnUse().setEnabled(
					(mCurrentEnemyPart.guild > 0 && mCurrentEnemyPart.guild == mUserStatus.guild && spellVO.costMana <= mUserStatus.mana));
		} else {
			// Any other spell only needs its cost to be at most the user's mana, so cost 20 with
			// mana 20 is enabled.
			wrapper.getBtnUse().setEnabled((spellVO.costMana <= mUserStatus.mana));
		}
		
		wrapper.getIvSpell().setImageResource(spellVO.drawableSpellId);
		wrapper.getIvTitle().setImageResource(spellVO.drawableTitleId);
		// The mana cost is shown here, whereas the purchase list shows the elixir cost.
		wrapper.getTvCost().setText(String.valueOf(spellVO.costMana));
		wrapper.getTvDescription().setText(spellVO.description);

		// Alternate background color
		convertView.setBackgroundColor(getContext().getResources().getColor(
				position % 2 == 0 ? R.color.bg_bluedark: R.color.bg_bluelight));

		return convertView;
	}

	class ViewWrapper {
		private View base;
		private ImageView ivSpell;
		private ImageView ivTitle;
		private TextView tvDescription;
		/**
		 * Kept as a plain View because only its click listener and enabled state are used, so no
		 * cast is needed.
		 */
		private View btnUse;
		private TextView tvCost;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		public ImageView getIvSpell() {
			if (ivSpell == null) {
				ivSpell = ((ImageView)base.findViewById(R.id.iv_spell));
			}
			return ivSpell;
		}
		public ImageView getIvTitle() {
			if (ivTitle == null) {
				ivTitle = ((ImageView)base.findViewById(R.id.iv_spell_title));
			}
			return ivTitle;
		}
		public TextView getTvDescription() {
			if (tvDescription == null) {
				tvDescription = ((TextView)base.findViewById(R.id.tv_description));
			}
			return tvDescription;
		}
		public View getBtnUse() {
			if (btnUse == null) {
				btnUse = (base.findViewById(R.id.btn_use));
			}
			return btnUse;
		}
		public TextView getTvCost() {
			if (tvCost == null) {
				tvCost = ((TextView)base.findViewById(R.id.tv_price));
			}
			return tvCost;
		}
	}
}
