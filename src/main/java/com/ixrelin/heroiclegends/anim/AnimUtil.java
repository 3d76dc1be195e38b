package com.ixrelin.heroiclegends.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Page slide animations for ViewFlipper.setInAnimation / setOutAnimation. Each call returns a new
 * animation moving by the width of the parent along X.
 */
public class AnimUtil {

	private static final long DURATION = 300;

	/**
	 * Next page comes in from the right.
	 */
	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	/**
	 * Current page leaves to the left.
	 */
	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	/**
	 * Previous page comes in from the left.
	 */
	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	/**
	 * Current page leaves to the right.
	 */
	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
