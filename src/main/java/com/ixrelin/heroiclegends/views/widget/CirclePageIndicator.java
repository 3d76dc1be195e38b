/*
 * Draws one dot per page and fills the dot at mCurrentPage, which is the view's only mutable
 * drawing state. The page count is never stored: onMeasure and onDraw each ask getPageCount, so a
 * new adapter needs a notifyDataSetChanged or setViewPager call to trigger a fresh layout and
 * redraw. mCurrentPage is written by binding, by setCurrentItem, by the pager's onPageSelected
 * callback and by the clamp in notifyDataSetChanged.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of a ViewPager, centered, with the current page filled.
 * <p>
 * It becomes the pager's page change listener and passes the events on to the listener given with
 * setOnPageChangeListener. setViewPager may be called again with the same pager after a new
 * adapter: it then re-reads the page count and the current page and redraws.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private static final int COLOR_PAGE = 0xff90a4ae;
	private static final int COLOR_FILL = 0xff1565c0;

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Radius and gap are fixed in pixels at construction from 4 and 8 density-independent units,
	 * so on a density of 2 they are 8 and 16 px.
	 */
	private final float mRadius;
	private final float mGap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the filled dot; it can briefly exceed the page count until notifyDataSetChanged
	 * pulls it back into range.
	 */
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mGap = 8 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(COLOR_PAGE);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(COLOR_FILL);
	}

	/**
	 * Zero both when no pager is bound and when the pager has no adapter, so measuring and drawing
	 * need no null checks of their own.
	 */
	private int getPageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Worked: 3 pages with radius 8 and gap 16 give a step of 32 between centers and a row
		// span of 3*16 + 2*16 = 80 px, which is centered inside the padded width.
		float step = 2 * mRadius + mGap;
		float total = count * 2 * mRadius + (count - 1) * mGap;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// The first center sits one radius to the right of the row's left edge, and each next
			// one a full step further.
			float cx = left + mRadius + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The wanted width is the padding plus the row's span, with Math.max keeping the gap term
		// at zero when there are no pages; the added 1 makes up for the fraction the int cast
		// drops. Worked: 3 pages, the values above and no padding give 81.
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mGap + 1);
		// resolveSize lets an exact or smaller limit from the parent override the wanted width.
		int width = resolveSize(wanted, widthMeasureSpec);
		int height = resolveSize((int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The listener is set only when a different pager comes in; the current page and the
		// refresh below run on every call.
		if (mViewPager != view) {
			mViewPager = view;
			if (mViewPager != null) {
				mViewPager.setOnPageChangeListener(this);
			}
		}
		// Unbinding with null resets the current page to 0.
		mCurrentPage = mViewPager == null ? 0 : mViewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The explicit position is applied after setViewPager has read the pager's own current
		// item, so it overrides that value and also moves the pager.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// Set here directly rather than left to the pager's onPageSelected callback, so the dot
		// matches the requested item at once.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		int count = getPageCount();
		// Worked: a current page of 5 with 3 pages becomes 2; with no pages it becomes 0.
		if (mCurrentPage >= count) {
			mCurrentPage = Math.max(0, count - 1);
		}
		// A new page count changes the wanted width, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The dot is updated before the selection is passed on to the outer listener.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
