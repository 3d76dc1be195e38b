/*
 * Shows the tavern's potions in a swipeable pager built from the user status shared by the parent
 * MainTabActivity. Title, description, stock and price texts cross-fade while the user drags
 * between pages. A timer label and the buy/use buttons are set when a page settles. Buy and use
 * each ask for confirmation, show the parent's global wait and call NetworkUtil. Their result
 * handlers copy the returned status into the shared object, rebuild the pager and reselect the
 * same page. A receiver, registered only between onResume and onPause, keeps the timer label
 * current.
 */
package com.ixrelin.heroiclegends.views.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.TavernItemAdapter;
import com.ixrelin.heroiclegends.dto.BuyTavernItemResponse;
import com.ixrelin.heroiclegends.dto.TavernItemPart;
import com.ixrelin.heroiclegends.dto.UseTavernItemResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.PotionType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.widget.FontTextView;
import com.ixrelin.heroiclegends.views.widget.TextViewTransition;
import com.ixrelin.heroiclegends.views.widget.TextViewTransitionRight;

import java.util.ArrayList;

public class TavernActivity extends TopBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	/**
	 * Owned by the parent tab activity; server results are copied into this same object with
	 * Utils.copy, so the parent sees them too.
	 */
	private UserStatus mUserStatus;
	private ViewPager pager;
	private TextViewTransition tvtTitle, tvtDescription, tvtAvailable;
	private TextViewTransitionRight tvtPrice;
	private FontTextView tvTime;
	private View ibBuy, ibUse;
	/**
	 * Filtered list behind the adapter: page index i is element i, which is why buy and use look
	 * the item up by pager.getCurrentItem().
	 */
	private ArrayList<TavernItemPart> tavernItemParts;
	/**
	 * Set only by onPageSelected; stays null until a page has been selected with a non-empty list,
	 * which the time receiver checks for.
	 */
	private TavernItemPart mCurrentSelectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tavern);
		// The cast means this activity must be hosted inside MainTabActivity.
		mUserStatus = ((MainTabActivity)getParent()).getUserStatus();
		pager = (ViewPager) findViewById(R.id.tavern_pager);
		tvtTitle = (TextViewTransition) findViewById(R.id.tvt_title);
		tvTime = (FontTextView) findViewById(R.id.tv_time);
		tvtDescription = (TextViewTransition) findViewById(R.id.tvt_description);
		tvtAvailable = (TextViewTransition) findViewById(R.id.tvt_available);
		tvtPrice = (TextViewTransitionRight) findViewById(R.id.tvt_price);
		ibBuy = findViewById(R.id.ib_buy);
		ibUse = findViewById(R.id.ib_use);
		
		ibBuy.setOnClickListener(this);		
		ibUse.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Taken again on each resume so the pager is built from the parent's current status
		// object.
		mUserStatus = ((MainTabActivity)getParent()).getUserStatus();
		pager.setOffscreenPageLimit(3);
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dim_96dip));
		refreshPager();
		pager.setOnPageChangeListener(this);
		// With clipping off, neighbouring pages, kept alive three either side, can draw into the
		// 96dip margin around the current page.
		pager.setClipChildren(false);
		// Called directly so the texts, timer and button states match page 0 before any swipe.
		onPageSelected(0);
		pager.invalidate();
		// Paired with unregisterReceiver in onPause; the pair must stay balanced or unregistering
		// fails.
		registerReceiver(timeReceiver, new IntentFilter("REFRESH_TAVERN_POTION_TIME"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(timeReceiver);
	}
	
	/**
	 * Items with a null potionType are dropped, xmas only shows when it equals season_potion,
	 * halloween and easter never show, and every other type is kept. For example, [heal, xmas,
	 * easter] with season_potion xmas gives [heal, xmas]; with season_potion null it gives [heal].
	 * A fresh adapter replaces the old one, so callers that want to keep their page set it again
	 * afterwards.
	 */
	private void refreshPager(){
		tavernItemParts = new ArrayList<TavernItemPart>();
		for(TavernItemPart tavernItemPart : mUserStatus.tavernItems){
			if (tavernItemPart.potionType !=  null) {
				//special potions
				switch (tavernItemPart.potionType) {
					case xmas:
						if (mUserStatus.season_potion != null && mUserStatus.season_potion.equals(tavernItemPart.potionType)) {
							tavernItemParts.add(tavernItemPart);
						}
						break;
					case halloween:
					case easter:
						break;
					default:
						tavernItemParts.add(tavernItemPart);
						break;
				}
			}
		}
		pager.setAdapter(new TavernItemAdapter(this, tavernItemParts));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_buy:
			buyCurrentItem();
			break;
		case R.id.ib_use:
			useCurrentItem();
			break;
		}
	}
	
	private void useCurrentItem(){
		DialogUtil.showConfirmDialog(this, getString(R.string.tavern_confirm_use), new DialogUtil.OnConfirmListener() {
			
			@Override
			public void yes() {
				((MainTabActivity)getParent()).showGlobalWait();
				// The item is taken from the page showing when the user confirms, not when the
				// dialog opened; new Handler() binds to the thread running yes().
				NetworkUtil.useTavernItem(getApplicationContext(), tavernItemParts.get(pager.getCurrentItem()).potionType, new UseTavernItemResultHandler(new Handler()));
			}
			
			@Override
			public void no() {
				
			}
		});
	}
	
	private void buyCurrentItem(){
		DialogUtil.showConfirmDialog(this, getString(R.string.tavern_confirm_buy), new DialogUtil.OnConfirmListener() {
			@Override
			public void yes() {
				((MainTabActivity)getParent()).showGlobalWait();
				// Same lookup as for use: the page current at confirmation time decides which
				// potion is bought.
				NetworkUtil.buyTavernItem(getApplicationContext(), tavernItemParts.get(pager.getCurrentItem()).potionType, new BuyTavernItemResultHandler(new Handler()));
			}
			
			@Override
			public void no() {
				
			}
		});
		
	}
	
	/**
	 * On the not-enough-money code the shared status is left untouched and only an error dialog
	 * appears; any other code counts as success.
	 */
	class BuyTavernItemResultHandler extends ResultHandler<BuyTavernItemResponse>{

		public BuyTavernItemResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(BuyTavernItemResponse response) {
			super.onResponse(response);
			((MainTabActivity)getParent()).hideGlobalWait();
			// -106: not enough money
			if(response.code == Constants.BUY_TAVERN_ITEM_RESPONSE_NOT_ENOUGH_MONEY){
				showNotEnoughMoneyPopup();
				return;
			}
			Utils.copy(response.userStatus, mUserStatus);
			showBuyDonePopup();
		}
		
		private void showBuyDonePopup(){
			//reset pager
			int i = pager.getCurrentItem();
			refreshPager();
			pager.setCurrentItem(i);
			onPageSelected(i);
		}
		
		private void showNotEnoughMoneyPopup(){
			DialogUtil.showErrorDialog(TavernActivity.this, R.string.not_enough_money);
		}
		
	}
	
	class UseTavernItemResultHandler extends ResultHandler<UseTavernItemResponse>{

		public UseTavernItemResultHandler(Handler handler) {
			super(handler);
		}

		/**
		 * Unlike the buy result, no response code is checked: the returned status is always copied
		 * in and the pager rebuilt.
		 */
		@Override
		public void onResponse(UseTavernItemResponse response) {
			((MainTabActivity)getParent()).hideGlobalWait();
			Utils.copy(response.userStatus, mUserStatus);
			//reset pager
			int i = pager.getCurrentItem();
			refreshPager();
			pager.setCurrentItem(i);
			onPageSelected(i);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * When position equals the current item, the user is dragging toward the next page: the next
	 * item's texts become the transition target and the percent follows positionOffset from 0 to
	 * 1. Otherwise position is the page before the current one, so that item's texts are the
	 * target and the percent is 1 - positionOffset; an offset of 0.25 gives 0.75.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//positionOffset is the positionOffset of the current page
		if(position == pager.getCurrentItem()){
			// On the last page there is no next item, so only the percent is updated.
			if (position < tavernItemParts.size()-1) {
				tvtTitle.setTransitionText(getString(Utils.getTextByName(tavernItemParts.get(position+1).potionType.toString() + "title")));
				tvtDescription.setTransitionText(getString(Utils.getTextByName(tavernItemParts.get(position+1).potionType.toString() + "description")));
				tvtAvailable.setTransitionText(getString(R.string.tavern_dispo, tavernItemParts.get(position+1).count));
				tvtPrice.setTransitionText(Utils.formatPrice(tavernItemParts.get(position+1).cost));
			}
			tvtTitle.setTransitionCurrentPercent(positionOffset);
			tvtDescription.setTransitionCurrentPercent(positionOffset);
			tvtAvailable.setTransitionCurrentPercent(positionOffset);
			tvtPrice.setTransitionCurrentPercent(positionOffset);
		}else{
			tvtTitle.setTransitionText(getString(Utils.getTextByName(tavernItemParts.get(position).potionType.toString()+"title")));
			tvtDescription.setTransitionText(getString(Utils.getTextByName(tavernItemParts.get(position).potionType.toString()+"description")));
			tvtAvailable.setTransitionText(getString(R.string.tavern_dispo, tavernItemParts.get(position).count));
			tvtPrice.setTransitionText(Utils.formatPrice(tavernItemParts.get(position).cost));
			tvtTitle.setTransitionCurrentPercent(1 - positionOffset);
			tvtDescription.setTransitionCurrentPercent(1 - positionOffset);
			tvtAvailable.setTransitionCurrentPercent(1 - positionOffset);
			tvtPrice.setTransitionCurrentPercent(1 - positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Guards the manual calls from onResume and the result handlers, which can pass 0 or a
		// stale index when the list is shorter.
		if(position < tavernItemParts.size())
		{
			mCurrentSelectedItem = tavernItemParts.get(position);
			tvtTitle.setCurrentText(getString(Utils.getTextByName(mCurrentSelectedItem.potionType.toString()+"title")));
			tvtDescription.setCurrentText(getString(Utils.getTextByName(mCurrentSelectedItem.potionType.toString()+"description")));
			tvtAvailable.setCurrentText(getString(R.string.tavern_dispo, mCurrentSelectedItem.count));
			tvtPrice.setCurrentText(Utils.formatPrice(mCurrentSelectedItem.cost));
			tvtTitle.setTransitionCurrentPercent(0);
			tvtDescription.setTransitionCurrentPercent(0);
			tvtAvailable.setTransitionCurrentPercent(0);
			tvtPrice.setTransitionCurrentPercent(0);
			// The label shows only for items with a positive duration. A running time is shown in
			// the timer format; otherwise the full duration is shown.
			tvTime.setVisibility( (mCurrentSelectedItem.duration > 0 ? View.VISIBLE : View.INVISIBLE));
			if (mCurrentSelectedItem.duration > 0) {
				if (mCurrentSelectedItem.time > 0 ) {
					tvTime.setText(getString(R.string.market_sorcerer_item_timer, Utils.formatTime(getApplicationContext(), (int)mCurrentSelectedItem.time)));
				} else {
					tvTime.setText(Utils.formatTime(getApplicationContext(), mCurrentSelectedItem.duration));
				}
			}else{
				tvTime.setText("");
			}
			// Use needs stock and no running timer: count 2 with time 30 leaves it disabled.
			ibBuy.setEnabled(mUserStatus.money >= mCurrentSelectedItem.cost);
			ibUse.setEnabled(mCurrentSelectedItem.count > 0 && mCurrentSelectedItem.time == 0);
		}
	}
	
	
	/**
	 * Only reads the selected item's time to redraw the label; this receiver never changes the
	 * time itself.
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mCurrentSelectedItem != null && mCurrentSelectedItem.time > 0) {
				tvTime.setText(getString(R.string.market_sorcerer_item_timer,
						Utils.formatTime(getApplicationContext(), (int)mCurrentSelectedItem.time)));
			}
		}
	};

}
