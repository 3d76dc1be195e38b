/*
 * Builds a layered picture of a character: a layout for the character kind is inflated into this
 * RelativeLayout, and body, eyes, hair and beard drawables are picked by building resource names
 * from the appearance ids. Equipment slots are then filled through putItem, which looks each asset
 * id up in ItemProvider and shows a static image, a frame animation, a looping fade cycle or a
 * looping pet sequence. Fade and pet cycles reschedule themselves with one-shot Timers whose
 * callbacks hop to the UI thread. slotTimers maps each slot's view id to its live Timer, so
 * replacing a slot or detaching the view stops the old cycle. The hosting Context must be an
 * Activity for those callbacks to run.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.RareItem;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CharacterView extends RelativeLayout {

  /**
   * Holds the most recent Timer created by either animation loop, whatever slot it drives. Only
   * clearTimer reads it; per-slot cancellation goes through slotTimers instead.
   */
  private Timer timer;

  /**
   * Maps an ImageView id to the Timer currently driving its animation. Callbacks compare
   * themselves against this entry and quit once it no longer holds their own Timer.
   */
  private final Map<Integer, Timer> slotTimers = new HashMap<>();

  public CharacterView(
      Context context,
      Characters currentCharac,
      Boolean isGirl,
      HumanKind humanKind,
      int hairType,
      int hairTypeId,
      int skinTypeId,
      int eyesTypeId,
      String shoes_asset_id,
      String pant_asset_id,
      String top_asset_id,
      String weapon1_asset_id,
      String weapon2_asset_id,
      String shield_asset_id,
      String helmet_asset_id) {

    // Delegates with no base, mychar false, no pet and no rare items. The plain layouts are used,
    // and each rare overlay that exists is set to GONE.
    this(
        context,
        currentCharac,
        isGirl,
        humanKind,
        hairType,
        hairTypeId,
        skinTypeId,
        eyesTypeId,
        shoes_asset_id,
        pant_asset_id,
        top_asset_id,
        weapon1_asset_id,
        weapon2_asset_id,
        "",
        shield_asset_id,
        helmet_asset_id,
        false,
        "",
        null);
  }

  public CharacterView(
      Context context,
      Characters currentCharac,
      Boolean isGirl,
      HumanKind humanKind,
      int hairType,
      int hairTypeId,
      int skinTypeId,
      int eyesTypeId,
      String shoes_asset_id,
      String pant_asset_id,
      String top_asset_id,
      String weapon1_asset_id,
      String weapon2_asset_id,
      String base_asset_id,
      String shield_asset_id,
      String helmet_asset_id,
      boolean mychar,
      String pet_asset_id,
      List<RareItem> rareItems) {

    super(context);

    // v is the inflated root. The later findViewById calls on v depend on one of the three cases
    // below having inflated a layout.
    View v = null;
    String bodyBaseName = null;
    String eyeBaseName = null;
    String hairBaseName = null;
    String beardBaseName = null;

    switch (currentCharac) {
      case human:
        v =
            LayoutInflater.from(context)
                .inflate(mychar ? R.layout.mycharac_human : R.layout.charac_human, this);
        if (humanKind == HumanKind.man) {
          bodyBaseName = "char_man_body";
          eyeBaseName = "char_man_eyes_" + eyesTypeId;
          // For example, hairType 2 and hairTypeId 3 give char_man_hair2_3 and char_man_beard2_3.
          hairBaseName = "char_man_hair" + hairType + "_" + hairTypeId;
          beardBaseName = "char_man_beard" + hairType + "_" + hairTypeId;
        } else if (humanKind == HumanKind.oldman) {
          bodyBaseName = "char_oldman_body";
          eyeBaseName = "char_oldman_eyes_" + eyesTypeId;
          // The old man ignores hairTypeId and always uses variant 1 of the chosen hair and beard
          // type.
          hairBaseName = "char_oldman_hair" + hairType + "_" + 1;
          beardBaseName = "char_oldman_beard" + hairType + "_" + 1;
        } else if (humanKind == HumanKind.woman) {
          bodyBaseName = "char_woman_body";
          eyeBaseName = "char_woman_eyes_" + eyesTypeId;
          hairBaseName = "char_woman_hair" + hairType + "_" + hairTypeId;
        } else {
          // Any other human kind picks its body by skin id, and girl or boy eyes and hair from
          // isGirl. isGirl is a Boolean that gets unboxed here, so it must not be null.
          bodyBaseName = "char_human_body_" + skinTypeId;
          if (isGirl) eyeBaseName = "char_human_girl_eyes_" + eyesTypeId;
          else eyeBaseName = "char_human_boy_eyes_" + eyesTypeId;
          if (isGirl) hairBaseName = "char_human_girl_hair" + hairType + "_" + hairTypeId;
          else hairBaseName = "char_human_boy_hair" + hairType + "_" + hairTypeId;
        }
        break;

      case skeleton:
        v =
            LayoutInflater.from(context)
                .inflate(mychar ? R.layout.mycharac_skeleton : R.layout.charac_skeleton, this);
        // Skeletons have one fixed body and no hair or beard, so skinTypeId, hairType and
        // hairTypeId are not used.
        bodyBaseName = "char_skeleton_body_1";
        eyeBaseName = "char_skeleton_eyes_" + eyesTypeId;
        break;

      case troll:
        v =
            LayoutInflater.from(context)
                .inflate(mychar ? R.layout.mycharac_troll : R.layout.charac_troll, this);
        bodyBaseName = "char_troll_body_" + skinTypeId;
        // Eye colour follows the skin id: ids 1 and 4, 2 and 5, and 3 and 6 each share a colour.
        // Any other skin id leaves eyeBaseName null.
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
    if (currentCharac == Characters.human || currentCharac == Characters.troll) {
      // Hair is drawn only when no helmet is worn. With a helmet, the hair view is left untouched.
      if (TextUtils.isEmpty(helmet_asset_id))
        ((ImageView) v.findViewById(R.id.iv_hair))
            .setImageResource(Utils.getDrawableByName(hairBaseName));
    }

    putItem(shoes_asset_id, R.id.iv_shoes);

    // Without pants, a default boxer drawable is shown, using the girl one only for
    // HumanKind.woman. updatePants has no such fallback: an empty id there clears the slot.
    if (TextUtils.isEmpty(pant_asset_id)) {
      ((ImageView) findViewById(R.id.iv_boxer))
          .setImageResource(
              humanKind == HumanKind.woman
                  ? R.drawable.chitem_basic_girl_boxer
                  : R.drawable.chitem_basic_boy_boxer);
    } else {
      putItem(pant_asset_id, R.id.iv_boxer);
    }
    putItem(top_asset_id, R.id.iv_shirt);
    // Weapons, base, shield and helmet pass true, so their static image is the item id with _char
    // appended.
    putItem(weapon1_asset_id, R.id.iv_weapon1, true);
    putItem(weapon2_asset_id, R.id.iv_weapon2, true);

    // Pet and base slots are handled only for the player's own character. The pet slot is skipped
    // for asset id a105, and an empty base falls back to mychar_base.
    if (mychar) {
      // Pet
      if (!"a105".equals(pet_asset_id)) putItem(pet_asset_id, R.id.iv_pet);

      // Base
      if (TextUtils.isEmpty(base_asset_id)) ((ImageView) findViewById(R.id.iv_base)).setImageResource(R.drawable.mychar_base);
      else putItem(base_asset_id, R.id.iv_base, true);
    }

    putItem(shield_asset_id, R.id.iv_shield, true);
    putItem(helmet_asset_id, R.id.iv_helmet, true);

    // add rare items

    List<String> rareStrings = new ArrayList<>();
    // Each rare asset id in the list makes its overlay VISIBLE, and the others become GONE. r104
    // drives both iv_r104 and iv_r104back. Any exception in this block is swallowed, so the
    // constructor still finishes.
    try {
      // build strings
      if (rareItems != null) for (RareItem rareItem : rareItems) rareStrings.add(rareItem.assetId);

      findViewById(R.id.iv_r101).setVisibility(rareStrings.contains("r101") ? VISIBLE : GONE);
      findViewById(R.id.iv_r102).setVisibility(rareStrings.contains("r102") ? VISIBLE : GONE);
      findViewById(R.id.iv_r103).setVisibility(rareStrings.contains("r103") ? VISIBLE : GONE);
      findViewById(R.id.iv_r104).setVisibility(rareStrings.contains("r104") ? VISIBLE : GONE);
      findViewById(R.id.iv_r104back).setVisibility(rareStrings.contains("r104") ? VISIBLE : GONE);
      findViewById(R.id.iv_r105).setVisibility(rareStrings.contains("r105") ? VISIBLE : GONE);
      findViewById(R.id.iv_r106).setVisibility(rareStrings.contains("r106") ? VISIBLE : GONE);
      findViewById(R.id.iv_r107).setVisibility(rareStrings.contains("r107") ? VISIBLE : GONE);
    } catch (Exception e) {
    }
  }

  /**
   * Multiplies the argument by the display density and adds 0.5 so the int cast rounds to nearest.
   * At density 1.5, an input of 15 gives 22.5 + 0.5, which becomes 23.
   */
  public int getDip(int pixel) {
    float scale = getContext().getResources().getDisplayMetrics().density;
    return (int) ((pixel * scale) + 0.5f);
  }

  /**
   * The update methods replace one slot and stop any animation timer started for that slot
   * earlier.
   */
  public void updateShoes(String shoes_asset_id) {
    putItem(shoes_asset_id, R.id.iv_shoes);
  }

  public void updatePants(String pants_asset_id) {
    putItem(pants_asset_id, R.id.iv_boxer);
  }

  public void updateTop(String top_asset_id) {
    putItem(top_asset_id, R.id.iv_shirt);
  }

  public void updateWeapon1(String weapon1_asset_id) {
    putItem(weapon1_asset_id, R.id.iv_weapon1, true);
  }

  public void updateWeapon2(String weapon2_asset_id) {
    putItem(weapon2_asset_id, R.id.iv_weapon2, true);
  }

  /**
   * An empty id clears the base instead of restoring mychar_base as the constructor does.
   */
  public void updateBase(String base_asset_id) {
    putItem(base_asset_id, R.id.iv_base, true);
  }

  public void updateShield(String shield_asset_id) {
    putItem(shield_asset_id, R.id.iv_shield, true);
  }

  public void updateHelmet(String helmet_asset_id) {
    putItem(helmet_asset_id, R.id.iv_helmet, true);
  }

  /**
   * The two-argument form shows the plain id image, without the _char suffix.
   */
  private void putItem(String itemId, int imageView) {
    putItem(itemId, imageView, false);
  }

  private void putItem(String itemId, int imageView, boolean appendCharSuffix) {
    ImageView targetView = (ImageView) findViewById(imageView);
    // Cancelling first keeps a pending fade or pet callback for this slot from overwriting the new
    // image. If ItemProvider then returns null, the old drawable stays in place.
    cancelSlotTimer(imageView);
    // An empty id clears both layers, because animated items may also have set a background.
    if (TextUtils.isEmpty(itemId)) {
      targetView.setImageDrawable(null);
      targetView.setBackgroundDrawable(null);
    } else {
      MarketItemVO marketItemVO =
          ItemProvider.getItemById(getContext().getApplicationContext(), itemId);
      if (marketItemVO != null) {
        targetView.setBackgroundDrawable(null);
        if (marketItemVO.animation != null) { // gif animation

          // With one fixed image, only the coloured <id>anim frame animation is shown. Otherwise
          // the static image goes in the background and the animation plays on top. The cast
          // requires the anim resource to be an animation-list.
          if (marketItemVO.animation.numFixedImage == 1) {
            targetView.setImageDrawable(null);
            targetView.setImageResource(
                Utils.getDrawableByName(marketItemVO.id + "anim")); // color
            ((AnimationDrawable) targetView.getDrawable()).start();

          } else {

            targetView.setBackgroundResource(
                Utils.getDrawableByName(marketItemVO.id + (appendCharSuffix ? "_char" : ""))); // b/w

            targetView.setImageResource(
                Utils.getDrawableByName(marketItemVO.id + "anim")); // color
            ((AnimationDrawable) targetView.getDrawable()).start();
          }

        } else if (marketItemVO.fadeAnimation != null) { // fade animation
          // Layer 0 is the static image, followed by <id>_anim1 to <id>_animN, and the cycle
          // starts at layer 0.
          List<Drawable> layers = new ArrayList<Drawable>();
          Drawable d =
              getResources()
                  .getDrawable(
                      Utils.getDrawableByName(itemId + (appendCharSuffix ? "_char" : "")));
          layers.add(d);
          for (int i = 1; i <= marketItemVO.fadeAnimation.nbImages; i++) {
            layers.add(
                getResources()
                    .getDrawable(Utils.getDrawableByName(itemId + "_anim" + i)));
          }
          playTransitionAnimation(
              marketItemVO.fadeAnimation.pauseDurationMax,
              marketItemVO.fadeAnimation.timing,
              0,
              layers,
              targetView);

        } else {
          // Pet items begin with their last animation entry, which acts as the pause state, before
          // random entries take over.
          if (marketItemVO.petAnims != null && marketItemVO.petAnims.size() > 0) {
            playPetAnimation(marketItemVO, targetView, marketItemVO.petAnims.size() - 1, 0, true);
          } else {
            targetView.setImageResource(
                Utils.getDrawableByName(marketItemVO.id + (appendCharSuffix ? "_char" : "")));
          }
        }
      }
    }
  }

  /**
   * Cancels only the Timer held in timer and leaves slotTimers untouched. The catch also absorbs
   * the null case from before any animation has started.
   */
  public void clearTimer() {
    try {
      timer.cancel();
      timer.purge();
    } catch (Exception e) {
    }
  }

  private void playPetAnimation(
      final MarketItemVO marketItemVO,
      final ImageView targetView,
      final int animIndex,
      int repeatCurrentIndex,
      final boolean isPause) {

    targetView.setImageDrawable(null);

    MarketItemVO.PetAnimation animation = marketItemVO.petAnims.get(animIndex);
    // loopIndex counts the repeats still to play. A fresh entry draws a random count from loopMin
    // to loopMax: with min 2 and max 4, that is 2 plus floor(r × 3), so 2, 3 or 4. Each repeat
    // passes the previous count minus one, so a count of 3 plays the animation four times.
    final int loopIndex =
        repeatCurrentIndex == 0
            ? (int) (animation.loopMin + Math.random() * (animation.loopMax - animation.loopMin + 1.0F))
            : repeatCurrentIndex - 1;

    String animResourceId = marketItemVO.id + "_" + animation.id;
    targetView.setImageResource(Utils.getDrawableByName(animResourceId));
    AnimationDrawable currentPetAnimationDrawable = (AnimationDrawable) targetView.getDrawable();
    currentPetAnimationDrawable.start();

    // The cycle length is the frame count times the first frame's duration. It matches the
    // drawable only when all frames last equally.
    int currentDur =
        currentPetAnimationDrawable.getNumberOfFrames()
            * currentPetAnimationDrawable.getDuration(0);

    // A new one-shot Timer is created for each step, and registering it under the view id replaces
    // the previous step's entry.
    final Timer stepTimer = new Timer();
    timer = stepTimer;
    slotTimers.put(targetView.getId(), stepTimer);
    TimerTask currentAnimTask =
        new TimerTask() {
          @Override
          public void run() {
            // Cancelling inside run ends this Timer's thread after its single task fires.
            stepTimer.cancel();
            ((Activity) getContext())
                .runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        // Stale callbacks, from a slot that was refilled or a view that was
                        // detached, find a different or missing entry and stop here.
                        if (slotTimers.get(targetView.getId()) != stepTimer) return;
                        // When the repeats run out, a pause step hands over to a random entry from
                        // index 0 to size minus 2, with Math.max keeping nextInt's bound positive
                        // when there is one entry. A non-pause step returns to the last entry as a
                        // pause.
                        if (loopIndex == 0) {
                          if (isPause)
                            playPetAnimation(
                                marketItemVO,
                                targetView,
                                new Random().nextInt(Math.max(1, marketItemVO.petAnims.size() - 1)),
                                0,
                                false);
                          else
                            playPetAnimation(
                                marketItemVO,
                                targetView,
                                marketItemVO.petAnims.size() - 1,
                                0,
                                true);
                        } else {
                          playPetAnimation(marketItemVO, targetView, animIndex, loopIndex, isPause);
                        }
                      }
                    });
          }
        };
    timer.schedule(currentAnimTask, currentDur);
  }

  public void stopAnimations() {
  }

  /**
   * Removing the entry as well as cancelling makes callbacks already posted for this slot fail
   * their identity check.
   */
  private void cancelSlotTimer(int slotId) {
    Timer slotTimer = slotTimers.remove(slotId);
    if (slotTimer != null) slotTimer.cancel();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clearing the map also stops callbacks already queued on the UI thread, because their lookup
    // now returns null.
    for (Timer slotTimer : slotTimers.values()) slotTimer.cancel();
    slotTimers.clear();
  }

  private void playTransitionAnimation(
      final float pauseDuration,
      final float timing,
      final int currentFadeImageIndex,
      final List<Drawable> drawables,
      final ImageView target) {

    // An OutOfMemoryError is swallowed. If it is raised before the next step is scheduled, the
    // cycle stops on the current image.
    try {

      TransitionDrawable transitionDrawable;
      // Each step fades from the current layer to the next, and the last layer wraps back to layer
      // 0. With layers static, a1, a2, the steps are static to a1, a1 to a2, then a2 to static.
      if (currentFadeImageIndex < drawables.size() - 1) {
        transitionDrawable =
            new TransitionDrawable(
                new Drawable[] {
                  drawables.get(currentFadeImageIndex), drawables.get(currentFadeImageIndex + 1)
                });
      } else { // last case
        transitionDrawable =
            new TransitionDrawable(
                new Drawable[] {drawables.get(drawables.size() - 1), drawables.get(0)});
      }

      target.setImageDrawable(transitionDrawable);
      // The first step uses pauseDuration and later steps use timing, both in seconds. The fade
      // lasts exactly as long as the delay before the next step, so 1.5 gives a 1500 ms fade
      // followed by the next step at 1500 ms.
      int pauseBetweenNextTransition =
          (int) ((currentFadeImageIndex == 0 ? pauseDuration : timing) * 1000);
      transitionDrawable.startTransition(pauseBetweenNextTransition);

      final Timer stepTimer = new Timer();
      timer = stepTimer;
      slotTimers.put(target.getId(), stepTimer);
      TimerTask currentAnimTask =
          new TimerTask() {
            @Override
            public void run() {
              stepTimer.cancel();
              ((Activity) getContext())
                  .runOnUiThread(
                      new Runnable() {
                        @Override
                        public void run() {
                          // This is the same staleness check as in the pet loop.
                          if (slotTimers.get(target.getId()) != stepTimer) return;
                          int nextIndex;
                          if (currentFadeImageIndex < drawables.size() - 1) {
                            nextIndex = currentFadeImageIndex + 1;
                          } else { // last case
                            nextIndex = 0;
                          }

                          playTransitionAnimation(
                              pauseDuration, timing, nextIndex, drawables, target);
                        }
                      });
            }
          };
      timer.schedule(currentAnimTask, pauseBetweenNextTransition);

    } catch (OutOfMemoryError e) {
    }
  }
}
