/*
 * A RelativeLayout whose children stop receiving touch events while a block flag is set.
 * blockTouch and unblockTouch set the flag, and onInterceptTouchEvent reads it on every event.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * This is a RelativeLayout that can be blocked to touch.
 * 
 */
public class InterceptRelativeLayout extends RelativeLayout {

	private boolean block;
	private View.OnTouchListener listener;

	public InterceptRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true claims the gesture for this layout, so touches go to its own onTouchEvent
		// instead of to any child.
		if (block) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public void blockTouch() {
		block = true;
	}

	public void unblockTouch() {
		block = false;
	}

}
