/*
 * Runs the launch screen: it drops the logo in, logs in, loads server data, then sends the player
 * to the main tabs or to account creation. Login replies set a shared progress level between 0 and
 * 10000 on the loading bar drawable. Once data is ready, animateImage runs on the handler and adds
 * 1000 every 50 ms. When the level passes 10000, doTheAnimation routes by the stored response code
 * and user status. killSoundOnFinish is cleared before each move to another screen, so onDestroy
 * stops all sound only when the player leaves without moving on.
 */
package com.ixrelin.heroiclegends.views.init;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GetUserStatusResponse;
import com.ixrelin.heroiclegends.dto.LoginResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;
import com.mobileapptracker.MobileAppTracker;

public class SplashScreen extends Activity {

    /**
     * Login steps set this to 2500, 5000 or 7500, and the animation loop adds 1000 per step.
     */
    private int mLevel = 0;

    private Drawable mProgressDrawable;

    private ImageView ivProgress;

    private TextView tvStatus;

    /**
     * Filled by GetUserStatusHandler; doTheAnimation reads it only when the response code is 0,
     * the path that loads it.
     */
    private UserStatus mCurrentUserStatus;

    private Handler mHandler = new Handler();

    /**
     * Kept from the login reply for doTheAnimation, which runs later on the handler.
     */
    private int mResponseCode;

    private String matId;

    /**
     * Set to false whenever another screen is started, so sound keeps playing into that screen.
     */
    private boolean killSoundOnFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the tracker, layout and login, so failures in those steps
        // can be reported.
        Crashlytics.start(this);
        initAppTracker();
        setContentView(R.layout.activity_splash_screen);
        ivProgress = (ImageView) findViewById(R.id.iv_loadingbar);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        // The bar's drawable is kept so its level can be changed directly as loading advances.
        mProgressDrawable = ivProgress.getDrawable();
        playAnim();
        login(false);

