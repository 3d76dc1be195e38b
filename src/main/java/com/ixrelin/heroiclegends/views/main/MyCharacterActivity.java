/*
 * Shows the player's character screen as a child of a MainTabActivity parent, drawing everything
 * from the UserStatus that the parent hands back. onCreate looks up the views and wires the
 * listeners. onResume re-reads the status and redraws the character, life and armor bars, stats,
 * skill points and the paged bag. Bag slot taps go through BagListener to popups that send buy,
 * sell or equip requests through NetworkUtil. The ResultHandler subclasses copy the returned
 * status into mUserStatus and redraw the affected parts. A broadcast receiver is registered in
 * onResume and unregistered in onPause, and between those calls it refreshes life and armor.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.BagAdapter;
import com.ixrelin.heroiclegends.dto.BuyMarketItemResponse;
import com.ixrelin.heroiclegends.dto.ChangeSkillResponse;
import com.ixrelin.heroiclegends.dto.RareItem;
import com.ixrelin.heroiclegends.dto.SellAssetResponse;
import com.ixrelin.heroiclegends.dto.UseAssetResponse;
import com.ixrelin.heroiclegends.dto.UserSlotPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.UpdateSkillsManager;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.widget.CharacterView;
import com.ixrelin.heroiclegends.views.widget.CirclePageIndicator;
import com.ixrelin.heroiclegends.vo.BagPage;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the single click listener for every button registered in onCreate; onClick tells them
 * apart by view id, so a new button must be both registered and given a case there.
 */
