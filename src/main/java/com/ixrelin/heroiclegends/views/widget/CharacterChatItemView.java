/*
 * Builds a character portrait for chat from stacked ImageViews (body, eyes, hair, beard, shirt,
 * helmet), picking each drawable by a name built from the character type and appearance numbers.
 * The constructor stores the appearance, then either shows the bitmap Utils returns from its cache
 * for this view, or runs init, which inflates the matching layout into this view, fills each
 * layer, renders the result and caches that bitmap. Equipment slots are filled by putItem from
 * market item data as a still image, a frame animation or a timed crossfade. Crossfades share one
 * Timer, which stopAnimations cancels.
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
import android.view.ViewGroup;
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

public class CharacterChatItemView extends RelativeLayout{
	public Characters mCharacters;
	public Boolean mIsGirl;
	public HumanKind mHumanKind;
	public int mHairType;
	public int mHairColor;
	public int mSkinColor;
	public int mEyesType;
	public String mTop_asset_id;
	public String mHelmet_asset_id;
	/**
	 * Set only at the end of init, so it stays null when the constructor used the cached bitmap.
	 */
	public View mView;
	
	/**
	 * Compares appearance only, so mCharacters and mIsGirl must be non-null on this view. A null
	 * asset id matches only null, so a null top and an empty top differ here even though putItem
	 * draws both as an empty slot.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean res = false;
		if(obj instanceof CharacterChatItemView){
			CharacterChatItemView c = (CharacterChatItemView) obj;
			if(mCharacters.equals(c.mCharacters) && mIsGirl.equals(c.mIsGirl) && 
			  ( (mHumanKind == null && c.mHumanKind == null) || ((mHumanKind != null && c.mHumanKind != null) &&  mHumanKind.equals(c.mHumanKind)) )
			  && c.mHairType == mHairType && c.mHairColor  == mHairColor && c.mSkinColor == mSkinColor
			  && c.mEyesType == mEyesType
			  && ((mTop_asset_id == null && c.mTop_asset_id == null) 
					  ||(mTop_asset_id != null && c.mTop_asset_id != null) && mTop_asset_id.equals(c.mTop_asset_id) ) 
			  && ((mHelmet_asset_id == null && c.mHelmet_asset_id == null) 
			  		  ||(mHelmet_asset_id != null && c.mHelmet_asset_id != null) && mHelmet_asset_id.equals(c.mHelmet_asset_id) ) 
			  ){
				res = true;
			}
		}
		return res;
	}

	/**
	 * Null enums become empty text and null asset ids become "null". Example: character ordinal 2,
	 * girl true, no human kind, hair 3, color 1, skin 2, eyes 4, no top, helmet "h7" gives
	 * "chat2-true--3-1-2-4-null-h7".
	 */
	public String getMemoryKey(){
		return 
		"chat"+( mCharacters != null ? mCharacters.ordinal() : ""  ) +  "-" + mIsGirl +"-"+ ( mHumanKind != null ? mHumanKind.ordinal() : ""  )
				  + "-" + mHairType + "-" +mHairColor + "-" + mSkinColor + "-" + mEyesType
				  + "-" + mTop_asset_id + "-" + mHelmet_asset_id;
		
	}
	
	/**
	 * A constant per class keeps equal views on equal hashes, at the cost of every instance
	 * landing in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
	
	public CharacterChatItemView(Context context, Characters characters, Boolean isGirl, HumanKind humanKind,
			 int hairType, int hairColor , int skinColor, int eyesType, String top_asset_id, String helmet_asset_id) {
		super(context);
		
		this.mCharacters = characters;
		this.mIsGirl = isGirl;
		this.mHumanKind = humanKind;
		this.mHairType = hairType;
		this.mHairColor = hairColor;
		this.mSkinColor = skinColor;
		this.mEyesType = eyesType;
		this.mTop_asset_id = top_asset_id;
		this.mHelmet_asset_id = helmet_asset_id;
		
		// The lookup runs after every field is set because it receives this view with its
		// appearance filled in.
		Bitmap contentFromCache = Utils.getCharacChatFromCache(this);
		if (contentFromCache!=null){
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(contentFromCache);
			addView(iv);
		}
		else{
			init();
		}
	}
	
	
	/**
	 * Returns null if the bitmap runs out of memory. It lays out and draws this view, not v, which
	 * matches init, where v is this view itself.
	 */
	public Bitmap getAsBitmap(View v){
		Bitmap bitmap = null;
		try{
			RelativeLayout.LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			v.setLayoutParams(params);
			// Unspecified specs let the view take its natural wrap-content size, which becomes the
			// bitmap size.
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			bitmap = Bitmap
					.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(bitmap);

			layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			draw(c);
		}
		catch(OutOfMemoryError err){
			bitmap = null;
		}
		
		return bitmap;
	}
	
	private void init(){
		String body = null;
		String eyes = null;
		String hair = null;
		String beard = null;
		
		View  v = null;
		// A null mCharacters throws here, as a switch on a null enum does.
		switch(mCharacters){
		case skeleton:
			v = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_charac_skeleton, this);
			// Skeletons always use body variant 1 and get no hair or beard.
			body = "char_skeleton_body_" + 1;
			eyes = "char_skeleton_eyes_" + mEyesType;
			break;
		case troll:
			v = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_charac_troll, this);
			body = "char_troll_body_" + mSkinColor;
			
			// Skin colors 1 and 4 take green eyes, 2 and 5 purple, 3 and 6 blue; any other value
			// leaves eyes null.
			switch(mSkinColor){
			case 1:
			case 4:
				eyes = "char_troll_green_eyes_" + mEyesType;
				break;
			case 2:
			case 5:
				eyes = "char_troll_purple_eyes_" + mEyesType;
				break;
			case 3:
			case 6:
				eyes = "char_troll_blue_eyes_" + mEyesType;
				break;
			}
			hair = "char_troll_boy_hair" + mHairType + "_" + mHairColor;
			
			break;
		case human:
			v = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_charac_human, this);
			
			if(mHumanKind == HumanKind.man){
				body = "char_man_body";
				eyes = "char_man_eyes_" + mEyesType;
				hair = "char_man_hair" + mHairType + "_" + mHairColor;
				beard = "char_man_beard" + mHairType + "_" + mHairColor;
			}
			else if(mHumanKind == HumanKind.oldman){
				body = "char_oldman_body";
				eyes = "char_oldman_eyes_" + mEyesType;
				// Old men ignore mHairColor and always use hair and beard color 1.
				hair = "char_oldman_hair" + mHairType + "_" + 1;
				beard = "char_oldman_beard" + mHairType + "_" + 1;
			}
			else if(mHumanKind == HumanKind.woman){
				body = "char_woman_body";
				eyes = "char_woman_eyes_" + mEyesType;
				hair = "char_woman_hair" + mHairType + "_" + mHairColor;
			}
			else{
				if(mIsGirl){
					ImageView bg = (ImageView)v.findViewById(R.id.charac_bg);
					bg.setImageResource(R.drawable.atk_frame_human_girl);
				}
				
				body = "char_human_body_" + mSkinColor;
				if(mIsGirl){
					eyes = "char_human_girl_eyes_" + mEyesType;
				}
				else{
					eyes =  "char_human_boy_eyes_" + mEyesType;
				}
				if(mIsGirl){
					hair = "char_human_girl_hair" + mHairType + "_" + mHairColor;
				}
				else{
					hair =  "char_human_boy_hair" + mHairType + "_" + mHairColor;
				}
			}
			
			break;
		}
		
		ImageView bodyIv = (ImageView)v.findViewById(R.id.iv_body);
		bodyIv.setImageResource(Utils.getDrawableByName(body));
		
		ImageView eyesIv = (ImageView)v.findViewById(R.id.iv_eyes);
		eyesIv.setImageResource(Utils.getDrawableByName(eyes));
		
		// Only humans fill the beard layer, and only humans and trolls fill hair. For a woman or
		// the fallback branch, beard is still null when passed on.
		if(mCharacters == Characters.human){
			ImageView beardIv = (ImageView)v.findViewById(R.id.iv_beard);
			beardIv.setImageResource(Utils.getDrawableByName(beard));
		}
		
		if(mCharacters == Characters.human || mCharacters == Characters.troll){
			ImageView hairIv = (ImageView)v.findViewById(R.id.iv_hair);
			hairIv.setImageResource(Utils.getDrawableByName(hair));
		}
		
		// inflate with a non-null root returns that root, so v is this view, and these lookups
		// find the inflated slots.
		putItem(mTop_asset_id,R.id.iv_shirt);
		putItem(mHelmet_asset_id,R.id.iv_helmet);
		
		this.mView = v;
		// The bitmap is taken after every layer is set, so it holds the first frame of any
		// animated item.
		Utils.addCharacChatInCache(this, getAsBitmap(v));
	}
	
	/**
	 * Needs the layered views from init; a view built from the cached bitmap has no iv_shirt slot.
	 * mTop_asset_id and the cached bitmap are not changed.
	 */
	public void updateTop(String top_asset_id){
		putItem(top_asset_id, R.id.iv_shirt);	
	}
	
	/**
	 * Put viewId with image for given item id
	 * 
	 * @param id
	 * @param viewId
	 */
	private void putItem(String id, int viewId) {
		putItem(id,viewId,false);
	}

	/**
	 * Put viewId with image for given item id
	 * 
	 * @param id
	 * @param viewId
	 * @param character whether to use the "_char" variant of the image
	 */
	private void putItem(String id, int viewId, boolean character) {
		ImageView iv = (ImageView)findViewById(viewId);
		// Null or empty ids, and ids with no market item below, clear both image and background.
		if (TextUtils.isEmpty(id)) {
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
		} else {
			MarketItemVO itemVO = ItemProvider.getItemById(
					getContext().getApplicationContext(), id);
			if (itemVO != null) {
				if(itemVO.animation != null){
					// With one fixed image the "anim" drawable alone fills the slot. Otherwise the
					// still item image sits as background under the animation. The cast requires
					// an AnimationDrawable resource.
					if(itemVO.animation.numFixedImage == 1)
					{	
						iv.setImageDrawable(null);
						iv.setImageResource(Utils.getDrawableByName(itemVO.id + "anim"));
						((AnimationDrawable) iv.getDrawable()).start();
					}
					else{
						iv.setBackgroundResource(Utils.getDrawableByName(itemVO.id + (character ? "_char" : "")));			
						iv.setImageResource(Utils.getDrawableByName(itemVO.id + "anim"));
						((AnimationDrawable) iv.getDrawable()).start();
					}
				}
				else{
					// The drawable list is the still image followed by "_anim1" up to "_anim" plus
					// nbImages; with nbImages 2 it holds three drawables.
					if(itemVO.fadeAnimation != null){
						List<Drawable> drawables = new ArrayList<Drawable>();
						drawables.add(getResources().getDrawable(Utils.getDrawableByName(id + (character ? "_char" : ""))));
						for(int i = 1 ; i <= itemVO.fadeAnimation.nbImages ;i++){
							drawables.add(getResources().getDrawable(Utils.getDrawableByName(id + "_anim" + i)));
						}
						playTransitionAnimation(itemVO.fadeAnimation.pauseDurationMax,itemVO.fadeAnimation.timing, 0, drawables,iv);
					}
					else{
						iv.setBackgroundDrawable(null);
						iv.setImageResource(Utils.getDrawableByName(itemVO.id + (character ? "_char" : "")));
					}
				}
			}
			else {
				iv.setImageDrawable(null);
				iv.setBackgroundDrawable(null);
			}

		}

	}
	
	/**
	 * Drops every pending crossfade step of this view; a later crossfade creates a new Timer.
	 */
	public void stopAnimations(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	private Timer timer;
	/**
	 * Crossfades one drawable into the next, wraps from the last back to index 0, and reschedules
	 * itself until the slot shows another drawable. getContext() must be an Activity. With three
	 * drawables the steps run 0→1, 1→2, 2→0, 0→1 and so on.
	 */
	private void playTransitionAnimation(final float pauseDuration, final float timing, final int currentFadeImageIndex, final List<Drawable> drawables, final ImageView target){
		final TransitionDrawable fadeIn ;
		// With a single drawable (nbImages 0), index 0 is not below 0, so the drawable fades into
		// itself.
		if(currentFadeImageIndex < drawables.size() - 1){
			fadeIn = new TransitionDrawable(new Drawable[] {drawables.get(currentFadeImageIndex), drawables.get(currentFadeImageIndex + 1) });
		}
		else{
			fadeIn = new TransitionDrawable(new Drawable[] {drawables.get(drawables.size() - 1), drawables.get(0) });
		}
		
		target.setImageDrawable(fadeIn);

		// The step starting at index 0 uses the longer pause, the others use timing, both in
		// seconds. Example: pause 2.5 and timing 0.4 give 2500 ms, then 400 ms per step. The fade
		// lasts as long as the delay, so the next step starts when it completes.
		int pauseBetweenNextTransition = (int)((currentFadeImageIndex == 0 ? pauseDuration : timing) * 1000);
		fadeIn.startTransition(pauseBetweenNextTransition);
		
		// One Timer serves every step and slot of this view; a slot's cycle ends once the slot
		// shows another drawable.
		if(timer == null){
			timer = new Timer();
		}
		TimerTask currentAnimTask = new TimerTask() {
			@Override
			public void run() {
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(target.getDrawable() != fadeIn){
							return;
						}
						int nextIndex;
						if(currentFadeImageIndex < drawables.size() - 1){
							nextIndex = currentFadeImageIndex + 1;
						}
						else{
							nextIndex = 0;
						}
						
						playTransitionAnimation(pauseDuration, timing,nextIndex,drawables,target);
					}
				});
			}
		};
		timer.schedule(currentAnimTask, pauseBetweenNextTransition);
	}
}
