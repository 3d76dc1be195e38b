/*
 * Pages through a nine-day bonus calendar as three pages of three days each. instantiateItem
 * inflates a fresh page for its position, sets the three day images and enables and checks each
 * day that the user's cur_bonus has reached, then adds the page to the pager. destroyItem removes
 * the page again. isViewFromObject works because instantiateItem returns the page view itself as
 * its key.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;

public class BonusDayAdapter extends PagerAdapter {
	
	private UserStatus mUserStatus;
	
	private Context context;

	public BonusDayAdapter(Context context, UserStatus userStatus) {
		this.mUserStatus = userStatus;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The page count is fixed at three, matching the positions 0 to 2 for which
		// instantiateItem picks day images.
		return 3;
	}
	
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View)o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.bonus_day_pageitem,
        		null);
        
        int bonus1Drawable = 0;
		int bonus2Drawable = 0;
		int bonus3Drawable = 0;

        // Page position p shows days 3p+1, 3p+2 and 3p+3, so position 2 shows days 7, 8 and 9.
        if (position == 0) {
        	bonus1Drawable = R.drawable.bonus_day1;
        	bonus2Drawable = R.drawable.bonus_day2;
        	bonus3Drawable = R.drawable.bonus_day3;
        } else if (position == 1) {
        	bonus1Drawable = R.drawable.bonus_day4;
        	bonus2Drawable = R.drawable.bonus_day5;
        	bonus3Drawable = R.drawable.bonus_day6;
        } else if (position == 2) {
        	bonus1Drawable = R.drawable.bonus_day7;
        	bonus2Drawable = R.drawable.bonus_day8;
        	bonus3Drawable = R.drawable.bonus_day9;
        }
        
        // Each page shows three days; a day is enabled and checked once reached
        v.findViewById(R.id.bonus1).setEnabled(mUserStatus.cur_bonus >= (position * 3) + 1);
        ((ImageView)v.findViewById(R.id.bonus1)).setImageResource(bonus1Drawable);
        // On page 1 (days 4 to 6) with cur_bonus 5, days 4 and 5 are enabled with their checks
        // visible, and day 6 is disabled with its check INVISIBLE, which keeps its space in the
        // layout.
        v.findViewById(R.id.bonus1_check).setVisibility(mUserStatus.cur_bonus >= (position * 3) + 1 ? View.VISIBLE : View.INVISIBLE);
        
        v.findViewById(R.id.bonus2).setEnabled(mUserStatus.cur_bonus >= (position * 3) + 2);
        ((ImageView)v.findViewById(R.id.bonus2)).setImageResource(bonus2Drawable);
        v.findViewById(R.id.bonus2_check).setVisibility(mUserStatus.cur_bonus >= (position * 3) + 2 ? View.VISIBLE : View.INVISIBLE);
        
        v.findViewById(R.id.bonus3).setEnabled(mUserStatus.cur_bonus >= (position * 3) + 3);
        ((ImageView)v.findViewById(R.id.bonus3)).setImageResource(bonus3Drawable);
        v.findViewById(R.id.bonus3_check).setVisibility(mUserStatus.cur_bonus >= (position * 3) + 3 ? View.VISIBLE : View.INVISIBLE);
        
        ((ViewPager) container).addView(v, 0);

        // The page view is returned as the key object, which isViewFromObject compares by identity
        // and destroyItem casts back to a View.
        return v;
      }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
