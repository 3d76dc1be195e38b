/*
 * Runs a three-reel slot machine paid for with chips from the shared UserStatus. A launch spins
 * all three reel animations and sends the stored outcome code to the server. When the reply
 * arrives, the reply's outcome is stored for the next spin and the reels stop on frames chosen
 * from the code that was sent. The reels stop one after another at 4, 5 and 6 seconds. At 6
 * seconds the chip count is refreshed and, for codes sl1 to sl6, a prize popup is shown.
 * Navigation out of the screen leaves full-screen mode and goes back to the parent tab host's
 * character or market view.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.DoSlotMachineResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.init.SoundManager;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SlotActivity extends TimingActivity implements OnClickListener {

	private UserStatus mUserStatus;
	private View ibLaunch;
	private TextView tvCoin, tvWolf, tvSword, tvBarrel, tvNumPlay;
	private AnimationDrawable anim1, anim2, anim3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slot_machine);

		anim1 = (AnimationDrawable) ((ImageView) findViewById(R.id.slot1)).getDrawable();
		anim2 = (AnimationDrawable) ((ImageView) findViewById(R.id.slot2)).getDrawable();
		anim3 = (AnimationDrawable) ((ImageView) findViewById(R.id.slot3)).getDrawable();

		tvCoin = (TextView) findViewById(R.id.tv_coin);
		tvWolf = (TextView) findViewById(R.id.tv_wolf);
		tvSword = (TextView) findViewById(R.id.tv_sword);
		tvBarrel = (TextView) findViewById(R.id.tv_barrel);
		tvNumPlay = (TextView) findViewById(R.id.tv_numplay);

		ibLaunch = findViewById(R.id.ib_launch);
		ibLaunch.setOnClickListener(this);
		findViewById(R.id.bottombar).setOnClickListener(this);
		
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The chip count drives both the label and whether launch is enabled, so a spin is
		// impossible with zero chips.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();

		tvCoin.setText(Utils.formatPrice(mUserStatus.sm_coins_gain));
		tvWolf.setText(Utils.formatPrice(mUserStatus.sm_wolves_gain));
		tvSword.setText(Utils.formatPrice(mUserStatus.sm_dags_gain));
		tvBarrel.setText(Utils.formatPrice(mUserStatus.sm_barrels_gain));
		tvNumPlay.setText(mUserStatus.chips > 0 ? ("(" + mUserStatus.chips + ")") : "");
		ibLaunch.setEnabled(mUserStatus.chips > 0);
	}

	private void startRandomAnimate() {
		anim1.selectDrawable(4);
		anim1.selectDrawable(8);
		
		anim1.start();
		anim2.start();
		anim3.start();
		ibLaunch.setEnabled(false);
		// The code sent and later shown comes from the previous reply stored in prefs, falling
		// back to the status field when no previous reply has been stored.
		final String result = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("pref_slotitem", mUserStatus.slotMachineResult);

		SoundManager.playSound(getApplicationContext(), R.raw.slots_machine);
		NetworkUtil.doSlotMachine(getApplicationContext(), result, new ResultHandler<DoSlotMachineResponse>(new Handler()){
			public void onResponse(com.ixrelin.heroiclegends.dto.DoSlotMachineResponse response) {
				super.onResponse(response);
				// Saves the reply's outcome so it becomes the code sent, and shown, on the next
				// launch.
				getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("pref_slotitem", response.userStatus.slotMachineResult).commit();
				try {
					Utils.copy(response.userStatus, mUserStatus);
					// Uses the code captured before the request, not the one in this reply.
					stopAnimationResult(result);
				}
				catch (Exception e) {
				}
			};
		});
	}
	
	/**
	 * Chooses a stop frame for each reel: sl1 to sl6 put all three reels on the same frame 0, 2,
	 * 4, 6, 8 or 10. An empty or null code means a loss, so the reels get random symbols that are
	 * never all equal.
	 */
	private void stopAnimationResult(final String result) {
		int res1 = 0, res2 = 2, res3 = 4;
		if (result == null || "".equals(result)) {
			res1 = new Random().nextInt(6);
			res2 = new Random().nextInt(6);
			res3 = new Random().nextInt(6);
			if (res1 == res2 && res1 == res3) {
				// Shifts the third reel by 1 to 4 positions modulo 5 so it can't match the others;
				// for example res1=5 gives (6..9)%5, that is 1 to 4, never 5.
				res3 = (res1 + 1 + new Random().nextInt(4)) % 5;
			}
			
			res1 *= 2; // symbol frames sit at even indices: 0, 2, 4, ...
			res2 *= 2;
			res3 *= 2;
		}
		else if ("sl1".equals(result)) {
			res1 = res2 = res3 = 0;
		} 
		else if ("sl2".equals(result)) {
			res1 = res2 = res3 = 2;
		} 
		else if ("sl3".equals(result)) {
			res1 = res2 = res3 = 4;
		}
		else if ("sl4".equals(result)) {
			res1 = res2 = res3 = 6;
		} 
		else if ("sl5".equals(result)) {
			res1 = res2 = res3 = 8;
		}
		else if ("sl6".equals(result)) {
			res1 = res2 = res3 = 10;
		}
		
		// The staggered delays stop the reels left to right; the last one stops at 6000 ms, the
		// same delay as the result timer below.
		stopSlot(res1, anim1, 4000);
		stopSlot(res2, anim2, 5000);
		stopSlot(res3, anim3, 6000);
		
		
		// show the result once the last slot has stopped
		
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Timer tasks run on a background thread, so all view updates are posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvNumPlay.setText(mUserStatus.chips > 0 ? ("(" + mUserStatus.chips + ")") : "");
						ibLaunch.setEnabled(mUserStatus.chips > 0);
						
						// For a loss only the chip count is refreshed; no popup is shown.
						if (result == null || "".equals(result)) {
							return;
						}
						showPopupWon(result);
					}
				});
				
			}
		}, 6000);
	}
	
	private void showPopupWon(final String result) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.popup_slot_won, null);
		
		((ImageView) v.findViewById(R.id.iv_won_icon)).setImageResource(getWonIcon(result));
		((ImageView) v.findViewById(R.id.iv_won_title)).setImageResource(getWonText(result));
		((TextView) v.findViewById(R.id.tv_won_amount)).setText(getWonAmount(result));
		final Dialog dialog = DialogUtil.showCustomDialog(SlotActivity.this, v);
		((MainTabActivity) getParent()).showPopUpBackground();
		
		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});
	}
	
	/**
	 * Maps a win code to the matching gain: sl1 elixirs, sl2 coins, sl3 dags, sl4 wolves, sl5
	 * barrels, sl6 runes; any other code yields null.
	 */
	private String getWonAmount(final String result) {
		return "sl1".equals(result) ?
						Utils.formatPrice(mUserStatus.sm_elixirs_gain) : 
						"sl2".equals(result) ? 
								Utils.formatPrice(mUserStatus.sm_coins_gain) :
								"sl3".equals(result) ?
									Utils.formatPrice(mUserStatus.sm_dags_gain) : 
									"sl4".equals(result) ? 
										Utils.formatPrice(mUserStatus.sm_wolves_gain) : 
										"sl5".equals(result) ?
											Utils.formatPrice(mUserStatus.sm_barrels_gain) : 
											"sl6".equals(result) ?
												Utils.formatPrice(mUserStatus.sm_runes_gain) : 
												null;
	}
	
	/**
	 * Only elixir (sl1) and rune (sl6) wins have their own image; every other code uses the money
	 * image.
	 */
	private int getWonIcon(final String result) {
		return "sl1".equals(result) ? 
				R.drawable.slots_won_elixir :
					"sl6".equals(result) ?
						R.drawable.slots_won_rune :
						R.drawable.slots_won_money;
	}
	
	private int getWonText(final String result) {
		return "sl1".equals(result) ?
				R.drawable.slots_congratulations_elixir_title :
					"sl6".equals(result) ?
							R.drawable.slots_congratulations_rune_title :
							R.drawable.slots_congratulations_money_title;
	}
	
	/**
	 * After dur ms, plays the stop sound and freezes the given reel on frame position.
	 */
	private Timer stopSlot(final int position, final AnimationDrawable animation, final int dur) {
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MediaPlayer mp = MediaPlayer.create(SlotActivity.this, R.raw.slots_machine_stop);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								// Each stop sound gets its own MediaPlayer, and it is released
								// when playback ends.
								player.release();
							}
						});
						mp.start();
						animation.stop();
						animation.selectDrawable(position);
					}
				});
				
			}
		}, dur);
		
		return t;
	}

	/**
	 * Back leaves full-screen mode and returns to the character tab, the same as the close button.
	 */
	@Override
	public void onBackPressed() {
		((MainTabActivity) getParent()).unsetFullScreen();
		((MainTabActivity) getParent()).goToCharacter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_launch:
				startRandomAnimate();
				break;
			
			// The bottom bar opens the market.
			case R.id.bottombar:
				((MainTabActivity) getParent()).unsetFullScreen();
				((MainTabActivity) getParent()).goToMarket(true);
				break;
				
			case R.id.btn_close:
				((MainTabActivity) getParent()).unsetFullScreen();
				((MainTabActivity) getParent()).goToCharacter();
		}
	}
}
