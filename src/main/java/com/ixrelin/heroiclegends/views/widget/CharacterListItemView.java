/*
 * Draws a character portrait as stacked images for body, eyes, beard, hair and equipment, or shows
 * a cached bitmap of the same appearance instead. The constructor stores the appearance and passes
 * this view to Utils to look up a cached bitmap. Only when none is found does init inflate the
 * layout for the race, set each ImageView from a drawable name built from the fields, and store a
 * rendered bitmap back through Utils. Equipment slots go through putItem, which picks a static
 * image, a frame animation or a timer-driven cross-fade from the item's market data. The update
 * methods reuse putItem to change one slot on the inflated layout.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CharacterListItemView extends RelativeLayout {

	/**
	 * These appearance fields are all compared in equals and all joined in getMemoryKey, so a new
	 * appearance field has to be added to both.
	 */
	public Characters mCharacters;
	public Boolean mIsGirl;
	public HumanKind mHumanKind;
	public int mHairType;
	public int mHairColor;
	public int mSkinColor;
	public int mEyesType;
	public String mTop_asset_id;
	public String mWeapon1_asset_id;
	public String mWeapon2_asset_id;
	public String mShield_asset_id;
	public String mHelmet_asset_id;

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof CharacterListItemView) {
			CharacterListItemView c = (CharacterListItemView) obj;
			// mCharacters and mIsGirl are dereferenced without a null check, so both must be
			// non-null on this view; each other reference field matches when both sides are null
			// or both are equal. mView is not compared.
			equals = mCharacters.equals(c.mCharacters) && mIsGirl.equals(c.mIsGirl) && 
					((mHumanKind == null && c.mHumanKind == null) || (mHumanKind != null && c.mHumanKind != null && mHumanKind.equals(c.mHumanKind))) &&
					c.mHairType == mHairType && c.mHairColor == mHairColor && c.mSkinColor == mSkinColor && c.mEyesType == mEyesType &&
					((mTop_asset_id == null && c.mTop_asset_id == null) || (mTop_asset_id != null && c.mTop_asset_id != null && mTop_asset_id.equals(c.mTop_asset_id))) &&
					((mWeapon1_asset_id == null && c.mWeapon1_asset_id == null) || (mWeapon1_asset_id != null && c.mWeapon1_asset_id != null && mWeapon1_asset_id.equals(c.mWeapon1_asset_id))) &&
					((mWeapon2_asset_id == null && c.mWeapon2_asset_id == null) || (mWeapon2_asset_id != null && c.mWeapon2_asset_id != null && mWeapon2_asset_id.equals(c.mWeapon2_asset_id))) && 
					((mShield_asset_id == null && c.mShield_asset_id == null) || (mShield_asset_id != null && c.mShield_asset_id != null && mShield_asset_id.equals(c.mShield_asset_id))) && 
					((mHelmet_asset_id == null && c.mHelmet_asset_id == null) || (mHelmet_asset_id != null && c.mHelmet_asset_id != null && mHelmet_asset_id.equals(c.mHelmet_asset_id)));
		}
		return equals;
	}
	
	public String getMemoryKey() {
		// Joins the fields with hyphens, writing enums as ordinals or as empty text when null, and
		// null asset ids as "null". With ordinals 0 and 2, a boy, hair 1, color 3, skin 2, eyes 1
		// and only top "a1", the key is "0-false-2-1-3-2-1-a1-null-null-null-null".
		return (mCharacters != null ? mCharacters.ordinal() : ""  ) + "-" +mIsGirl + "-" +
			(mHumanKind != null ? mHumanKind.ordinal() : "") + "-" + mHairType + "-" + mHairColor + "-" + mSkinColor + "-" + mEyesType + "-" + 
			mTop_asset_id + "-" + mWeapon1_asset_id + "-" + mWeapon2_asset_id + "-" + mShield_asset_id + "-" + mHelmet_asset_id + "";
	}
	
	@Override
	public int hashCode() {
		// Every instance gets the same hash, which keeps it consistent with equals, so hash-based
		// lookups fall back to equals to tell views apart.
		return getClass().hashCode();
	}
	
	/**
	 * Set only by init, so it stays null when the view was built from a cached bitmap.
	 */
	public View mView;
	
	public CharacterListItemView(Context context, Characters characters, Boolean isGirl, HumanKind humankind, int hairType, int hairColor, int skinColor, int eyesType,
			String top_asset_id, String weapon1_asset_id, String weapon2_asset_id, String shield_asset_id, String helmet_asset_id) {
		super(context);
		
		this.mCharacters = characters;
		this.mIsGirl = isGirl;
		this.mHumanKind = humankind;
		this.mHairType = hairType;
		this.mHairColor = hairColor;
		this.mSkinColor = skinColor;
		this.mEyesType = eyesType;
		this.mTop_asset_id = top_asset_id;
		this.mWeapon1_asset_id = weapon1_asset_id;
		this.mWeapon2_asset_id = weapon2_asset_id;
		this.mShield_asset_id = shield_asset_id;
		this.mHelmet_asset_id = helmet_asset_id;
		
		Bitmap contentFromCache = Utils.getCharacFromCache(this);
		
		if (contentFromCache != null) {
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(contentFromCache);
			// On the cached path the layout holds only this single ImageView, with none of the
			// slot views that putItem looks up.
			addView(iv);
		} else {
			init();
		}
	}
	
	public Bitmap getAsBitmap(View view) {
		Bitmap bitmap = null;
		try {
			// Measures with no size limits so the bitmap gets the content's natural size. It then
			// lays out and draws this layout, which in init is the same object as the view passed
			// in, because inflate with a root returns that root. Only OutOfMemoryError is caught,
			// and in that case null is returned.
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			view.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(bitmap);
	        layout(0, 0, view.getMeasuredWidth(),view.getMeasuredHeight());
	        draw(c);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}
	

	private void init() {
		String bodyBaseName = null, eyeBaseName = null, hairBaseName = null, beardBaseName = null; 
		View v = null;
		switch (mCharacters) {
		case human:
			
			// Inflating with this as the root adds the layout's children to this view and returns
			// this view.
			v = LayoutInflater.from(getContext()).inflate(R.layout.enemy_item_charac_human, this);
			
			if (this.mHumanKind == HumanKind.man) {
				bodyBaseName = "char_man_body";
				// For example, eyes 2, hair 3 and color 1 give "char_man_eyes_2",
				// "char_man_hair3_1" and "char_man_beard3_1".
				eyeBaseName = "char_man_eyes_" + this.mEyesType;
				hairBaseName = "char_man_hair" + this.mHairType + "_" + this.mHairColor;
				beardBaseName = "char_man_beard" + this.mHairType + "_" + this.mHairColor;
			
			} else if (this.mHumanKind == HumanKind.oldman) {
				bodyBaseName = "char_oldman_body";
				eyeBaseName = "char_oldman_eyes_" + this.mEyesType;
				// The old man's hair and beard always use color variant 1, whatever mHairColor
				// holds.
				hairBaseName = "char_oldman_hair" + this.mHairType + "_1";
				beardBaseName = "char_oldman_beard" + this.mHairType + "_1";
				
			} else if (this.mHumanKind == HumanKind.woman) {
				bodyBaseName = "char_woman_body";
				eyeBaseName = "char_woman_eyes_" + this.mEyesType;
				hairBaseName = "char_woman_hair" + this.mHairType + "_" + this.mHairColor;
				
			} else {	
				// Covers a null mHumanKind or any other kind. mIsGirl is unboxed here, so it must
				// be non-null.
				bodyBaseName = "char_human_body_" + this.mSkinColor;
				
				if (this.mIsGirl) {
					eyeBaseName = "char_human_girl_eyes_" + this.mEyesType;
				} else {
					eyeBaseName = "char_human_boy_eyes_" + this.mEyesType;
				}
				if (this.mIsGirl) {
					hairBaseName = "char_human_girl_hair" + this.mHairType + "_" + this.mHairColor;
				} else {
					hairBaseName = "char_human_boy_hair" + this.mHairType + "_" + this.mHairColor;
				}
			}
			
			break;
		case skeleton:
			
			v = LayoutInflater.from(getContext()).inflate(R.layout.enemy_item_charac_skeleton, this);
			
			// A skeleton sets no hair or beard name, and its layout is only given body and eyes
			// below.
			bodyBaseName = "char_skeleton_body_1";
			eyeBaseName = "char_skeleton_eyes_" + this.mEyesType;
			break;
		case troll:
			
			v = LayoutInflater.from(getContext()).inflate(R.layout.enemy_item_charac_troll, this);
			
			bodyBaseName = "char_troll_body_" + this.mSkinColor;

			// Skin colors 1 to 6 pick the eye tint, with 1 and 4 green, 2 and 5 purple, 3 and 6
			// blue; any other value leaves eyeBaseName null.
			switch (this.mSkinColor) {
			case 1:
			case 4:
				eyeBaseName = "char_troll_green_eyes_" + this.mEyesType;
				break;
			case 2:
			case 5:
				eyeBaseName = "char_troll_purple_eyes_" + this.mEyesType;
				break;
			case 3:
			case 6:
				eyeBaseName = "char_troll_blue_eyes_" + this.mEyesType;
				break;
			}			
			hairBaseName = "char_troll_boy_hair" + this.mHairType + "_" + this.mHairColor;
			break;
		}
		((ImageView) v.findViewById(R.id.iv_body)).setImageResource(Utils.getDrawableByName(bodyBaseName));
		((ImageView) v.findViewById(R.id.iv_eyes)).setImageResource(Utils.getDrawableByName(eyeBaseName));

		// beardBaseName is set only for the man and old man kinds, so other humans pass null here.
		if (mCharacters == Characters.human) {
			((ImageView) v.findViewById(R.id.iv_beard)).setImageResource(Utils.getDrawableByName(beardBaseName));
		}
		
		// Hair is drawn only when no helmet is worn; otherwise the hair view keeps whatever the
		// layout gives it.
		if ( (mCharacters == Characters.human || mCharacters == Characters.troll) && TextUtils.isEmpty(mHelmet_asset_id)) {
			((ImageView) v.findViewById(R.id.iv_hair)).setImageResource(Utils.getDrawableByName(hairBaseName));
		}
		
		// The top slot uses the item's plain drawable name, while the other slots add the "_char"
		// suffix.
		putItem(mTop_asset_id, R.id.iv_shirt);
		putItem(mWeapon1_asset_id, R.id.iv_weapon1, true);
		putItem(mWeapon2_asset_id, R.id.iv_weapon2, true);
		putItem(mShield_asset_id, R.id.iv_shield, true);
		putItem(mHelmet_asset_id, R.id.iv_helmet, true);
		
		this.mView = v;
		
		// Caches the rendered portrait so the next view with equal appearance skips inflating.
		Utils.addCharacInCache(this, getAsBitmap(v));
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
	
	public void updateShield(String shield_asset_id) {
		putItem(shield_asset_id, R.id.iv_shield, true);
	}
	
	public void updateHelmet(String helmet_asset_id) {
		putItem(helmet_asset_id, R.id.iv_helmet, true);
	}
	
	private void putItem(String itemId, int imageView) {
		putItem(itemId, imageView, false);
	}
	
	/**
	 * The drawable names are derived from the item id: a static image is id plus "_char" when
	 * isCharac is set, and a frame animation is id plus "anim". An empty id or an id that
	 * ItemProvider does not know clears both the image and the background.
	 */
	private void putItem(String itemId, int imageViewId, boolean isCharac) {
		ImageView targetView = ((ImageView) findViewById(imageViewId));

		if (TextUtils.isEmpty(itemId)) {
			// empty slots
			targetView.setImageDrawable(null);
			targetView.setBackgroundDrawable(null);
		} else {			
			MarketItemVO marketItemVO = ItemProvider.getItemById(getContext().getApplicationContext(), itemId);
			if (marketItemVO != null) {
				if (marketItemVO.animation != null) {
					// With one fixed image the animation frames replace the whole slot. Otherwise
					// the static item stays as the background and the animation plays over it.
					if (marketItemVO.animation.numFixedImage == 1) {
						targetView.setImageDrawable(null);
						targetView.setImageResource(Utils.getDrawableByName(marketItemVO.id + "anim"));
						((AnimationDrawable) targetView.getDrawable()).start();
					} else {
						targetView.setBackgroundResource(Utils.getDrawableByName(marketItemVO.id + (isCharac?"_char":"") ));
						targetView.setImageResource(Utils.getDrawableByName(marketItemVO.id + "anim"));
						((AnimationDrawable) targetView.getDrawable()).start();
					}
				} else if (marketItemVO.fadeAnimation != null) {
					// Layer 0 is the static item and the next layers are the numbered fade frames;
					// nbImages 2 gives [base, _anim1, _anim2]. These names are built from itemId,
					// not from marketItemVO.id.
					List<Drawable> layers = new ArrayList<Drawable>();
					
					Drawable d = getResources().getDrawable(Utils.getDrawableByName(itemId+(isCharac?"_char":"")));
					layers.add(d);
					
					for (int i = 1; i<=marketItemVO.fadeAnimation.nbImages; i++) {
						layers.add(getResources().getDrawable(Utils.getDrawableByName(itemId+ "_anim" + i)));
					}
					playTransitionAnimation(marketItemVO.fadeAnimation.pauseDurationMax, marketItemVO.fadeAnimation.timing, 0, layers, targetView);
					
				} else {
					targetView.setBackgroundDrawable(null);
					targetView.setImageResource(Utils.getDrawableByName(marketItemVO.id +(isCharac?"_char":"")));
				}
				
			} else {
				targetView.setImageDrawable(null);
				targetView.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * One timer serves all fading slots of this view. Pending steps compare against it, so after a
	 * cancel their scheduled runnables do nothing.
	 */
	private Timer timer;
	
	public void stopAnimations() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Each call fades one pair of layers and schedules the next pair, so the cycle runs until the
	 * slot shows another drawable or stopAnimations is called.
	 * The context must be an Activity so that the next step runs on the UI thread.
	 */
	private void playTransitionAnimation(final float pauseDuration, final float timing, 
			final int currentFadeImageIndex, final List<Drawable> drawables, final ImageView target ) {
		final TransitionDrawable transitionDrawable;
		
		// Pairs each layer with the next and the last layer with the first, so with three layers,
		// indexes 0, 1 and 2 fade 0→1, 1→2 and 2→0, and the cycle then starts again.
		if (currentFadeImageIndex < drawables.size()-1) {
			transitionDrawable = new TransitionDrawable(new Drawable[]{drawables.get(currentFadeImageIndex), drawables.get(currentFadeImageIndex+1)});
		} else {
			transitionDrawable = new TransitionDrawable(new Drawable[]{drawables.get(drawables.size()-1), drawables.get(0)});
		}
		target.setImageDrawable(transitionDrawable);
		
		// The first pair uses pauseDuration and the rest use timing, both in seconds;
		// pauseDuration 2.5 gives 2500 ms. The same value is both the fade length and the delay
		// before the next step, so each step begins just as the previous fade ends.
		int pauseBetweenNextTransition = ( currentFadeImageIndex == 0 ? (int) (pauseDuration * 1000) : (int) (timing * 1000));
		transitionDrawable.startTransition(pauseBetweenNextTransition);
		
		if (timer == null) {
			timer = new Timer();
		}
		final Timer currentTimer = timer;
		TimerTask currentAnimTask = new TimerTask() {

			@Override
			public void run() {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Stops the cycle if stopAnimations ran, or if putItem or a later step has
						// put another drawable in this slot.
						if (timer != currentTimer || target.getDrawable() != transitionDrawable) {
							return;
						}
						int nextIndex = 0;
						if (currentFadeImageIndex < drawables.size()-1) {
							nextIndex = currentFadeImageIndex+1;
						}
						playTransitionAnimation(pauseDuration, timing, nextIndex, drawables, target);
					}
				});
				
			}
		};

		// Runs on the shared Timer's thread; the task then hops back to the UI thread before
		// touching the view.
		timer.schedule( currentAnimTask, pauseBetweenNextTransition );
		
	}
	
	
	
}
