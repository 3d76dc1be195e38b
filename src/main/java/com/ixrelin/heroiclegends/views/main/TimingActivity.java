/*
 * Keeps the user status shared by the parent MainTabActivity ticking while this tab is in front.
 * Once a second a Timer advances the game clock and counts down each stat's regeneration timer.
 * When a countdown reaches zero, that stat gains one point up to its cap. Each tick ends with
 * refresh broadcasts. On pause the timer stops and the wall-clock time is stored; on resume the
 * elapsed seconds are added back and the status regenerates before the timer restarts.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixrelin.heroiclegends.dto.UserStatus;

import java.util.Timer;
import java.util.TimerTask;

public class TimingActivity extends Activity{

	/**
	 * Null while paused; a new one is made on every resume.
	 */
	private Timer timer;
	private UserStatus mUserStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUserStatus = ((MainTabActivity)getParent()).getUserStatus();
		
		//case the app was running in background
		if (mUserStatus.lastTimeSaved > 0) {
			// Milliseconds to whole seconds, truncated: 12,500 ms away gives 12.
			int secondsUnsaved = (int)((System.currentTimeMillis()-mUserStatus.lastTimeSaved)/1000f);
			mUserStatus.time += secondsUnsaved;
			// Each stat gains one point per interval that ended while away, up to its maximum, and
			// its countdown goes on from there.
			mUserStatus.regenerate(secondsUnsaved);
		}
		startCharactersStateSchedule();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancel stops future ticks, purge drops the cancelled task, and the stored timestamp lets
		// the next resume catch up.
		timer.cancel();
		timer.purge();
		timer = null;
		mUserStatus.lastTimeSaved = System.currentTimeMillis();
	}		
	
	
	/**
	 * Any earlier timer is cancelled first so only one ticks the shared status. The first tick
	 * comes after one second, and the top bar is refreshed at once.
	 */
	private void startCharactersStateSchedule(){
		if (timer != null) {
			try {
				timer.cancel();
				timer.purge();
			} catch (Exception e) {}
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				refreshTimingValues();		
			}
		}, 1000, 1000);//one every 1 s  
		Intent i = new Intent("refresh_topbar");
		sendBroadcast(i);
	}
	
	/**
	 * Runs on the Timer's thread. Countdowns stop at 0, and on 0 the stat is reloaded from its
	 * interval. For example, mana_remaining_seconds 1 with mana 4 of max 5 gives mana 5 and a
	 * fresh mana_change_interval. Life and armor are capped by their computed maxima, and only
	 * inergia sends its own refresh.
	 */
	public void refreshTimingValues(){
		mUserStatus.time ++;
		mUserStatus.inergia_remaining_seconds = Math.max(0, (mUserStatus.inergia_remaining_seconds - 1));
		mUserStatus.bravery_remaining_seconds = Math.max(0, (mUserStatus.bravery_remaining_seconds - 1));
		mUserStatus.life_remaining_seconds = Math.max(0, (mUserStatus.life_remaining_seconds - 1));
		mUserStatus.armor_remaining_seconds = Math.max(0, (mUserStatus.armor_remaining_seconds - 1));
		mUserStatus.mana_remaining_seconds = Math.max(0, (mUserStatus.mana_remaining_seconds - 1));
		if (mUserStatus.inergia_remaining_seconds == 0) {
			if (mUserStatus.inergia < mUserStatus.inergia_max)
				mUserStatus.inergia++;
			Intent i = new Intent("refresh_inergia");
			sendBroadcast(i);
			mUserStatus.inergia_remaining_seconds = mUserStatus.inergia_change_interval;
		}
		if (mUserStatus.bravery_remaining_seconds == 0) {
			if (mUserStatus.bravery < mUserStatus.bravery_max)
				mUserStatus.bravery++;
			mUserStatus.bravery_remaining_seconds = mUserStatus.bravery_change_interval;
		}
		if (mUserStatus.life_remaining_seconds == 0) {
			if (mUserStatus.life < mUserStatus.computedLifeMax)
				mUserStatus.life++;
			mUserStatus.life_remaining_seconds = mUserStatus.life_change_interval;
		}
		if (mUserStatus.armor_remaining_seconds == 0) {
			if (mUserStatus.armor < mUserStatus.computedArmorMax)
				mUserStatus.armor++;
			mUserStatus.armor_remaining_seconds = mUserStatus.armor_change_interval;
		}
		if (mUserStatus.mana_remaining_seconds == 0) {
			if (mUserStatus.mana < mUserStatus.mana_max)
				mUserStatus.mana++;
			mUserStatus.mana_remaining_seconds = mUserStatus.mana_change_interval;
		}
		
		// The pet timer stops at 0, and its refresh is broadcast only while it is counting.
		if (mUserStatus.pet_timer > 0) {
			mUserStatus.pet_timer--;
			Intent i = new Intent("refresh_pet_timer");
			sendBroadcast(i);
		}
			
		// Sent on every tick, whether or not any value changed.
		Intent i = new Intent("refresh_topbar");
		sendBroadcast(i);
		i = new Intent("refresh_life_armor");
		sendBroadcast(i);
	}	
}
