/*
 * Contract for an indicator bound to a ViewPager, optionally at a start position, which also
 * listens for the pager's page changes.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