public class MyCharacterActivity extends TopBarActivity implements View.OnClickListener {
	/**
	 * Request codes for the two child activities; onActivityResult treats both the same way.
	 */
	private static final int REQUEST_HELP = 0;
	private static final int REQUEST_FORUM = 1;
	private ViewGroup myCharacArea;
	private UserStatus mUserStatus;
	private TextView tvMyName, tvLife, tvLifeRemaining, tvArmor, tvArmorRemaining, tvAgility, tvStrength, tvSkillPoints, tvNumMails, tvStatsBattleWon,
			tvStatsBattleLost, tvStatsBattleWarWon, tvStatsActiveDays, tvStatsTaskDone, tvStatsGuildSize;
	private ImageView ivLife, ivArmor, ivPhenix;
	private LinearLayout llSkillPoints;
	private ViewPager viewPagerBag;
	private CirclePageIndicator mIndicator;
	/**
	 * Created once per activity instance and registered in onResume, unregistered in onPause; the
	 * calls must stay paired, since Android throws IllegalArgumentException when unregistering a
	 * receiver that is not registered.
	 */
	private RefreshCharactersValueReceiver refreshCharactersValueReceiver = new RefreshCharactersValueReceiver();
	private CharacterView myCharacter;
	private ScrollView scrollView;
    private Button btnSettings;
	/**
	 * Set on each resume and consumed by the global layout listener, so the scroll view jumps to
	 * the top once after the next layout pass rather than on every layout.
	 */
	private boolean scrollOnTop;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycharacter);

        scrollView = (ScrollView)findViewById(R.id.scv);
        
		// The parent must be a MainTabActivity or this cast throws; the status is fetched again in
		// onResume, so this first value is only used until then.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
		
		myCharacArea = (ViewGroup) findViewById(R.id.mycharac);
		
		tvLife = (TextView)findViewById(R.id.tv_life_value);
		ivLife = (ImageView)findViewById(R.id.iv_charlife);
		tvLifeRemaining = (TextView)findViewById(R.id.tv_life_remaining); 
		
		tvArmor = (TextView)findViewById(R.id.tv_armor_value);
		ivArmor = (ImageView)findViewById(R.id.iv_chararmor);
		tvArmorRemaining = (TextView)findViewById(R.id.tv_armor_remaining); 
		
		tvAgility = (TextView)findViewById(R.id.tv_agility_value);
		tvStrength = (TextView)findViewById(R.id.tv_strength_value);
		
		viewPagerBag  = (ViewPager)findViewById(R.id.viewpager_mybag);
		
		llSkillPoints = (LinearLayout)findViewById(R.id.ll_skillpoints);
		tvSkillPoints = (TextView)findViewById(R.id.tv_skillpoints);
		
		tvNumMails = (TextView)findViewById(R.id.tv_nummails); 
		
		tvStatsBattleWon = (TextView)findViewById(R.id.tv_stat_battlewon);
		tvStatsBattleLost = (TextView)findViewById(R.id.tv_stat_battlelost);
		tvStatsBattleWarWon = (TextView)findViewById(R.id.tv_stat_warwon);
		tvStatsActiveDays = (TextView)findViewById(R.id.tv_stat_activedays);
		tvStatsTaskDone = (TextView)findViewById(R.id.tv_stat_taskdone);
		tvStatsGuildSize = (TextView)findViewById(R.id.tv_stat_guildsize);
				
		btnSettings = (Button)findViewById(R.id.btn_settings);	
		ivPhenix = (ImageView)findViewById(R.id.iv_phenix);
		
		btnSettings.setOnClickListener(this);
		llSkillPoints.setOnClickListener(this);
		
		viewPagerBag.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		    	// Stops the enclosing ScrollView from stealing the gesture so horizontal swipes
		    	// reach the bag pager; returning false leaves the event for the pager to handle
		    	// normally.
		    	scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Value refreshes are blocked while a page is being dragged and released when a page
		// settles or the scroll state changes; further onPageScrolled calls block them again.
		viewPagerBag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				blockValuesRefresh(false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				blockValuesRefresh(true);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				blockValuesRefresh(false);
			}
		});
		
		findViewById(R.id.btn_achievements).setOnClickListener(this);
		findViewById(R.id.ib_legends).setOnClickListener(this);
		findViewById(R.id.ib_blacksmith).setOnClickListener(this);
		findViewById(R.id.ib_mailbox).setOnClickListener(this);
		findViewById(R.id.ib_battle).setOnClickListener(this);
		findViewById(R.id.ib_tournament).setOnClickListener(this);
		findViewById(R.id.ib_tavern).setOnClickListener(this);
		findViewById(R.id.ib_lotery).setOnClickListener(this);
		findViewById(R.id.ib_gift).setOnClickListener(this);
		
		findViewById(R.id.ib_help).setOnClickListener(this);
		findViewById(R.id.ib_elixir).setOnClickListener(this);
		findViewById(R.id.ib_forum).setOnClickListener(this);
		
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This listener runs on every layout pass, so the flag limits the reset to the
				// first layout after onResume.
				if(scrollOnTop) {
					scrollView.scrollTo(0, 0);
					scrollOnTop = false;
				}
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	scrollOnTop = true;
    	
    	// Only broadcasts with the action "refresh_life_armor" reach the receiver, and only while
    	// this activity is resumed.
    	registerReceiver(refreshCharactersValueReceiver, new IntentFilter("refresh_life_armor"));
    	this.mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
    	
    	// INVISIBLE rather than GONE keeps the badge's space in the layout when there are no
    	// unread mails.
    	tvNumMails.setVisibility(this.mUserStatus.nbUnreadMails > 0 ? View.VISIBLE : View.INVISIBLE);
    	tvNumMails.setText(this.mUserStatus.nbUnreadMails +"");
    	
    	// Looked up on each resume rather than in onCreate, but it returns the same view each
    	// time.
    	tvMyName = (TextView)findViewById(R.id.tv_myname);
		tvMyName.setText(this.mUserStatus.pseudo);
		
    	// Each part reads from the freshly fetched status; fillBag rebuilds the adapter, so the
    	// bag shows the current slots after every resume.
    	affectCharacter();
    	this.refreshCharacterState();
    	this.refreshSkillPoints();
    	this.refreshStats();
    	fillBag();
    }
    
    /**
     * Splits the bag into pages of NUM_SLOTS_PER_PAGE. With a page size of 8 and 19 slots,
     * pageLength is (19+7)/8 = 3; the last page gets 19 % 8 = 3 slots plus the buy-more slot. With
     * 16 slots, the last page gets 16 % 8 = 0, which is raised to 8; that page is then full, so a
     * third page holding only the buy slot is added.
     */
    private void fillBag() {
    	int numSlots = mUserStatus.bag_nb_slots;
    	// now, i need to display my slots nicely in a grid of 8 slots 
    	int pageLength = Math.max(1, (numSlots + Constants.NUM_SLOTS_PER_PAGE - 1) / Constants.NUM_SLOTS_PER_PAGE);
    	
    	// this is my map of slot_num -> UserSlotPart
    	Map<Integer,UserSlotPart> slots = new HashMap<Integer, UserSlotPart>();
    	for(UserSlotPart userSlotPart : mUserStatus.userSlots) {
    		// Slot numbers in the status are 1-based, while page positions are 0-based. If two
    		// parts share a num_slot, the later one in the list replaces the earlier.
    		slots.put(userSlotPart.num_slot-1, userSlotPart);
    	}
    	List<BagPage> bagPages = new ArrayList<BagPage>();
    	
    	for(int i=0; i<pageLength; i++) {
    		int numItemsInPage;
    		if(i == pageLength-1) { //if it's my last page
    			numItemsInPage = numSlots % Constants.NUM_SLOTS_PER_PAGE;
    		} else {
    			numItemsInPage = Constants.NUM_SLOTS_PER_PAGE;
    		}
    		if(numItemsInPage == 0) {
    			numItemsInPage = Constants.NUM_SLOTS_PER_PAGE;
    		}
    		List<UserSlotPart> pageSlots = new ArrayList<UserSlotPart>();
			for(int j=0; j<numItemsInPage; j++) {
				// Positions run across pages: page 1, position 2 is slot index 8 + 2 = 10 with a
				// page size of 8.
				int slotIndex = (i*Constants.NUM_SLOTS_PER_PAGE) + j;
				if(slots.containsKey(slotIndex)) {
					pageSlots.add(slots.get(slotIndex));
				} else {
					// Positions with no matching part get a fresh placeholder, so each page holds
					// exactly numItemsInPage entries.
					pageSlots.add(new UserSlotPart(false, true));
				}
			}
			bagPages.add(new BagPage(pageSlots));
    	}
    	// The buy-more slot always goes last, either in the last page's free space or on a page of
    	// its own.
    	if(bagPages.get(bagPages.size()-1).getUserSlots().size() < Constants.NUM_SLOTS_PER_PAGE) {
    		// i have enough place to add my buy more slot 
        	bagPages.get(bagPages.size()-1).getUserSlots().add(new UserSlotPart(true));
    	} else {
    		// i must add a new empty page
        	bagPages.add(new BagPage(new ArrayList<UserSlotPart>() {{
        		// Double-brace initialisation: an anonymous ArrayList subclass whose initialiser
        		// adds the single buy slot.
        		add(new UserSlotPart(true));
        	}}));
    	}
    	
    	// A new adapter is built on every call, so pages and click callbacks always reflect the
    	// current mUserStatus.
    	BagAdapter bagPagerAdapter = new BagAdapter(this, bagPages, mUserStatus, new BagListener());
		viewPagerBag.setAdapter(bagPagerAdapter);
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The indicator is re-bound each time because the pager received a new adapter.
		mIndicator.setViewPager(viewPagerBag);
    }
    
    /**
     * Asks the player to confirm buying one more bag slot, with the cost taken from bag_slot_cost.
     * The dialog cannot be cancelled, so only its two buttons close it and hide the parent's popup
     * background.
     */
    private void showBuyNewSlotPopup() {
    	View v = LayoutInflater.from(this).inflate(R.layout.popup_yes_no, null);
		((TextView)v.findViewById(R.id.text)).setText(getString(R.string.mycharacter_bag_buy_new_slot,mUserStatus.bag_slot_cost));
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		((MainTabActivity)getParent()).showPopUpBackground();
		dialog.setCancelable(false);
		v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainTabActivity) MyCharacterActivity.this.getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});
		v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Handler() binds to the looper of the calling thread, which is the UI
				// thread here, so BuyNewSlotResultHandler can redraw views.
				NetworkUtil.buyMarketItem(getApplicationContext(), MarketItemType.bagslot, new BuyNewSlotResultHandler(new Handler()));
				dialog.dismiss();
				((MainTabActivity)MyCharacterActivity.this.getParent()).hidePopupBackground();
			}
		});
    }
    
    /**
     * Shows one bag item with its bonuses and offers sell and equip. Rare items get a live
     * countdown and cannot be sold. If the item lookup returns null, only the image and title
     * appear and the sell and equip buttons get no listeners.
     */
    private void showBuyOrEquipPopup(final UserSlotPart userSlotPart) {
    	final View v = LayoutInflater.from(this).inflate(R.layout.popup_bag_sellequip, null);
    	
    	((ImageView)v.findViewById(R.id.iv_item)).setImageResource(Utils.getDrawableByName(userSlotPart.contents));
    	
    	final Dialog dialog = DialogUtil.showCustomDialog(this, v);
    	((MainTabActivity)this.getParent()).showPopUpBackground();
    	((TextView)v.findViewById(R.id.tv_itemtitle)).setText(Utils.getTextByName(userSlotPart.contents + "title"));
    	((TextView)v.findViewById(R.id.tv_itemtitle)).requestFocus();
    	
    	// Created for every popup but only scheduled for rare items that have a matching entry;
    	// Timer.cancel may be called again without effect, so each exit path cancels it.
    	final Timer rareTimer = new Timer();
    	
    	v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity)MyCharacterActivity.this.getParent()).hidePopupBackground();
				try {
					rareTimer.cancel();
				} catch(Exception e) {}
			}
		});
    	dialog.setCancelable(false);
    	MarketItemVO itemVO = ItemProvider.getItemById(getApplicationContext(), userSlotPart.contents);
    	if(itemVO != null) {
	    	View btnSell = v.findViewById(R.id.btn_sell);
	    	View btnEquip = v.findViewById(R.id.btn_equip);
	    	if(itemVO.isRare) {
	    		View rareCharac = ((ViewStub)v.findViewById(R.id.bag_rare_charac)).inflate();
	    		((TextView)rareCharac.findViewById(R.id.tv_info)).setText("+" + (itemVO.deltaArmor > 1000 ? (itemVO.deltaArmor-1000)+"%" : itemVO.deltaArmor));
	    		RareItem rareItemTmp = null;
	    		// Takes the first rare item whose assetId matches the slot contents; with no
	    		// match, there is no countdown, no info override and the equip button keeps its
	    		// default state.
	    		for(RareItem r : mUserStatus.rareItems) {
	    			if(r.assetId.equals(userSlotPart.contents)) {
	    				rareItemTmp = r;
	    				break;
	    			}
	    		}
	    		if(rareItemTmp != null) {
	    			final RareItem rareItem = rareItemTmp;
	    			final TextView tvTimeLeft = ((TextView)rareCharac.findViewById(R.id.tv_timeleft));
	    			((TextView)rareCharac.findViewById(R.id.tv_info)).setText(Utils.crText(rareItem.text));
	    	    	// Ticks every 1000 ms starting at once. Timer runs on a background thread, so
	    	    	// the text update is posted to the UI thread.
	    	    	rareTimer.scheduleAtFixedRate(new TimerTask() {
	        		
						@Override
						public void run() {
				        	runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Remaining time is endTime minus mUserStatus.time; once it
									// reaches zero or below, the timer cancels itself and the last
									// shown text stays.
									long timeLeft =  rareItem.endTime - mUserStatus.time;
									
									if(timeLeft > 0) {					
										tvTimeLeft.setText(Utils.formatTime(getApplicationContext(), (int)timeLeft));
									} else {
										rareTimer.cancel();
									}
								}
							});
						}
	    		}, 0, 1000);
	    			// Equip is disabled when the slot contents id starts with "r", and this is
	    			// only set when a matching rare entry was found.
	    			btnEquip.setEnabled(!userSlotPart.contents.startsWith("r"));
	    		}
	    		// No sell listener is attached in the rare branch, and the button is disabled as
	    		// well.
	    		btnSell.setEnabled(false);
	    	} else {
	    		View defaultCharac = ((ViewStub)v.findViewById(R.id.bag_default_charac)).inflate();
	    		((TextView)defaultCharac.findViewById(R.id.tv_armor)).setText("+" + (itemVO.deltaArmor > 1000 ? (itemVO.deltaArmor-1000)+"%" : itemVO.deltaArmor));
	    		((TextView)defaultCharac.findViewById(R.id.tv_life)).setText("+" + (itemVO.deltaLife > 1000 ? (itemVO.deltaLife-1000)+"%" : itemVO.deltaLife));
	    		((TextView)defaultCharac.findViewById(R.id.tv_agility)).setText("+" + (itemVO.deltaAgility > 1000 ? (itemVO.deltaAgility-1000)+"%" : itemVO.deltaAgility));
	    		((TextView)defaultCharac.findViewById(R.id.tv_strength)).setText("+" + (itemVO.deltaStrength > 1000 ? (itemVO.deltaStrength-1000)+"%" : itemVO.deltaStrength)); 		
	    		btnSell.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View view) {
	    				// Cancelling here is harmless for non-rare items, whose timer was never
	    				// scheduled.
	    				rareTimer.cancel();
	    				showConfirmSell(dialog, v, userSlotPart);
	    			}
				});
	    	}
	    	btnEquip.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			rareTimer.cancel();
	    			// The equip request goes out and the popup closes at once; the redraw happens
	    			// later in UseAssetResultHandler.
	    			NetworkUtil.useAsset(getApplicationContext(), userSlotPart.contents, new UseAssetResultHandler(new Handler()));
	    			dialog.dismiss();
	    			((MainTabActivity)MyCharacterActivity.this.getParent()).hidePopupBackground();
	    		}
	    	});
    	}
    	
    }
    
    /**
     * Opens a yes/no dialog on top of the item popup. It is only reached from the sell button,
     * which exists only when the item lookup succeeded, so itemVO is looked up again here with the
     * same id.
     */
    private void showConfirmSell(final Dialog parentDialog, final View parentView, final UserSlotPart userSlotPart) {
    	final View v = LayoutInflater.from(this).inflate(R.layout.popup_yes_no, null);
    	
    	MarketItemVO itemVO = ItemProvider.getItemById(getApplicationContext(), userSlotPart.contents);
    	// Money price wins when positive, otherwise the elixir price is used, and the message
    	// string is chosen to match.
    	float cost = itemVO.costMoney > 0 ? itemVO.costMoney : itemVO.costElixirs; 

    	// Truncated toward zero: with a rate of 0.5, costMoney 0 and costElixirs 25 give 12.5,
    	// which becomes 12.
    	int sellingPrice = (int)(cost * Constants.ITEM_SELL_RATE);
    	((TextView)v.findViewById(R.id.text)).setText(getString(itemVO.costMoney>0?R.string.mycharacter_bag_sellcost : R.string.mycharacter_bag_sellcost_elx, sellingPrice));
    	final Dialog dialog = DialogUtil.showCustomDialog(this, v);
    	dialog.setCancelable(false);
    	// "No" closes only this confirmation and leaves the item popup open.
    	v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "Yes" sends the sale, then closes both dialogs and hides the background;
				// SellAssetResultHandler redraws when the reply arrives.
				NetworkUtil.sellAsset(getApplicationContext(), userSlotPart.contents, new SellAssetResultHandler(new Handler()));
				parentDialog.dismiss();
				dialog.dismiss();
				((MainTabActivity) MyCharacterActivity.this.getParent()).hidePopupBackground();
			}
		});
    	
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume; the character view's timer is stopped too, while
		// the activity is not visible.
		unregisterReceiver(refreshCharactersValueReceiver);
		if (myCharacter != null) {
			myCharacter.clearTimer();
		}
	}

	/**
	 * Builds a new CharacterView from the current appearance and equipment and replaces any
	 * previous one. The pet id "a105" also shows and starts an extra animated image; any other pet
	 * hides that image and drops its drawable.
	 */
	private void affectCharacter() {
		myCharacter = new CharacterView(this, 
				this.mUserStatus.character, this.mUserStatus.is_girl, this.mUserStatus.humanKind, this.mUserStatus.hair, this.mUserStatus.hair_color, this.mUserStatus.skin, this.mUserStatus.eyes, 
				this.mUserStatus.shoes_asset_id, this.mUserStatus.pants_asset_id, this.mUserStatus.top_asset_id, this.mUserStatus.weapon1_asset_id, this.mUserStatus.weapon2_asset_id,
				this.mUserStatus.base_asset_id, this.mUserStatus.shield_asset_id, this.mUserStatus.helmet_asset_id,
				true, this.mUserStatus.pet_id, this.mUserStatus.rareItems);
		this.myCharacArea.removeAllViews();
		this.myCharacArea.addView(myCharacter);
		if("a105".equals(this.mUserStatus.pet_id)) {
			ivPhenix.setVisibility(View.VISIBLE);
			ivPhenix.setImageResource(R.drawable.a105_anim1);
			((AnimationDrawable)ivPhenix.getDrawable()).start();
		} else {
			ivPhenix.setVisibility(View.INVISIBLE);
			ivPhenix.setImageDrawable(null);
		}
	
	}
	
	/**
	 * Fills life and armor as "current/max" and shows the time until they are full only when below
	 * max. Bar levels use the Drawable range 0 to 10000: life 30 of 120 is 25%, giving level 2500.
	 * Values over max are capped at 100%.
	 */
	private void refreshCharacterState() {
		tvLife.setText(this.mUserStatus.life+"/"+this.mUserStatus.computedLifeMax);
		if(this.mUserStatus.life < this.mUserStatus.computedLifeMax) {
			tvLifeRemaining.setText(getString(R.string.mycharacter_life_remaining, Utils.formatTime(getApplicationContext(),this.mUserStatus.life_remaining_seconds)));
			tvLifeRemaining.setVisibility(View.VISIBLE);
		} else {
			tvLifeRemaining.setVisibility(View.INVISIBLE);
		}
		int percentLife = (int)Math.min(100f, ((float)this.mUserStatus.life/this.mUserStatus.computedLifeMax)*100);
		ivLife.getDrawable().setLevel(percentLife*100);
		
		tvArmor.setText(this.mUserStatus.armor+"/"+this.mUserStatus.computedArmorMax);
		if(this.mUserStatus.armor < this.mUserStatus.computedArmorMax) {
			tvArmorRemaining.setText(getString(R.string.mycharacter_armor_remaining, Utils.formatTime(getApplicationContext(),this.mUserStatus.armor_remaining_seconds)));
			tvArmorRemaining.setVisibility(View.VISIBLE);
		} else {
			tvArmorRemaining.setVisibility(View.INVISIBLE);
		}
		int percentArmor = (int)Math.min(100f, ((float)this.mUserStatus.armor/this.mUserStatus.computedArmorMax)*100);
		ivArmor.getDrawable().setLevel(percentArmor*100);
		
		tvAgility.setText(this.mUserStatus.computedAgility+"");
		tvStrength.setText(this.mUserStatus.computedStrength+"");		
	}

	private void refreshSkillPoints() {
		// GONE removes the skill point row entirely when no points are left; the plural string is
		// chosen by the point count.
		llSkillPoints.setVisibility(this.mUserStatus.skill_points > 0 ? View.VISIBLE : View.GONE);
		tvSkillPoints.setText(this.getResources().getQuantityString(R.plurals.mycharacter_skillpoints, this.mUserStatus.skill_points, this.mUserStatus.skill_points));		
	}
	
	private void refreshStats() {
		tvStatsBattleWon.setText(this.mUserStatus.stat_battles_won+"");
		tvStatsBattleLost.setText(this.mUserStatus.stat_battles_lost+"");
		tvStatsBattleWarWon.setText(this.mUserStatus.stat_wars_won+"");
		tvStatsActiveDays.setText(this.mUserStatus.stat_days_played+"");
		tvStatsTaskDone.setText(this.mUserStatus.stat_tasks_done+"");
		tvStatsGuildSize.setText(this.mUserStatus.stat_guild_size+"");
	}
	
    @Override
	public void onClick(View v) {		
		// Ids with no case are ignored; most cases hand navigation to the parent tab activity.
		switch (v.getId()) {
		case R.id.ib_help:
			showHelp();
			break;

		case R.id.ib_battle:
			((MainTabActivity) getParent()).goToBattle();
			break;
			
		case R.id.ib_tournament:
			((MainTabActivity) getParent()).goToTournament();
			break;

		case R.id.ib_mailbox:
			((MainTabActivity) getParent()).goToMail();
			break;

		case R.id.ib_tavern:
			((MainTabActivity) getParent()).goToTavern();
			break;

		case R.id.ll_skillpoints:
			affectSkillPoints(mUserStatus.skill_points);
			break;

		case R.id.ib_legends:
			((MainTabActivity) getParent()).goToLeaderboard();
			break;

		case R.id.ib_blacksmith:
			((MainTabActivity) getParent()).goToForge();
			break;

		case R.id.ib_lotery:
			((MainTabActivity) getParent()).goToSlotMachine();
			break;

		case R.id.ib_gift:
			((MainTabActivity) getParent()).goToGift();
			break;
		case R.id.ib_elixir:
			((MainTabActivity) getParent()).goToMarket(true);
			break;
		case R.id.ib_forum:
			showForum();
			break;
		case R.id.btn_settings:
			((MainTabActivity) getParent()).goToSettings();
			break;
		case R.id.btn_achievements:
			showAchievements();
			break;
		}
		
	}
    
    private void showHelp() {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		((MainTabActivity) getParent()).killOnPause = false;
		startActivityForResult(helpIntent, REQUEST_HELP);
		mUserStatus.lastTimeSaved = System.currentTimeMillis();
	}
    
    private void showForum() {
		Intent forumIntent = new Intent(this, ForumActivity.class);
		((MainTabActivity) getParent()).killOnPause = false;
		// Same sequence as showHelp, under its own request code.
		startActivityForResult(forumIntent, REQUEST_FORUM);
		mUserStatus.lastTimeSaved = System.currentTimeMillis();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_HELP || requestCode == REQUEST_FORUM) {
			((MainTabActivity) getParent()).killOnPause = true;
			// Any result other than RESULT_OK, including the RESULT_CANCELED a child returns by
			// default on back, finishes this activity.
			if (resultCode != RESULT_OK) {
				finish();
			}
		}
	}
	
	private void showAchievements() {
		((MainTabActivity)getParent()).goToAchievements(mUserStatus.achievements);
	}
	
	private void affectSkillPoints(int numPoints) {
    	// The numPoints value and the parent are passed to UpdateSkillsManager; the outcome comes
    	// back through SkillPointResultHandler on the UI thread's Handler.
    	UpdateSkillsManager.affectSkillPoints(this, (MainTabActivity)getParent(), (numPoints), 
    			new SkillPointResultHandler(new Handler()));
	}
	
	class SkillPointResultHandler extends ResultHandler<ChangeSkillResponse> {
		public SkillPointResultHandler(Handler handler) {
			super(handler);
		}
		@Override
		public void onResponse(ChangeSkillResponse response) {
			super.onResponse(response);
			// Only response code 0 is applied: the status is copied, its stats are recalculated,
			// and then just the skill points and life and armor are redrawn. Any other code leaves
			// the status unchanged.
			if(response.code == 0) {
				Utils.copy(response.userStatus, mUserStatus);
				mUserStatus.calcAndFixUserStats(getApplicationContext());
				refreshSkillPoints();
				refreshCharacterState();
			}
		}
	}
	
	// clicked on a slot
	class BagListener implements BagAdapter.IBagListener {
		
		@Override
		public void onBuyNewSlot() {
			showBuyNewSlotPopup();
		}
		
		@Override
		public void onItemSellOrEquip(UserSlotPart userSlotPart) {
			showBuyOrEquipPopup(userSlotPart);
		}
	}
	
	class BuyNewSlotResultHandler extends ResultHandler<BuyMarketItemResponse> {
		public BuyNewSlotResultHandler(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onResponse(BuyMarketItemResponse response) {
			super.onResponse(response);
			// A failing copy is swallowed and the redraw goes ahead with whatever the status then
			// holds. Unlike the sell and equip handlers, this one does not call
			// calcAndFixUserStats before redrawing.
			try {
				Utils.copy(response.userStatus, mUserStatus);
			} catch(Exception e) {}
			affectCharacter();
			fillBag();
		}
		
	}
	
	class SellAssetResultHandler extends ResultHandler<SellAssetResponse> {
		public SellAssetResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(SellAssetResponse response) {
			super.onResponse(response);
			try {
				Utils.copy(response.userStatus, mUserStatus);
			} catch(Exception e) {}
			// Stats are recalculated after the copy so the redrawn character and bag use the
			// derived values.
			mUserStatus.calcAndFixUserStats(getApplicationContext());
			affectCharacter();
			fillBag();
		}
		
	}	
	
	class UseAssetResultHandler extends ResultHandler<UseAssetResponse> {
		public UseAssetResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(UseAssetResponse response) {
			super.onResponse(response);
			try {
				Utils.copy(response.userStatus, mUserStatus);
			} catch(Exception e) {}
			// Same sequence as the sell handler: copy, recalculate, then rebuild the character
			// view and the bag.
			mUserStatus.calcAndFixUserStats(getApplicationContext());
			affectCharacter();
			fillBag();
		}
		
	}	
	
    /**
     * Redraws only life, armor, agility and strength; the bag, stats and skill points are left as
     * they are.
     */
    class RefreshCharactersValueReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshCharacterState();
		}
    }
}
