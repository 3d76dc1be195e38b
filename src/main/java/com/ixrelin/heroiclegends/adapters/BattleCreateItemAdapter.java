package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.util.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Summon pager: one page per monster battle, in the order of the list, with the monster picture and
 * the battle title. Page positions index the same list the activity reads.
 */
public class BattleCreateItemAdapter extends PagerAdapter {

	private Context context;

	private List<Battle> mBattles;

	public BattleCreateItemAdapter(Context context, List<Battle> battles) {
		this.context = context;
		this.mBattles = battles;
	}

	@Override
	public int getCount() {
		return mBattles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page's key object is its own root view, as returned by instantiateItem.
		return view == ((View) o);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.battle_create_item, null);

		Battle battle = mBattles.get(position);

		// The big picture is not kept in memory after the battle list is reloaded from its cache,
		// so it is read from the file that getBattles saved: "Dark Lord" gives
		// battle_DarkLordpng.png in the app's files directory.
		String baseFileName = "battle_" + battle.name.replaceAll("[^a-zA-Z0-9]", "");
		ImageLoader.DisplayImageSynchronous(new File(context.getFilesDir(), baseFileName + "png.png"),
				(ImageView) v.findViewById(R.id.iv_monster));
		((TextView) v.findViewById(R.id.tv_title)).setText(battle.title);

		((ViewPager) container).addView(v);

		// This view is the key later passed to isViewFromObject and destroyItem.
		return v;
	}

	/**
	 * Removes exactly the view that instantiateItem added for this page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
