package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrelin.heroiclegends.util.ImageCache;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

import java.util.List;

/**
 * Forge pager: one page per weapon, showing only its image. ForgeActivity draws the title, rate
 * and stats itself, reading the same list through getItems().
 */
public class ForgeItemAdapter extends PagerAdapter {

	private Context context;

	private List<MarketItemVO> items;

	public ForgeItemAdapter(Context context, List<MarketItemVO> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * The list given to the constructor, in the same order, so a page position indexes both.
	 */
	public List<MarketItemVO> getItems() {
		return items;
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
		MarketItemVO marketItemVO = items.get(position);
		ImageView v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Same lookup as the market rows: the cached bitmap of the item if there is one, otherwise
		// the drawable named by the item id.
		if (ImageCache.getInstance().contains(marketItemVO.id)) {
			v.setImageBitmap(ImageCache.getInstance().getBitmapFromMemCache(marketItemVO.id));
		} else {
			v.setImageResource(Utils.getDrawableByName(marketItemVO.id));
		}

		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
