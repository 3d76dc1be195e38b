/*
 * Lists spells that can be bought. Each row shows the spell's image, title, description and elixir
 * cost, and has a button that passes the spell to the SpellBuyListener. When the spell's id occurs
 * in the user's special_spells string, the button is disabled and labelled as owned. Rows
 * alternate between two background colours by position, and their child views are cached in a
 * ViewWrapper tag.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.views.main.ChooseSpellActivity;
import com.ixrelin.heroiclegends.vo.SpellVO;

import java.util.List;

public class BuySpellAdapter extends ArrayAdapter<SpellVO> {
	
	private ChooseSpellActivity.SpellBuyListener mSpellBuyListener;
	
	private UserStatus mUserStatus;

	public BuySpellAdapter(Context context, int textViewResourceId,
			List<SpellVO> objects, ChooseSpellActivity.SpellBuyListener spellBuyListener, UserStatus userStatus) {
		// getView inflates spell_listitem_buy itself rather than using textViewResourceId.
		super(context, textViewResourceId, objects);
		mSpellBuyListener = spellBuyListener;
		mUserStatus = userStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.spell_listitem_buy, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		// spellVO is final so the click listener can capture it. Because each bind replaces the
		// listener, a recycled button reports the spell its row currently shows.
		final SpellVO spellVO = getItem(position);
		
		// Set the action of the button
		wrapper.getBtnUse().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSpellBuyListener.onSpellBought(spellVO);
			}
		});
		String specialSpell = mUserStatus.special_spells; 
		// A null special_spells is treated as empty, so no spell shows as owned.
		if (specialSpell == null) {
			specialSpell = "";
		}
		// Ownership is a substring test on special_spells. An owned spell gets a disabled button
		// labelled btn_owned, and any other spell gets an enabled btn_buy button. Both properties
		// are set on every bind because rows are recycled.
		wrapper.getBtnUse().setEnabled(specialSpell.contains(spellVO.spellId) ? false : true);
		wrapper.getBtnUse().setText(specialSpell.contains(spellVO.spellId) ? R.string.btn_owned : R.string.btn_buy);
		wrapper.getIvSpell().setImageResource(spellVO.drawableSpellId);
		wrapper.getIvTitle().setImageResource(spellVO.drawableTitleId);
		wrapper.getTvCost().setText(String.valueOf(spellVO.costElixir));
		wrapper.getTvDescription().setText(spellVO.description);
		
		// Alternate background color
		convertView.setBackgroundColor(getContext().getResources().getColor(
				position % 2 == 0 ? R.color.bg_bluedark: R.color.bg_bluelight));
		
		return convertView;
	}

	/**
	 * Caches the row's views. The use button is typed as Button here, and each getter calls
	 * findViewById only on its first use.
	 */
	class ViewWrapper {
		private View base;
		private ImageView ivSpell;
		private ImageView ivTitle;
		private TextView tvDescription;
		private Button btnUse;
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
		public Button getBtnUse() {
			if (btnUse == null) {
				btnUse = ((Button)base.findViewById(R.id.btn_use));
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
