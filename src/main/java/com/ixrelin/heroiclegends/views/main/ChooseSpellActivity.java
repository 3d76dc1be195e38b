/*
 * Runs the spell screen inside MainTabActivity. One list switches between the player's castable
 * spells and a market of spells to buy, and a timer redraws the mana counter every second.
 * onResume takes the user status and the current target from the parent activity. The cast and buy
 * flows each send a request, pass the returned status to Utils.copy with that same status object,
 * and refresh the visible adapter. The parent also supplies a popup background that both flows
 * show and hide around their requests or dialogs, and the close button is delegated to the
 * parent's onCloseSpell.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.BuySpellAdapter;
import com.ixrelin.heroiclegends.adapters.ChooseSpellAdapter;
import com.ixrelin.heroiclegends.dto.BuySpellResponse;
import com.ixrelin.heroiclegends.dto.DoSpellResponse;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.SpellVO;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseSpellActivity extends TimingActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private ListView lvSpell;
	private View btnSpell;
	private View btnMarket;
	private View btnClose;
	/**
	 * Taken from the parent on each resume; after a server reply it is passed to Utils.copy
	 * instead of being reassigned.
	 */
	private UserStatus mUserStatus;
	private EnemyPart mCurrentEnemyPart;
	private TextView tvMana;
	private TextView tvManaTime;
	/**
	 * Exists only between onResume and onPause; each resume creates a new Timer.
	 */
	private Timer timer;
	/**
	 * List header created on the first resume; its text switches between the cast and market
	 * explanations.
	 */
	private TextView headerText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosespell);
		lvSpell = (ListView)findViewById(R.id.lv_spell);
		btnSpell = findViewById(R.id.btn_spell);
		btnMarket = findViewById(R.id.btn_market);
		btnClose = findViewById(R.id.btn_close);
		tvMana = (TextView)findViewById(R.id.tv_manavalue);
		tvManaTime = (TextView)findViewById(R.id.tv_manatime);
		btnSpell.setOnClickListener(this);
		btnMarket.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}
	private void refreshMana() {
		// Mana above the maximum is shown capped: mana 12 with max 10 reads 10/10 and the second
		// label shows the mana string, while mana 4 reads 4/10 with mana_remaining_seconds
		// formatted as a time.
		tvMana.setText(Math.min(mUserStatus.mana_max, mUserStatus.mana) + "/" + mUserStatus.mana_max);
		tvManaTime.setText(Math.min(mUserStatus.mana_max, mUserStatus.mana) == mUserStatus.mana_max ? 
				getString(R.string.mana)
				: Utils.formatTime(getApplicationContext(), mUserStatus.mana_remaining_seconds));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// These casts require the activity to be hosted as a child of MainTabActivity; otherwise
		// they throw ClassCastException.
		mUserStatus = ((MainTabActivity)getParent()).getUserStatus();
		mCurrentEnemyPart = ((MainTabActivity)getParent()).getCurrentEnemyPart();
		// onResume runs on every return to the screen, so the null check keeps a single header
		// instead of adding another each time.
		if (headerText == null)
			headerText = Utils.addHeaderListText(this,
				getString(R.string.spel_launch_explanation,mCurrentEnemyPart.pseudo),lvSpell);
		gotoSpellList();
		 timer =	new Timer();
		// Timer tasks run on a background thread, so the redraw is posted to the UI thread; a
		// delay of 0 draws at once, then every 1000 ms.
		timer.scheduleAtFixedRate( new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								refreshMana();
							}
						});
					}
			}, 0, 1000);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops the redraws so no Runnable touches views while the screen is paused;
		// any exception here is ignored.
		try {
			timer.cancel();
			timer.purge();
			timer =null;
		} catch (Exception e) {
		}
	}
	private void gotoSpellList() {
		headerText.setText(getString(R.string.spel_launch_explanation,mCurrentEnemyPart.pseudo));
		btnSpell.setSelected(true);
		btnMarket.setSelected(false);
		// The status's special_spells is handed to ItemProvider for both the castable list and the
		// market list.
		List<SpellVO> spells = ItemProvider.getSpells(getApplicationContext(), mUserStatus.special_spells);
		ChooseSpellAdapter adapter = new ChooseSpellAdapter(this, R.layout.spell_listitem_buy, spells
				, 
				new SpellClickListener() {
					@Override
					public void onSpellLaunch(final SpellVO spellVO) {
						((MainTabActivity)getParent()).showPopUpBackground();
						// The parent's popup background is shown before the request and hidden at
						// the start of the reply, whatever the code.
						NetworkUtil.doSpell(getApplicationContext(), mCurrentEnemyPart.enemyId, spellVO.spellId, new ResultHandler<DoSpellResponse>(new Handler()) {
							@Override
							public void onResponse(DoSpellResponse response) {
								super.onResponse(response);
								((MainTabActivity)getParent()).hidePopupBackground();
								try {
									// The status is copied before the code is checked, so a
									// refused cast also updates mUserStatus. A code other than the
									// four handled ones shows no dialog, and any exception in this
									// block is swallowed.
									Utils.copy(response.userStatus, mUserStatus);
									if( response.code == 0 ) {
										DialogUtil.showSimpleDialog(ChooseSpellActivity.this, R.string.popup_spell_title, R.string.popup_spell_subtitle);
										// Because a header was added, ListView wraps the
										// ChooseSpellAdapter in a HeaderViewListAdapter, which has
										// to be unwrapped before notifyDataSetChanged can be
										// called.
										refreshMana();
										((ChooseSpellAdapter)((HeaderViewListAdapter)lvSpell.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
									} else if( response.code == DoSpellResponse.RESPONSE_DO_SPELL_CAST_ON_NON_MEMBER ) {
										DialogUtil.showErrorDialog(ChooseSpellActivity.this, R.string.spel_cast_non_member);
									} else if( response.code == DoSpellResponse.RESPONSE_DO_SPELL_MISSING_MANA ) {
										DialogUtil.showErrorDialog(ChooseSpellActivity.this, R.string.spel_missing_mana);
									} else if( response.code == DoSpellResponse.RESPONSE_DO_SPELL_MAX_SPELL ) {
										DialogUtil.showErrorDialog(ChooseSpellActivity.this, R.string.spel_max_spell);
									}
								} catch (Exception e) {
								}
							}
						});
					}
				}, mUserStatus, mCurrentEnemyPart);
		lvSpell.setAdapter(adapter);
	}
	
	private void gotoMarket() {
		headerText.setText(getString(R.string.spel_buy_explanation));
		btnSpell.setSelected(false);
		btnMarket.setSelected(true);
		List<SpellVO> spells = ItemProvider.getMarketSpells(getApplicationContext(),mUserStatus.special_spells);
		lvSpell.setAdapter(new BuySpellAdapter(this, R.layout.spell_listitem_buy, spells, 
				new SpellBuyListener() {
					@Override
					public void onSpellBought(SpellVO spellVO) {
						confirmSpellBuy(spellVO);
					}
				}, mUserStatus));
		
	}
	
	private void confirmSpellBuy(final SpellVO spellVO) {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_yes_no, null);
		((TextView)v.findViewById(R.id.text)).setText(getString(R.string.popup_confirm_buy_item));
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		((MainTabActivity)getParent()).showPopUpBackground();
		// Not cancelable, so the dialog closes only through its two buttons, and each of them
		// hides the popup background shown just above.
		dialog.setCancelable(false);
		v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainTabActivity)getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});
		v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkUtil.buySpell(getApplicationContext(),spellVO.spellId, new ResultHandler<BuySpellResponse>(new Handler()) {
					@Override
					public void onResponse(BuySpellResponse response) {
						super.onResponse(response);
						if( response != null ) {
							// Only the not-enough-elixir code gets a dialog; any other non-null
							// reply copies the returned status and refreshes the list.
							if( response.code == BuySpellResponse.RESPONSE_DO_SPELL_NOT_ENOUGH_ELIXIR ) {
								DialogUtil.showErrorDialog(ChooseSpellActivity.this, R.string.not_enough_elixirs);
							} else {
								try {
									Utils.copy(response.userStatus, mUserStatus);
									Object wrapped = ((HeaderViewListAdapter)lvSpell.getAdapter()).getWrappedAdapter();
									// The user may have switched tabs while the purchase was
									// pending: on the market tab the buy adapter is refreshed,
									// otherwise the castable list is rebuilt from the updated
									// status.
									if( wrapped instanceof BuySpellAdapter ) {
										((BuySpellAdapter)wrapped).notifyDataSetChanged();
									} else {
										gotoSpellList();
									}
								} catch (Exception e) {
								}
							}
						}
					}
				});
				// The dialog and background are removed as soon as the request starts, without
				// waiting for the reply.
				dialog.dismiss();
				((MainTabActivity)getParent()).hidePopupBackground();
			}
		});
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.btn_close:
			((MainTabActivity)getParent()).onCloseSpell();
			break;
		case R.id.btn_spell:
			gotoSpellList();
			break;
		case R.id.btn_market:
			gotoMarket();
			break;
		}
		
	}
	/**
	 * Callback given to BuySpellAdapter; the market passes each chosen spell to confirmSpellBuy.
	 */
	public static interface SpellBuyListener {
		void onSpellBought(SpellVO spellVO);
	}
	/**
	 * Callback given to ChooseSpellAdapter; the castable list uses it to send a cast request
	 * against the current target.
	 */
	public static interface SpellClickListener {
		void onSpellLaunch(SpellVO spellVO);
	}
}
