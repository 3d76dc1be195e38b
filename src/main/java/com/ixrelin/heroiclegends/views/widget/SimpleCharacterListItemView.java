/*
 * Builds a layered character portrait from drawable names. The constructor picks a layout by
 * character type and composes names for the body, eyes, hair and beard from the appearance
 * numbers. Each name is resolved with Utils.getDrawableByName and set on the matching ImageView.
 * The shirt layer comes from a market item id looked up through ItemProvider, both at construction
 * and later through updateTop.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

public class SimpleCharacterListItemView extends RelativeLayout{
	
	public SimpleCharacterListItemView(Context context, Characters characters, 
			Boolean isGirl, HumanKind humanKind, int hairType, int hairColor, 
			int skinColor, int eyesType, String top_asset_id) {
		super(context);
		
		View v = null;
		String bodyAsset = null, eyesAsset = null, hairAsset = null, beardAsset = null;
		
		// Each branch inflates its own layout into this view and fills only the asset names that
		// its layers use.
		switch (characters) {
		case human:
			v = LayoutInflater.from(context).inflate(R.layout.mb_charac_human,
					this);

			if (humanKind == HumanKind.man) {
				bodyAsset = "char_man_body";
				eyesAsset = "char_man_eyes_" + eyesType;
				// Example: hairType 2 and hairColor 3 give "char_man_hair2_3", and the beard name
				// is built from the same numbers.
				hairAsset = "char_man_hair" + hairType + "_" + hairColor;
				beardAsset = "char_man_beard" + hairType + "_" + hairColor;
			} else if (humanKind == HumanKind.oldman) {
				bodyAsset = "char_oldman_body";
				eyesAsset = "char_oldman_eyes_" + eyesType;
				// The old man's hair and beard always use colour variant 1, whatever hairColor is.
				hairAsset = "char_oldman_hair" + hairType + "_1";
				beardAsset = "char_oldman_beard" + hairType + "_1";
			} else if (humanKind == HumanKind.woman) {
				bodyAsset = "char_woman_body";
				eyesAsset = "char_woman_eyes_" + eyesType;
				hairAsset = "char_woman_hair" + hairType + "_" + hairColor;
			} else {
				// Any other human kind takes its body from the skin colour and picks girl or boy
				// eyes and hair by isGirl.
				bodyAsset = "char_human_body_" + skinColor;

				if (isGirl) {
					eyesAsset = "char_human_girl_eyes_" + eyesType;
				} else {
					eyesAsset = "char_human_boy_eyes_" + eyesType;
				}

				if (isGirl) {
					hairAsset = "char_human_girl_hair" + hairType + "_"
							+ hairColor;
				} else {
					hairAsset = "char_human_boy_hair" + hairType + "_"
							+ hairColor;
				}
			}

			break;
		case skeleton:
			v = LayoutInflater.from(context).inflate(R.layout.mb_charac_skeleton, this);
			bodyAsset = "char_skeleton_body_1";
			eyesAsset = "char_skeleton_eyes_" + eyesType;
			break;
		case troll:
			v = LayoutInflater.from(context).inflate(R.layout.mb_charac_troll, this);
			bodyAsset = "char_troll_body_" + skinColor;
			// Skin colours 1 to 6 map onto three eye sets: 1 and 4 green, 2 and 5 purple, 3 and 6
			// blue. Any other value sets no eyes name.
			switch (skinColor) {
			case 1:
			case 4:
				eyesAsset = "char_troll_green_eyes_" + eyesType;
				break;
			case 2:
			case 5:
				eyesAsset = "char_troll_purple_eyes_" + eyesType;
				break;
			case 3:
			case 6:
				eyesAsset = "char_troll_blue_eyes_" + eyesType;
				break;
			}
			hairAsset = "char_troll_boy_hair" + hairType + "_" + hairColor;
			break;
		default:
			break;
		}
		
		
		ImageView ivBody = (ImageView) v.findViewById(R.id.iv_body);
		ImageView ivEye = (ImageView) v.findViewById(R.id.iv_eyes);
		ivBody.setImageResource(Utils.getDrawableByName(bodyAsset));
		ivEye.setImageResource(Utils.getDrawableByName(eyesAsset));
		
		// Only the human layout gets a beard layer, and only human and troll get a hair layer; the
		// skeleton shows body and eyes only.
		if (characters == Characters.human) {
			ImageView ivBeard = (ImageView) v.findViewById(R.id.iv_beard);
			ivBeard.setImageResource(Utils.getDrawableByName(beardAsset));
		}
		
		if (characters == Characters.human || characters == Characters.troll) {
			ImageView ivHair = (ImageView) v.findViewById(R.id.iv_hair);
			ivHair.setImageResource(Utils.getDrawableByName(hairAsset));
		} 
		
		putItem(top_asset_id, R.id.iv_shirt);
		
	}

	/**
	 * Replaces only the shirt layer, so the rest of the portrait stays as it was built.
	 */
	public void updateTop(String top_asset_id) {
		putItem(top_asset_id, R.id.iv_shirt);
	}
	
	private void putItem(String itemId, int imageView) {
		putItem(itemId, imageView, false);
	}
	
	@SuppressWarnings("deprecation")
	private void putItem(String itemId, int imageView, boolean appendCharSuffix) {
		ImageView targetView = (ImageView) findViewById(imageView);

		// An empty or null id clears both the image and the background of the target view.
		if(TextUtils.isEmpty(itemId)) {
			targetView.setImageDrawable(null);
			targetView.setBackgroundDrawable(null);
		} else {
			MarketItemVO marketItemVO = ItemProvider.getItemById(getContext().getApplicationContext(), itemId);
			// An id that ItemProvider does not return leaves the current image unchanged.
			if(marketItemVO != null) {
				// The drawable name is the item's own id. The two-argument overload passes false,
				// so "_char" is not appended on that path.
				targetView.setImageResource(Utils.getDrawableByName(marketItemVO.id + (appendCharSuffix ? "_char" : "")));
			}
		}
	}

}
