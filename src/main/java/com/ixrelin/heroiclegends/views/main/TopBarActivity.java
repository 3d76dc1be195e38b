/*
 * Shows the player's stats in a top bar and advances their countdowns once per second. onResume
 * binds the bar's views once and paints the values that the last onPause cached in static fields.
 * It then catches the UserStatus up on the seconds spent paused and starts a Timer whose task
 * moves every countdown and stat forward. New values reach the screen only through a
 * "refresh_topbar" broadcast: affectValues formats them, compares them with what the views show,
 * sends them when any differ, and each resumed instance's receiver copies them in. onPause undoes
 * onResume by stopping the timer, stamping lastTimeSaved and unregistering the receiver.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.TavernItemPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class TopBarActivity extends Activity 
{
	/**
	 * Resource titles shown instead of a countdown when inergia or bravery is full; loaded in
	 * onCreate.
	 */
	private String		topBarInergiaTitle;
	private String		topBarBraveryTitle;

	/**
	 * Last shown texts, copied by onPause into static fields shared by every instance, so a newly
	 * resumed instance shows them before its first refresh; only cacheInergia is tested, and null
	 * means no instance has paused yet.
	 */
	private static CharSequence cacheInergia = null;
	private static CharSequence cacheInergiaTitle = null;
	private static CharSequence cacheElixirs = null;
	private static CharSequence cacheMoney = null;
	private static CharSequence cacheCurrentLevel = null;
	private static CharSequence cacheBravery = null;
	private static CharSequence cacheBraveryTitle = null;
	private static CharSequence cacheLevelCount = null;
	/**
	 * Drawable level of the progress image, on the 0 to 10000 scale that affectValues produces.
	 */
	private static int cacheLevelProgress = 0;
	
	private UserStatus	mUserStatus;
	private TextView	tvInergia;
	private TextView	tvInergiaTitle;
	private TextView	tvElixirs;
	private TextView	tvMoneyTitle;
	private TextView	tvMoney;
	private TextView	tvCurrentLevel;
	private TextView	tvBravery;
	private TextView	tvBraveryTitle;
	private TextView	tvLevelCount;
	private ImageView	ivLevelProgress;
	private Timer	 	timer;
	private View   		ibNet;
	/**
	 * When true the receiver leaves the views untouched; onResume clears it every time.
	 */
	private boolean 	blockUpdate;
	
	/**
	 * Null until the first onResume binds the views, so lookups and listeners are set only once
	 * per instance.
	 */
	private View		topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		topBarInergiaTitle	= getString(R.string.topbar_inergiatitle);
		topBarBraveryTitle	= getString(R.string.topbar_braverytitle);
	}


	@Override
	protected void onResume() 
	{
		super.onResume();

		blockUpdate = false;
		
		// The current content view must already hold topbar_main and its children; this class sets
		// no layout of its own.
		if(topBar == null)
		{
			topBar			   			= findViewById(R.id.topbar_main);
			ibNet		   				= topBar.findViewById(R.id.ib_net);
			
			ibNet.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					DialogUtil.showFabDialog(TopBarActivity.this);
				}
			});
			
			// This activity must run under a MainTabActivity parent, as the casts of getParent
			// here and below assume.
			topBar.findViewById(R.id.rl_addelixir).setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					((MainTabActivity) getParent()).goToMarket(true);
				}
			});;
			
			tvElixirs			= (TextView) topBar.findViewById(R.id.tv_numelixirs);
			tvMoney				= (TextView) topBar.findViewById(R.id.tv_money);
			tvMoneyTitle	    = (TextView) topBar.findViewById(R.id.tv_moneytitle);
			tvInergia			= (TextView) topBar.findViewById(R.id.tv_inergia);
			tvInergiaTitle	    = (TextView) topBar.findViewById(R.id.tv_inergiatitle);
			
			tvBravery			= (TextView) topBar.findViewById(R.id.tv_bravery);
			tvBraveryTitle	    = (TextView) topBar.findViewById(R.id.tv_braverytitle);
			tvCurrentLevel	    = (TextView) topBar.findViewById(R.id.tv_currentlevel);
			tvLevelCount		= (TextView) topBar.findViewById(R.id.tv_levelcount);
			
			ivLevelProgress		= (ImageView) topBar.findViewById(R.id.iv_progress);
		}
		
		if(cacheInergia != null)
		{
			tvInergia.setText(cacheInergia);
			tvInergiaTitle.setText(cacheInergiaTitle);
			tvElixirs.setText(cacheElixirs);
			tvMoney.setText(cacheMoney);
			tvCurrentLevel.setText(cacheCurrentLevel);
			tvBravery.setText(cacheBravery);
			tvBraveryTitle.setText(cacheBraveryTitle);
			tvLevelCount.setText(cacheLevelCount);
			ivLevelProgress.getDrawable().setLevel(cacheLevelProgress);
		}
		
		mUserStatus		= ((MainTabActivity) getParent()).getUserStatus();
		
		if(mUserStatus.lastTimeSaved > 0) /* Apply the time elapsed since the last pause */
		{
			// Whole seconds since onPause stamped lastTimeSaved, truncated: 125700 ms gives 125.
			int timePassed   = (int) ((System.currentTimeMillis() - mUserStatus.lastTimeSaved) / 1000f);
						
			// Each stat gains one point per interval that ended while away, up to its maximum, and
			// its countdown goes on from there.
			mUserStatus.time			 	   += timePassed;
			mUserStatus.regenerate(timePassed);
			
			boolean refreshTavern = false;
			
			// Potion timers can drop below zero here; the per-second tick only touches parts whose
			// time is still above zero.
			for(TavernItemPart part : mUserStatus.tavernItems)
			{
				if(part.time > 0)
				{
					part.time -= timePassed;
					refreshTavern = true;
				}
			}
			
			if(refreshTavern)
			{
				Intent intent = new Intent("REFRESH_TAVERN_POTION_TIME");
		        sendBroadcast(intent);
			}
		}
		
		// The views and mUserStatus must both be set before affectValues reads them.
		affectValues();
		startCharactersStateSchedule();
		// Paired with unregisterReceiver in onPause, so the receiver is live only while this
		// instance is resumed.
		registerReceiver(refreshTopBarReceiver, new IntentFilter("refresh_topbar"));
	}
	

	/**
	 * Runs on the main thread, so this is where values computed on the timer thread are written to
	 * the views.
	 */
	private BroadcastReceiver refreshTopBarReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(!blockUpdate)
			{
				tvInergia.setText(intent.getCharSequenceExtra("REFRESH_TOPBAR_INERGIA"));
				tvInergiaTitle.setText(intent.getCharSequenceExtra("REFRESH_TOPBAR_INERGIATITLE"));
				tvElixirs.setText(intent.getCharSequenceExtra("TOPBAR_ELIXIRS"));
				tvMoney.setText(intent.getCharSequenceExtra("TOPBAR_MONEY"));
				tvCurrentLevel.setText(intent.getCharSequenceExtra("TOPBAR_CURRENTLEVEL"));
				tvBravery.setText(intent.getCharSequenceExtra("TOPBAR_BRAVERY"));
				tvBraveryTitle.setText(intent.getCharSequenceExtra("TOPBAR_BRAVERYTITLE"));
				tvLevelCount.setText(intent.getCharSequenceExtra("TOPBAR_LEVELCOUNT"));
				ivLevelProgress.getDrawable().setLevel(intent.getIntExtra("TOPBAR_LEVELPROGRESS", 0));
			}
		}
	};
	
	
	/**
	 * Formats every bar value and broadcasts the whole set when any of them differs from what the
	 * views show now.
	 */
	private void affectValues()
	{
		SpannableString inergiaValue			= new SpannableString(mUserStatus.inergia + "/" + mUserStatus.inergia_max);
		// For inergia 3 and max 10 the text is "3/10" and the span covers indices 2 to 4, drawing
		// the "10" at 80 percent size.
		inergiaValue.setSpan(new RelativeSizeSpan(0.8f), (mUserStatus.inergia + "/").length(), inergiaValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A full stat shows its title; otherwise its remaining seconds are formatted as a time.
		String inergiaTitle = (mUserStatus.inergia == mUserStatus.inergia_max) ? topBarInergiaTitle : Utils.formatTime(getApplicationContext(), mUserStatus.inergia_remaining_seconds);
		SpannableString braveryValue  			= new SpannableString(mUserStatus.bravery + "/" + mUserStatus.bravery_max);
		braveryValue.setSpan(new RelativeSizeSpan(0.8f), (mUserStatus.bravery + "/").length(), braveryValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		String braveryTitle = (mUserStatus.bravery == mUserStatus.bravery_max) ? topBarBraveryTitle : Utils.formatTime(getApplicationContext(), mUserStatus.bravery_remaining_seconds);
		// For xp 250 of 1000 this gives 25, which becomes drawable level 2500 out of 10000.
		float xpPercent                = (mUserStatus.xp * 100) / mUserStatus.xp_max;
		String moneyPrice = Utils.formatPrice(mUserStatus.money);
		
		// Each check compares with the text on screen now, so while blockUpdate keeps old text
		// showing, a broadcast goes out on every tick.
		boolean refreshInergia 			= !tvInergia.getText().toString().equals(inergiaValue.toString());
		boolean refreshInergiaTitle 	= !tvInergiaTitle.getText().toString().equals(inergiaTitle);
		boolean refreshElixirs 			= !tvElixirs.getText().toString().equals(String.valueOf(mUserStatus.elixirs));
		boolean refreshMoney 			= !tvMoney.getText().toString().equals(moneyPrice);
		boolean refreshCurLevel 		= !tvCurrentLevel.getText().toString().equals("L. " + mUserStatus.level);
		boolean refreshBravery 			= !tvBravery.getText().toString().equals(braveryValue.toString());
		boolean refreshBraveryTitle 	= !tvBraveryTitle.getText().toString().equals(braveryTitle.toString());
		boolean refreshLevelCount 		= !tvLevelCount.getText().toString().equals(mUserStatus.xp + "/" + mUserStatus.xp_max);
		boolean refreshProgress			= (ivLevelProgress.getDrawable().getLevel() != (int)(100f * xpPercent));
		
		// One differing value sends all of them, because the receiver overwrites every view from
		// the extras.
		if(refreshInergia || refreshInergiaTitle || refreshElixirs || refreshMoney || refreshCurLevel || refreshBravery || refreshBraveryTitle || refreshLevelCount || refreshProgress)
		{
			Intent intent = new Intent("refresh_topbar");
			intent.putExtra("REFRESH_TOPBAR_INERGIA", inergiaValue);
			intent.putExtra("REFRESH_TOPBAR_INERGIATITLE", inergiaTitle);
			intent.putExtra("TOPBAR_ELIXIRS", String.valueOf(mUserStatus.elixirs));
			intent.putExtra("TOPBAR_MONEY", moneyPrice);
			intent.putExtra("TOPBAR_CURRENTLEVEL", "L. " + mUserStatus.level);
			intent.putExtra("TOPBAR_BRAVERY", braveryValue);
			intent.putExtra("TOPBAR_BRAVERYTITLE", braveryTitle);
			intent.putExtra("TOPBAR_LEVELCOUNT", mUserStatus.xp + "/" + mUserStatus.xp_max);
			intent.putExtra("TOPBAR_LEVELPROGRESS", (int)(100f * xpPercent));
	        sendBroadcast(intent);
		}
	}
	
	/**
	 * Lets callers freeze the bar; the value holds until the next onResume resets it to false.
	 */
	public void blockValuesRefresh(boolean block)
	{
		blockUpdate = block;
	}
	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// A cancelled Timer cannot be scheduled again, so it is dropped here and onResume builds a
		// new one.
		timer.cancel();
		timer.purge();
		timer = null;
		
		// Read by the next onResume to work out how long the status was paused.
		mUserStatus.lastTimeSaved = System.currentTimeMillis();
		cacheInergia = tvInergia.getText();
		cacheInergiaTitle = tvInergiaTitle.getText();
		cacheElixirs = tvElixirs.getText();
		cacheMoney = tvMoney.getText();
		cacheCurrentLevel = tvCurrentLevel.getText();
		cacheBravery = tvBravery.getText();
		cacheBraveryTitle = tvBraveryTitle.getText();
		cacheLevelCount = tvLevelCount.getText();
		cacheLevelProgress = ivLevelProgress.getDrawable().getLevel();
		// Must match the registerReceiver in onResume, or Android throws on unregistering a
		// receiver that is not registered.
		unregisterReceiver(refreshTopBarReceiver);
	}
	

	private void startCharactersStateSchedule()
	{
			// A running timer is stopped first so two tasks never tick the same status at once.
			if(timer != null)
			{
				try
				{
					timer.cancel();
					timer.purge();
				}
				catch(Exception e){}
			}
			
			timer = new Timer();
			// First run one second after scheduling, then every second, on the Timer's own thread
			// rather than the main thread.
			timer.scheduleAtFixedRate(new TimerTask() 
			{
				@Override
				public void run() {
					refreshTimingValues();
				}
			}, 1000, 1000);
			
			Intent intent = new Intent("refresh_topbar");
            sendBroadcast(intent);
	}
	
	/**
	 * One second of game time: advances time, counts every countdown down, and refills stats and
	 * timers whose countdown ends, then refreshes the bar.
	 */
	public void refreshTimingValues()
	{
		mUserStatus.time += 1;
		// Countdowns floor at 0; one that reaches 0 adds a point when below its maximum and
		// restarts from its interval, so inergia_remaining_seconds 1 with interval 300 becomes 0,
		// inergia rises, and the countdown is set to 300.
		mUserStatus.inergia_remaining_seconds  = Math.max(0, mUserStatus.inergia_remaining_seconds  - 1);
		mUserStatus.bravery_remaining_seconds  = Math.max(0, mUserStatus.bravery_remaining_seconds  - 1);
		mUserStatus.life_remaining_seconds 	   = Math.max(0, mUserStatus.life_remaining_seconds 	 - 1);
		mUserStatus.armor_remaining_seconds    = Math.max(0, mUserStatus.armor_remaining_seconds 	 - 1);
		mUserStatus.mana_remaining_seconds     = Math.max(0, mUserStatus.mana_remaining_seconds 	 - 1);

		if(mUserStatus.inergia_remaining_seconds == 0)
		{
			if(mUserStatus.inergia < mUserStatus.inergia_max)
			{
				mUserStatus.inergia++;
			}
			// Sent each time the inergia countdown ends, even when inergia is already full.
			Intent intent = new Intent("refresh_inergia");
	        sendBroadcast(intent);
			mUserStatus.inergia_remaining_seconds = mUserStatus.inergia_change_interval;
		}
		
		if(mUserStatus.bravery_remaining_seconds == 0)
		{
			if(mUserStatus.bravery < mUserStatus.bravery_max)
			{
				mUserStatus.bravery++;
			}
			
			mUserStatus.bravery_remaining_seconds = mUserStatus.bravery_change_interval;
		}
		
		if(mUserStatus.life_remaining_seconds == 0)
		{
			// Life and armor are capped by the computed maximums rather than plain max fields.
			if(mUserStatus.life < mUserStatus.computedLifeMax)
			{
				mUserStatus.life++; 
			}
			
			mUserStatus.life_remaining_seconds = mUserStatus.life_change_interval;
		}
		
		if(mUserStatus.armor_remaining_seconds == 0)
		{
			if(mUserStatus.armor < mUserStatus.computedArmorMax)
			{
				mUserStatus.armor++; 
			}
			
			mUserStatus.armor_remaining_seconds = mUserStatus.armor_change_interval;
		}
		
		if(mUserStatus.mana_remaining_seconds == 0)
		{
			if(mUserStatus.mana < mUserStatus.mana_max)
			{
				mUserStatus.mana++; 
			}
			
			mUserStatus.mana_remaining_seconds = mUserStatus.mana_change_interval;
		}
		
		// The pet timer stops at zero and its broadcast is sent only while it is still counting.
		if(mUserStatus.pet_timer > 0)
		{
			mUserStatus.pet_timer--;
			Intent refreshPetIntent = new Intent("refresh_pet_timer");
	        sendBroadcast(refreshPetIntent);
		}

		boolean refreshTavern = false;
		
		for(TavernItemPart part : mUserStatus.tavernItems)
		{
			if(part.time > 0)
			{
				part.time -= 1;
				refreshTavern = true;
			}
		}
		
		if(refreshTavern)
		{
			Intent intent = new Intent("REFRESH_TAVERN_POTION_TIME");
            sendBroadcast(intent);
		}
		
        // Sent on every tick, whether or not life or armor changed.
        Intent intent = new Intent("refresh_life_armor");
		sendBroadcast(intent);
		
		// Runs last so the bar shows this tick's changes; it broadcasts only when some text
		// differs.
		affectValues();
	}
}
