/*
 * Draws a simplified character preview: it inflates a choose_person layout for the character kind,
 * sets body, eyes, beard and hair with the same resource-name rules as CharacterView, and fills
 * only the shirt slot. Unlike CharacterView, hair is always drawn. Items appear as one static
 * image with no animation or timers, and since only the two-argument putItem is called, the _char
 * variant is never used.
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

public class ChooseCharacterListItemView extends RelativeLayout {

  public ChooseCharacterListItemView(
      Context context,
      Characters currentCharac,
      Boolean isGirl,
      HumanKind humanKind,
      int hairType,
      int hairTypeId,
      int skinTypeId,
      int eyesTypeId,
      String top_asset_id) {

    super(context);

    View v = null;
    String bodyBaseName = null;
    String eyeBaseName = null;
    String hairBaseName = null;
    String beardBaseName = null;

    switch (currentCharac) {
      case human:
        v = LayoutInflater.from(context).inflate(R.layout.choose_person_charac_human, this);
        if (humanKind == HumanKind.man) {
          bodyBaseName = "char_man_body";
          eyeBaseName = "char_man_eyes_" + eyesTypeId;
          hairBaseName = "char_man_hair" + hairType + "_" + hairTypeId;
          beardBaseName = "char_man_beard" + hairType + "_" + hairTypeId;
        } else if (humanKind == HumanKind.oldman) {
          bodyBaseName = "char_oldman_body";
          eyeBaseName = "char_oldman_eyes_" + eyesTypeId;
          // The old man ignores hairTypeId and always takes variant 1.
          hairBaseName = "char_oldman_hair" + hairType + "_" + 1;
          beardBaseName = "char_oldman_beard" + hairType + "_" + 1;
        } else if (humanKind == HumanKind.woman) {
          bodyBaseName = "char_woman_body";
          eyeBaseName = "char_woman_eyes_" + eyesTypeId;
          hairBaseName = "char_woman_hair" + hairType + "_" + hairTypeId;
        } else {
          // isGirl is unboxed here, so it must not be null.
          bodyBaseName = "char_human_body_" + skinTypeId;
          if (isGirl) eyeBaseName = "char_human_girl_eyes_" + eyesTypeId;
          else eyeBaseName = "char_human_boy_eyes_" + eyesTypeId;
          if (isGirl) hairBaseName = "char_human_girl_hair" + hairType + "_" + hairTypeId;
          else hairBaseName = "char_human_boy_hair" + hairType + "_" + hairTypeId;
        }
        break;

      case skeleton:
        v = LayoutInflater.from(context).inflate(R.layout.choose_person_charac_skeleton, this);
        bodyBaseName = "char_skeleton_body_1";
        eyeBaseName = "char_skeleton_eyes_" + eyesTypeId;
        break;

      case troll:
        v = LayoutInflater.from(context).inflate(R.layout.choose_person_charac_troll, this);
        bodyBaseName = "char_troll_body_" + skinTypeId;
        // Troll eye colour pairs skin ids 1 and 4, 2 and 5, and 3 and 6. Any other skin id leaves
        // eyeBaseName null.
        switch (skinTypeId) {
          case 1:
          case 4:
            eyeBaseName = "char_troll_green_eyes_" + eyesTypeId;
            break;
          case 2:
          case 5:
            eyeBaseName = "char_troll_purple_eyes_" + eyesTypeId;
            break;
          case 3:
          case 6:
            eyeBaseName = "char_troll_blue_eyes_" + eyesTypeId;
            break;
        }
        hairBaseName = "char_troll_boy_hair" + hairType + "_" + hairTypeId;
        break;
    }

    ((ImageView) v.findViewById(R.id.iv_body))
        .setImageResource(Utils.getDrawableByName(bodyBaseName));
    ((ImageView) v.findViewById(R.id.iv_eyes))
        .setImageResource(Utils.getDrawableByName(eyeBaseName));
    if (currentCharac == Characters.human) {
      ((ImageView) v.findViewById(R.id.iv_beard))
          .setImageResource(Utils.getDrawableByName(beardBaseName));
    }
    // Hair is set for humans and trolls with no helmet check, because this view has no helmet
    // slot.
    if (currentCharac == Characters.human || currentCharac == Characters.troll) {
      ((ImageView) v.findViewById(R.id.iv_hair))
          .setImageResource(Utils.getDrawableByName(hairBaseName));
    }

    putItem(top_asset_id, R.id.iv_shirt);
  }

  /**
   * Replaces the shirt image, and an empty id clears it.
   */
  public void updateTop(String top_asset_id) {
    putItem(top_asset_id, R.id.iv_shirt);
  }

  private void putItem(String itemId, int imageView) {
    putItem(itemId, imageView, false);
  }

  private void putItem(String itemId, int imageView, boolean appendCharSuffix) {
    ImageView targetView = (ImageView) findViewById(imageView);
    // An empty id clears both the image and the background.
    if (TextUtils.isEmpty(itemId)) {
      targetView.setImageDrawable(null);
      targetView.setBackgroundDrawable(null);
    } else {
      // An id that ItemProvider returns null for leaves the previous image in place.
      MarketItemVO marketItemVO =
          ItemProvider.getItemById(getContext().getApplicationContext(), itemId);
      if (marketItemVO != null) {
        // Only the static drawable named by the item id is used, with _char added when the
        // three-argument form asks for it.
        targetView.setImageResource(
            Utils.getDrawableByName(marketItemVO.id + (appendCharSuffix ? "_char" : "")));
      }
    }
  }
}
