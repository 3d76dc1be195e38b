/*
 * Pages the user's bag: each BagPage becomes one GridView whose BagItemAdapter draws the page's
 * slots as empty cells, a buy-new-slot cell or item cells. instantiateItem builds the grid, adds
 * it to the ViewPager and returns the view itself as the page key. isViewFromObject matches that
 * key by identity, and destroyItem removes it. Grid clicks go to the IBagListener, and cell
 * binding reads the shared UserStatus for the slot cost and the equipped asset ids.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserSlotPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.BagPage;

import java.util.List;

/**
 * Pager adapter used to display the bag items during the myCharacter view.
 */
public class BagAdapter extends PagerAdapter 
{
	public interface IBagListener
	{
		// when buy new slot is clicked
		public void onBuyNewSlot();
		// when item is selected for selling or equipping
		public void onItemSellOrEquip(UserSlotPart slot);
	}
	
	// main user char status
	private UserStatus mUserStatus;
	// bag listener
	private IBagListener mBagListener;
	// list of bag items
	private List<BagPage> mBagPages;
	
	// context
	private Context context;
	
	/**
	 * The page list and UserStatus are held by reference, so getCount and every bind read whatever
	 * they contain at that moment.
	 */
	public BagAdapter(Context context, List<BagPage> items, UserStatus userStatus, IBagListener bagListener)
	{
		mUserStatus = userStatus;
		mBagListener = bagListener;
		mBagPages = items;
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		return mBagPages.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.mycharacter_bagpage, null);
		GridView gvContent = (GridView)v;

		BagItemAdapter adapter = new BagItemAdapter(context, mBagPages.get(position).getUserSlots());
		gvContent.setAdapter(adapter);
		
		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This position shadows the page position; it indexes the clicked cell within this
				// page's slots.
				final UserSlotPart part = (UserSlotPart)parent.getItemAtPosition(position);
				// ignore empty slot clicks
				if (!part.emptyOne)
				{
					// buy new slot clicked?
					if (part.buyNewSlot)
					{
						mBagListener.onBuyNewSlot();
					}
					else
					{
						mBagListener.onItemSellOrEquip(part);
					}
				}
			}
		});
		ViewPager vpContainer = (ViewPager)container;
		vpContainer.addView(gvContent, 0);
		return gvContent;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		ViewPager vpContainer = (ViewPager)container;
		View view = (View) object;
		vpContainer.removeView(view);
	}
	
	
	class BagItemAdapter extends ArrayAdapter<UserSlotPart>
	{
		/**
		 * getItemViewType tests emptyOne first and then buyNewSlot, the same order getView uses to
		 * pick a layout. As a result, a recycled convertView always has the layout its slot needs.
		 */
		static final int TYPE_EMPTY = 0;
		static final int TYPE_ITEM = 1;
		static final int TYPE_NEWBUY = 2;
		
		public BagItemAdapter(Context context, List<UserSlotPart> items)
		{
			super(context, 0, items);
		}
		
		
		@Override
		public int getViewTypeCount()
		{
			return 3;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			UserSlotPart currentSlot = getItem(position);

			return currentSlot.emptyOne ? TYPE_EMPTY : (currentSlot.buyNewSlot ? TYPE_NEWBUY : TYPE_ITEM);
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{ 
			UserSlotPart currentSlot = getItem(position);

			if(convertView == null)
			{
				if (currentSlot.emptyOne)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext()); 
					convertView = inflater.inflate(R.layout.mycharacter_bagitemempty, null); 
				}
				else if (currentSlot.buyNewSlot)
				{
					LayoutInflater inflater = LayoutInflater.from(getContext()); 
					convertView = inflater.inflate(R.layout.mycharacter_bagitemnewbuy, null); 
				}
				else
				{
					LayoutInflater inflater = LayoutInflater.from(getContext()); 
					convertView = inflater.inflate(R.layout.mycharacter_bagitem, null); 
				}
			}
			
			// set the current slot contents
			if (!currentSlot.emptyOne)
			{
				// buy new slot
				if (currentSlot.buyNewSlot)
				{
					TextView tvCost = (TextView)convertView.findViewById(R.id.tv_newslotcost);
					tvCost.setText(getContext().getString(R.string.mycharacter_bag_cost_elixirs, mUserStatus.bag_slot_cost));
				}
				else
				{				
					ImageView ivItem = (ImageView)convertView.findViewById(R.id.iv_item);
					ivItem.setImageResource(Utils.getDrawableByName(currentSlot.contents));
					
					// is the item equipped?
					boolean equipped = isEquipped(currentSlot.contents);
					
					ImageView ivEquipped = (ImageView)convertView.findViewById(R.id.iv_equipped);
					ivEquipped.setVisibility(equipped ? View.VISIBLE : View.INVISIBLE);
				}
			}
			
			return convertView; 
		} 
		
		/**
		 * Matches the item id's first letter to the UserStatus slot it could occupy. The letters
		 * h, b, p and s each compare with one asset id. An item starting with w counts as equipped
		 * if it equals weapon1, helmet, shield or weapon2. Any other first letter returns false.
		 */
		private boolean isEquipped(String item)
		{
			boolean equipped = false;
			// is this item equipped
			if (item.startsWith("h"))
			{
				equipped = item.equals(mUserStatus.top_asset_id);
			}
			else if (item.startsWith("b"))
			{
				equipped = item.equals(mUserStatus.base_asset_id);
			}
			else if (item.startsWith("p"))
			{
				equipped = item.equals(mUserStatus.pants_asset_id);
			}
			else if (item.startsWith("s"))
			{
				equipped = item.equals(mUserStatus.shoes_asset_id);
			}
			else if (item.startsWith("w"))
			{
				equipped |= item.equals(mUserStatus.weapon1_asset_id);
				equipped |= item.equals(mUserStatus.helmet_asset_id);
				equipped |= item.equals(mUserStatus.shield_asset_id);
				equipped |= item.equals(mUserStatus.weapon2_asset_id);
			}
			return equipped;
		}
		
		class BagItemWrapper
		{
		
		}
	}
	
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest whole value. For example, 3 at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public int getDip(int pixel)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pixel * scale + 0.5f);
	}
}
