/*
 * Shows the player's settings screen: local music and sound switches, server-side notification
 * switches, a restore-password field with a strength meter, and an account reset. onResume pulls
 * the shared UserStatus from the parent MainTabActivity and fills the toggles while isInitializing
 * is set, so those programmatic changes are not treated as user input. onCheckedChanged then saves
 * sound flags to the "prefs" SharedPreferences, or sends all seven notification flags to the
 * server and copies the returned status back into the shared object. onClick handles a reset
 * guarded by two confirmations, and saving the typed password.
 */
package com.ixrelin.heroiclegends.views.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SetNotifsResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.DialogUtil.OnConfirmListener;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.init.SoundManager;
import com.ixrelin.heroiclegends.views.init.SplashScreen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsActivity extends TopBarActivity implements OnCheckedChangeListener, OnClickListener {

	private UserStatus mUserStatus;
	private ToggleButton tbMusic, tbSound, tbInergia, tbBravery, tbMessage, tbGift, tbWar, tbPromo, tbSoundnotif;
	private View ibReset, ibSavePwd;
	private EditText etPwd;
	private ImageView ivPwdStrength;
	/**
	 * True only while onResume calls setChecked, because setChecked fires onCheckedChanged and
	 * would otherwise rewrite prefs and send a notification request for each toggle.
	 */
	private boolean isInitializing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		tbMusic = (ToggleButton) findViewById(R.id.tb_music);
		tbSound = (ToggleButton) findViewById(R.id.tb_sound);
		tbInergia = (ToggleButton) findViewById(R.id.tb_inergia);
		tbBravery = (ToggleButton) findViewById(R.id.tb_bravery);
		tbMessage = (ToggleButton) findViewById(R.id.tb_message);
		tbGift = (ToggleButton) findViewById(R.id.tb_gift);
		tbWar = (ToggleButton) findViewById(R.id.tb_war);
		tbPromo = (ToggleButton) findViewById(R.id.tb_promo);
		tbSoundnotif = (ToggleButton) findViewById(R.id.tb_soundnotif);

		ibReset = findViewById(R.id.ib_reset);
		ibSavePwd = findViewById(R.id.ib_savepassword);
		etPwd = (EditText) findViewById(R.id.et_password);
		
		// Recomputes the strength meter after every edit, including when the field is cleared
		// after saving.
		etPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				updatePasswordLength(s.toString());
			}
		});
		
		ivPwdStrength = (ImageView) findViewById(R.id.iv_pwd_strength);

		tbMusic.setOnCheckedChangeListener(this);
		tbSound.setOnCheckedChangeListener(this);
		tbInergia.setOnCheckedChangeListener(this);
		tbBravery.setOnCheckedChangeListener(this);
		tbMessage.setOnCheckedChangeListener(this);
		tbGift.setOnCheckedChangeListener(this);
		tbWar.setOnCheckedChangeListener(this);
		tbPromo.setOnCheckedChangeListener(this);
		tbSoundnotif.setOnCheckedChangeListener(this);

		ibReset.setOnClickListener(this);
		ibSavePwd.setOnClickListener(this);
	}

	/**
	 * Sets the meter drawable's level to (length*10 + complexity)*100, where complexity is 10 for
	 * mixing letters and digits plus 20 for each of up to two characters outside letters, digits
	 * and space. For example "abc12" gives (50+10)*100 = 6000, and "a1!@" gives (40+10+40)*100 =
	 * 9000.
	 */
	private void updatePasswordLength(String text) {
		float lengthWeight=0f, complexityWeight=0f;
		
		lengthWeight += text.length()*10;
		
		if (text.matches(".*[a-zA-Z]+.*") && text.matches(".*[\\d]+.*")) {
			complexityWeight += 10f;
		}
		
		Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);
		
		if (m.find()) {
			complexityWeight += 20f; // one special character adds 20
			// find() resumes after the previous match, so this checks for a second, different
			// special character.
			if (m.find()) {
				complexityWeight += 20f; // a second special character adds another 20
			}
		}
		
		int value = (int) ((lengthWeight + complexityWeight)*100f);
		
		ivPwdStrength.getDrawable().setLevel(value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requires this activity to be hosted inside MainTabActivity; the status object is shared
		// with it, so updates made here are seen by the other tabs.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();

		// pwd_saved of 0 means no restore password is stored yet; any other value selects the
		// "saved" hint.
		etPwd.setHint(mUserStatus.pwd_saved == 0 ? R.string.settings_transfert_prompt : R.string.settings_transfert_prompt_saved);

		this.isInitializing = true;

		tbMusic.setChecked(getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("pref_music", true));
		tbSound.setChecked(getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("pref_sound", true));
		tbInergia.setChecked(mUserStatus.notif_inergia);
		tbBravery.setChecked(mUserStatus.notif_bravery);
		tbMessage.setChecked(mUserStatus.notif_messages);
		tbGift.setChecked(mUserStatus.notif_gifts);
		tbWar.setChecked(mUserStatus.notif_wars);
		tbPromo.setChecked(mUserStatus.notif_guild_events);
		tbSoundnotif.setChecked(mUserStatus.sound_notif);

		this.isInitializing = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isInitializing) {
			return;
		}
		switch (buttonView.getId()) {
			case R.id.tb_music:
				getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("pref_music", isChecked).commit();
				if (isChecked) {
					SoundManager.playTheme(getApplicationContext());
				}
				else {
					SoundManager.stopTheme(getApplicationContext());
				}
				break;
			case R.id.tb_sound:
				getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("pref_sound", isChecked).commit();
				break;
			case R.id.tb_inergia:
			case R.id.tb_bravery:
			case R.id.tb_message:
			case R.id.tb_gift:
			case R.id.tb_war:
			case R.id.tb_promo:
			case R.id.tb_soundnotif:
				// Any notification toggle sends the current state of all seven, so the server
				// always receives the full set rather than a single change.
				NetworkUtil.setNotifs(getApplicationContext(), tbInergia.isChecked(), tbBravery.isChecked(), tbMessage.isChecked(), tbGift.isChecked(),
						tbWar.isChecked(), tbPromo.isChecked(), tbSoundnotif.isChecked(), new ResultHandler<SetNotifsResponse>(new Handler()) {
							public void onResponse(com.ixrelin.heroiclegends.dto.SetNotifsResponse response) {
								super.onResponse(response);
								try {

									// Copies into the existing shared object instead of replacing
									// the reference, so the parent and the other tabs see the
									// update.
									Utils.copy(response.userStatus, mUserStatus);
								}
								catch (Exception e) {
								}
							};
						});
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_reset:

				DialogUtil.showConfirmDialog(SettingsActivity.this, getString(R.string.reset_account), new OnConfirmListener() {
					
					@Override
					public void no() { }
					
					@Override
					public void yes() {
						// The reset request is sent only after the player confirms twice.
						DialogUtil.showConfirmDialog(SettingsActivity.this, getString(R.string.reset_account_sure), new OnConfirmListener() {
							
							@Override
							public void no() { }
							
							@Override
							public void yes() {
								NetworkUtil.resetAccount(getApplicationContext(), new ResultHandler<Response>(new Handler()) {
									public void onResponse(Response response) {
										super.onResponse(response);
										// A code of 0 is treated as success; the app restarts from
										// the splash screen and the parent tab host is closed.
										if (response.code == 0) {
											// Restart app
											startActivity(new Intent(SettingsActivity.this, SplashScreen.class));
											((MainTabActivity) getParent()).finish();
										}
									};
								});
							}
						});
					}
				});
				break;
			case R.id.ib_savepassword:
				// The text is read before the field is cleared, and clearing it happens right
				// away, before the server answers.
				String password = etPwd.getText().toString();
				etPwd.setText("");
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
				NetworkUtil.saveRestorePassword(getApplicationContext(), password, new ResultHandler<Response>(new Handler()){
					public void onResponse(Response response) {
						super.onResponse(response);
						if (response.code == 0) {
							// Keeps the shared status in step with the server so that a later
							// onResume also shows the "saved" hint.
							mUserStatus.setPwd_saved(1);
							etPwd.setHint(R.string.settings_transfert_prompt_saved);
						}
					};
				});
				break;
		}
	}
}