        NotificationManager mNotificationManager =

                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted once the game opens.
        mNotificationManager.cancelAll();

    }

    private void initAppTracker() {
        MobileAppTracker mobileAppTracker = new MobileAppTracker(getApplicationContext(), "YOUR_ADVERTISER_ID",
                "YOUR_CONVERSION_KEY");
        // Read before login is called, because login sends this id with the request.
        matId = mobileAppTracker.getMatId();

        // Track the first launch as an install, later ones as updates
        boolean appInstalled = getSharedPreferences("prefs",
                Context.MODE_PRIVATE).getBoolean("pref_app_installed", false);

        if (!appInstalled) {
            mobileAppTracker.trackInstall();
            getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("pref_app_installed", true).commit();
        } else {
            mobileAppTracker.trackUpdate();
        }
    }

    private void playAnim() {
        // Both logos slide down from 1000 pixels above their place; the second starts 500 ms later
        // and lands within 100 ms.
        TranslateAnimation animHeroic = new TranslateAnimation(0, 0, -1000, 0);
        animHeroic.setDuration(1000);
        TranslateAnimation animLegend = new TranslateAnimation(0, 0, -1000, 0);
        animLegend.setStartOffset(500);
        animLegend.setDuration(100);
        animLegend.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The glow appears only after the second logo has landed.
                findViewById(R.id.iv_logo_glow).setVisibility(View.VISIBLE);

            }
        });
        ((ImageView) findViewById(R.id.iv_logoheroic)).startAnimation(animHeroic);
        ((ImageView) findViewById(R.id.iv_logolegends)).startAnimation(animLegend);
    }

    /**
     * Example: after the user status loads the level is 7500, so the next calls set 8500 and 9500
     * and reschedule, and the third call reaches 10500 and routes the player.
     */
    private void doTheAnimation() {
        mLevel += 1000;
        mProgressDrawable.setLevel(mLevel);
        // Levels up to 10000 keep the loop going every 50 ms; only the first step beyond 10000
        // navigates.
        if (mLevel <= 10000) {
            mHandler.postDelayed(animateImage, 50);
        } else {
            // User-not-found goes to account creation. Code 0 goes to the main tabs, or to account
            // creation with EXTRA_CHANGE_PERSO set when the status shows a class change under way.
            if (mResponseCode == LoginResponse.RESPONSE_LOGIN_USER_NOT_FOUND) {
                onUserNotFound();
            } else if (mResponseCode == 0) {
                if (!mCurrentUserStatus.in_class_change) {
                    onUserStatusLoaded();
                } else {
                    Intent intent = new Intent(this, CreateAccountActivity.class);
                    intent.putExtra("EXTRA_CHANGE_PERSO", true);
                    killSoundOnFinish = false;
                    startActivity(intent);
                    finish();
                }
            }
            // Removes any pending run so the loop cannot fire again after routing.
            mHandler.removeCallbacks(animateImage);
        }
    }

    private Runnable animateImage = new Runnable() {

        @Override
        public void run() {
            // A reply that comes after the player left moves nothing on.
            if (!isFinishing()) {
                doTheAnimation();
            }
        }
    };

    /**
     * On a missing challenge it saves response.challenge under "key" and calls login again with
     * joinAppKey true. On code 0 it chains the fab network, battles and user status requests. On
     * user-not-found it starts the progress loop straight away. An error only shows a status
     * message.
     */
    private void login(boolean joinAppKey) {
        NetworkUtil.login(getApplicationContext(), matId, new ResultHandler<LoginResponse>(mHandler) {
            @Override
            public void onResponse(LoginResponse response) {
                mResponseCode = response.code;
                if (response.code == LoginResponse.RESPONSE_LOGIN_CHALLENGE_MISSING)
                {
                    mLevel = 2500;
                    getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("key", response.challenge).commit();
                    login(true);
                } else if (response.code == 0) {
                    mLevel = 5000;
                    Constants.BASE_URL = "https://" + response.info_login.server + "/mmo/";

                    tvStatus.setText(R.string.splash_wait);
                    NetworkUtil.getFabNetwork(getApplicationContext(), new ResultHandler<Boolean>(new Handler()) {
                        @Override
                        public void onResponse(Boolean response) {
                            super.onResponse(response);
                            NetworkUtil.getBattles(getApplicationContext(), new ResultHandler<Boolean>(new Handler()) {
                                @Override
                                public void onResponse(Boolean response) {
                                    super.onResponse(response);
                                    // Once battles arrive, the bar moves to 7500 before the battle
                                    // list is read and the user status is requested.
                                    mLevel = 7500;
                                    mProgressDrawable.setLevel(mLevel);
                                    ItemProvider.loadBattleList(getApplicationContext());
                                    NetworkUtil.getUserStatus(getApplicationContext(), new GetUserStatusHandler(mHandler));
                                }
                            });
                        }
                    });
                } else if (response.code == LoginResponse.RESPONSE_LOGIN_USER_NOT_FOUND) {
                    mLevel = 5000;
                    mHandler.post(animateImage);
                }
                // Applies the level the matching branch chose; for any other code the level stays
                // as it was.
                mProgressDrawable.setLevel(mLevel);
            }

            @Override
            public void onError() {
                tvStatus.setText(R.string.splash_error);
            }
        }, joinAppKey);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen, and all sound is stopped as well because the player leaves
        // the game from here.
        super.onBackPressed();
        SoundManager.stopAllSound();
    }

    /**
     * Stores the loaded status and only then starts the progress loop, so routing to the main tabs
     * waits until the status is present.
     */
    class GetUserStatusHandler extends ResultHandler<GetUserStatusResponse> {
        public GetUserStatusHandler(Handler handler) {
            super(handler);
        }

        @Override
        public void onResponse(GetUserStatusResponse response) {
            super.onResponse(response);
            mCurrentUserStatus = response.userStatus;
            mHandler.post(animateImage);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sound stops only when no next screen was started; a failure while stopping is ignored so
        // destruction carries on.
        if (killSoundOnFinish) {
            try {
                SoundManager.stopAllSound();
            } catch (Exception e) {
            }
        }
    }

    private void onUserStatusLoaded() {
        // Tags crash reports with the player's pseudo and the id returned by getCryptedIMEI.
        Crashlytics.setUserName(mCurrentUserStatus.pseudo);
        Crashlytics.setUserIdentifier(NetworkUtil.getCryptedIMEI(getApplicationContext()));
        Intent intent = new Intent(this, MainTabActivity.class);
        // The status goes to the main tabs keyed by the canonical name of the UserStatus class.
        intent.putExtra(UserStatus.class.getCanonicalName(), mCurrentUserStatus);
        killSoundOnFinish = false;
        startActivity(intent);
        finish();
    }

    private void onUserNotFound() {
        killSoundOnFinish = false;
        startActivity(new Intent(this, CreateAccountActivity.class));
        finish();
    }
}
