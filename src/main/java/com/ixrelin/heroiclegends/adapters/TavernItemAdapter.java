package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelin.heroiclegends.dto.TavernItemPart;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.List;

/**
 * Tavern pager: one page per potion, showing only its image. TavernActivity draws the title,
 * description, count and price itself, reading the same list.
 */
public class TavernItemAdapter extends PagerAdapter {

	private Context context;

	private List<TavernItemPart> items;

	public TavernItemAdapter(Context context, List<TavernItemPart> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page's key object is its own view, as returned by instantiateItem.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The potion image is named after its type, like its texts <type>title and
		// <type>description: life_refill, armor_refill, ... An unknown name gives transparent.
		v.setImageResource(Utils.getDrawableByName(items.get(position).potionType.toString()));
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
