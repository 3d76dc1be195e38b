package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockedViewPager extends ViewPager {

	public BlockedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockedViewPager(Context context) {
		super(context);
	}

	/**
	 * The event does not reach ViewPager, so swiping never changes pages, and true is always
	 * returned, so the parent never receives it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never allow swiping to switch between pages
		return false;
	}

}
