/*
 * Runs the game's main screen as a TabHost holding sixteen child activities. A custom bottom bar
 * of five buttons and a set of public goTo methods switch tabs by tag. It keeps the shared
 * UserStatus taken from the launching intent; server responses overwrite it in place through
 * Utils.copy. It binds BeemService to open a chatbot chat, keeps incoming chat broadcasts in three
 * capped lists, and binds the in-app billing service to start, re-check and consume purchases. It
 * also handles GCM registration, the startup popups behind one fading background tracked by
 * popupVisible, and a voice-guided tutorial that steps through several tabs.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.beem.project.beem.BeemApplication;
import com.beem.project.beem.BeemService;
import com.beem.project.beem.service.Contact;
import com.beem.project.beem.service.LoginAsyncTask;
import com.beem.project.beem.service.Message;
import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IXmppFacade;
import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.BonusDayAdapter;
import com.ixrelin.heroiclegends.dto.AchievementRewardWarnedResponse;
import com.ixrelin.heroiclegends.dto.AchievementStatusPart;
import com.ixrelin.heroiclegends.dto.BuyMarketIapResponse;
import com.ixrelin.heroiclegends.dto.BuyMarketItemResponse;
import com.ixrelin.heroiclegends.dto.DoAttackWonLostResponse;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.GiftItemResponse;
import com.ixrelin.heroiclegends.dto.GiftRetrievedResponse;
import com.ixrelin.heroiclegends.dto.LastGiftReceivedPart;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SearchEnemiesItemPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.AttackType;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.ChatUtil;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.ImageLoader;
import com.ixrelin.heroiclegends.util.PurchaseData;
import com.ixrelin.heroiclegends.util.RandomString;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.init.SoundManager;
import com.ixrelin.heroiclegends.views.widget.CharacterView;
import com.ixrelin.heroiclegends.views.widget.InterceptRelativeLayout;
import com.ixrelin.heroiclegends.vo.ChatMessageVO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click listener for the five bottom-bar buttons and both chat entry points;
 * onClick picks the action from the view id.
 */
public class MainTabActivity extends TabActivity implements OnClickListener {
    /**
     * Explicit intent for BeemService, built in the static block. LoginTask uses it to start the
     * service after a successful login and to stop it when the task is cancelled.
     */
    private static final Intent SERVICE_INTENT;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Priority of mSslReceiver's filter, set in onStart. Ordered broadcasts reach higher-priority
     * receivers first, so abortBroadcast in that receiver keeps lower-priority receivers from
     * getting the same broadcast.
     */
    private static final int RECEIVER_PRIORITY = 50;
    private static final String USERNAME = "user@xmpp.example";
    private static final String PASSWORD = "YOUR_PASSWORD";

    /**
     * Player state read from the launch intent in onCreate. Server responses copy into this same
     * object instead of replacing it, so anyone holding the reference sees the updates. onResume
     * finishes the activity when it is null.
     */
    public UserStatus mUserStatus;
    /**
     * Set by showPopUpBackground and cleared by hidePopupBackground, whichever level they are
     * called for. showNoMorePopup refuses to open while it is true, and onBackPressed checks it to
     * fade the background out.
     */
    private boolean popupVisible;
    /**
     * When true, onPause stops all sound and finishes the activity. goToAchievements and the
     * billing buy flow clear it before opening another screen, so leaving for those screens keeps
     * this activity alive. onActivityResult sets it back to true for every result.
     */
    public boolean killOnPause = true;
    /**
     * Set by goToGuild(boolean) and goToMarket(boolean) just before the tab switch. mShowChatGuild
     * is only ever set to true in this class, by goToChatGuild.
     */
    public boolean mShowQuest;
    public boolean mShowSorcerer;
    public boolean mShowChatGuild;
    /**
     * Battle id for the battle tab. goToBattle() stores -1 here, while goToBattle(int) stores the
     * given id, for example the reward battle id passed from showBattleRewardPopup.
     */
    public int mCurrentBattle = -1;
    /**
     * Sender id of a received gift, stored by sendBackGift before the gift tab opens; it is 0
     * until then.
     */
    public int mCurrentGiftContactId = 0;

    private IXmppFacade mXmppFacade;
    private IChatManager mChatManager;
    private final ServiceConnection mLoginServConn = new LoginServiceConnection();
    /**
     * Created in onStart if missing, then executed from onServiceConnected only while its status
     * is still PENDING. An AsyncTask may run once, so this check keeps a reconnect from executing
     * it a second time, which would throw IllegalStateException.
     */
    private AsyncTask<IXmppFacade, Integer, Boolean> mTask;
    /**
     * Built in initXMPP and registered in onStart; it aborts each broadcast matching its filter.
     */
    private BroadcastReceiver mSslReceiver;

    /**
     * gcm is created in registerGCM, or lazily in the background task; regid holds the cached or
     * newly issued registration id.
     */
    private GoogleCloudMessaging gcm;
    protected String regid;

    private IInAppBillingService mBillingService;
    private boolean mBinded;
    private final ServiceConnection mBillingServConn = new BillingServiceConnection();
    /**
     * Random developer payloads of buy flows started by doIAPGoogleBuying. onActivityResult sends
     * a purchase to the server only if its payload is in this list. Entries are added here but not
     * removed.
     */
    public List<String> mCurrentBillingPayloads = new ArrayList<String>();

    /**
     * These getters return the live chat buffers, not copies, so callers see messages that
     * chatReceiver adds later.
     */
    public ArrayList<ChatMessageVO> getListChatVillage() {
        return listChatVillage;
    }

    public ArrayList<ChatMessageVO> getListChatGuild() {
        return listChatGuild;
    }

    public ArrayList<ChatMessageVO> getListChatTeam() {
        return listChatTeam;
    }

    /**
     * Rolling buffers of parsed chat messages, one per channel. chatReceiver caps each of them at
     * 19 entries.
     */
    private ArrayList<ChatMessageVO> listChatVillage = new ArrayList<ChatMessageVO>();
    private ArrayList<ChatMessageVO> listChatGuild = new ArrayList<ChatMessageVO>();
    private ArrayList<ChatMessageVO> listChatTeam = new ArrayList<ChatMessageVO>();;

    /**
     * Registered in initXMPP for the chatreceive action and unregistered in onDestroy. It runs on
     * the main thread, so the lists and the preview TextView are touched from a single thread.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The body extra is parsed by ChatUtil; a null result is dropped without refreshing
            // anything.
            final String message = intent.getStringExtra("body");
            ChatMessageVO chatMessageVO = ChatUtil.parseChatMessage(message);
            if (chatMessageVO != null) {
                // Type M goes to village, C to team and G to guild. Any other type is stored
                // nowhere but still triggers the refresh and the preview. If a list holds 20 after
                // the add, index 0 is removed: the 20th village message evicts the oldest, leaving
                // 19.
                if (ChatMessageVO.ChatType.M.equals(chatMessageVO.type)) { // village
                    listChatVillage.add(chatMessageVO);
                    if (listChatVillage.size() > 19) {
                        listChatVillage.remove(0);
                    }
                }
                else if (ChatMessageVO.ChatType.C.equals(chatMessageVO.type)) { // team
                    listChatTeam.add(chatMessageVO);
                    if (listChatTeam.size() > 19) {
                        listChatTeam.remove(0);
                    }
                }
                else if (ChatMessageVO.ChatType.G.equals(chatMessageVO.type)) { // guild
                    listChatGuild.add(chatMessageVO);
                    if (listChatGuild.size() > 19) {
                        listChatGuild.remove(0);
                    }
                }

                // The refresh_chat broadcast lets open chat views redraw from the getters. The
                // preview line then shows the newest text until launchChatPreviewTimer clears it.
                Intent refreshChatIntent = new Intent("refresh_chat");
                sendBroadcast(refreshChatIntent);

                mChatPreviewText.setText(chatMessageVO.text);
                launchChatPreviewTimer();
            }
        }
    };

    /**
     * Hidden by setFullScreen, which goToSlotMachine and goToSpellList call, and shown again by
     * unsetFullScreen.
     */
    public ViewGroup bottombar;

    /**
     * Progress overlay. showGlobalWait also makes mPopupBackground visible, and hideGlobalWait
     * hides both, without animation.
     */
    private ViewGroup globalWait;
    /**
     * Two dimming layers. Level one serves ordinary popups; the boolean overloads of show and hide
     * select level two so it can stack above level one.
     */
    public ViewGroup mPopupBackground;
    public ViewGroup mPopupBackground2;
    private View worktab;
    private View attacktab;
    private View mycharactertab;
    private View markettab;
    private View guildtab;

    private View mChatArea;
    private TextView mChatPreviewText;

    /**
     * blockTouch and unblockTouch on this layout stop the screen behind a popup or a tutorial step
     * from receiving touches.
     */
    private InterceptRelativeLayout mainLayout;
    /**
     * Inflated from its ViewStub in startTuto, so it and mTutoText are null for players who skip
     * the tutorial.
     */
    private View mTutoContainer;
    private TextView mTutoText;
    /**
     * tutoTextTimer changes tutorial captions on a delay. mChatTimer clears the chat preview and
     * is replaced on each new message.
     */
    private Timer tutoTextTimer;
    private Timer mChatTimer;

    private String lastTagBeforeAchievements;
    /**
     * Tab tag saved by goToSpellList so onCloseSpell can return to the tab the spell list was
     * opened from.
     */
    private String lastTagBeforeChooseSpell;

    /**
     * Enemy handed to the spell screen by goToSpellList and read back through getCurrentEnemyPart.
     */
    private EnemyPart mCurrentEnemyPart;
    private List<AchievementStatusPart> mCurrentAchievementParts;
    /**
     * Profile dialog that is hidden, not dismissed, while an attack runs or the special-attack
     * chooser is open. The attack result's close button or the chooser's buttons show it once
     * more, then set this field to null so it is not reshown twice.
     */
    private Dialog profileAttackDialog;
    /**
     * Blocks a second attack request. It is set just before NetworkUtil.doAttack and cleared when
     * DoAttackResponse receives the answer.
     */
    protected boolean attackPending;

    protected static final int REQUEST_CODE_BILLING = 20;
    private static final int REQUEST_CODE_ACHIEVEMENTS = 10;

    /**
     * Caption delays in milliseconds. tuto_dotask1 changes to tuto_dotask2 after 8.5 s. In
     * endTuto, both tasks are scheduled at the same moment, so tuto_attack4 appears at 4.5 s and
     * tuto_attack5 at 11 s after the end clip starts.
     */
    private static final long TUTO_TASK1_DURATION = 8500;
    private static final long TUTO_ATTACK3_DURATION = 4500;
    private static final long TUTO_ATTACK4_DURATION = 11000;

    private float mCurrentIAPCostDollar;

    /**
     * Binder callbacks for BeemService, bound in onStart with this activity's login task waiting
     * to run.
     */
    private class LoginServiceConnection implements ServiceConnection {
        public LoginServiceConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the AIDL proxy, then hands it to the pending login task.
            mXmppFacade = IXmppFacade.Stub.asInterface(service);
            if (mTask.getStatus() == AsyncTask.Status.PENDING)
                mTask = mTask.execute(mXmppFacade);
            try {
                // Opens a chat with chatbot@<xmpp_domain> and stores it in the application object,
                // where postChatMessage picks it up. A failure is logged and leaves the previous
                // mCurrentChat in place.
                mChatManager = mXmppFacade.getChatManager();
                if (mChatManager != null) {
                    ((BeemApplication) getApplication()).mCurrentChat = mChatManager.createChat(new Contact("chatbot@" + mUserStatus.xmpp_domain), null);
                }
            } catch (Exception e) {
                Log.e("MainTabActivity", "chat creation failed", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the facade is dropped; mChatManager and the application's mCurrentChat keep
            // their old references.
            mXmppFacade = null;
        }
    }

    /**
     * Binder callbacks for the Play Store billing service bound in initBilling.
     */
    private class BillingServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            // Runs validatePurchases as soon as the service is bound, so purchases that were paid
            // but not yet consumed are sent to the server again at startup.
            validatePurchases();
        }
    }

    /**
     * Login task from the XMPP library; its outcome is only reported through setResult on this
     * activity.
     */
    private class LoginTask extends LoginAsyncTask {

        @Override
        protected void onPostExecute(Boolean result) {
            // A true result starts BeemService and returns RESULT_OK. A false one returns
            // RESULT_CANCELED with getErrorMessage() in the message extra.
            if ((result != null) && (result)) {
                startService(SERVICE_INTENT);
                setResult(RESULT_OK);
            } else if (!result) {
                final Intent i = new Intent();
                i.putExtra("message", getErrorMessage());
                setResult(RESULT_CANCELED, i);
            } else
                setResult(RESULT_CANCELED);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Stops BeemService so a cancelled login leaves no running service.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            stopService(SERVICE_INTENT);
        }
    }

    static {
        // Names BeemService explicitly with package com.beem.project.beem, so no implicit intent
        // resolution is involved.
        SERVICE_INTENT = new Intent();
        SERVICE_INTENT.setComponent(new ComponentName("com.beem.project.beem", BeemService.class.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pref_app_run is true while this activity lives; onDestroy writes false. commit() writes
        // synchronously before the layout is set.
        getSharedPreferences("prefs", 0).edit().putBoolean("pref_app_run", true).commit();

        setContentView(R.layout.activity_main);
        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bottombar = (ViewGroup) findViewById(R.id.bottombar);
        mainLayout = (InterceptRelativeLayout) findViewById(R.id.mainlayout);
        mPopupBackground = (ViewGroup) findViewById(R.id.popup_background);
        mPopupBackground2 = (ViewGroup) findViewById(R.id.popup_background2);
        globalWait = (ViewGroup) findViewById(R.id.pgb_globalwait);

        mChatArea = findViewById(R.id.chatarea);
        mChatPreviewText = (TextView) findViewById(R.id.tv_chatpreview);

        // Each tab is tagged with its activity's class name. onClick and every goTo method switch
        // by that tag, so a tag and its switch calls must change together.
        TabHost tabHost = getTabHost();

        Intent intentWork = new Intent().setClass(this, WorkActivity.class);
        TabSpec tabSpecWork = tabHost.newTabSpec(WorkActivity.class.getName())
                .setIndicator("work").setContent(intentWork);

        Intent intentAttack = new Intent().setClass(this, AttackActivity.class);
        TabSpec tabSpecAttack = tabHost.newTabSpec(AttackActivity.class.getName())
                .setIndicator("attack").setContent(intentAttack);

        Intent intentMyCharacter = new Intent().setClass(this, MyCharacterActivity.class);
        TabSpec tabSpecMyCharacter = tabHost.newTabSpec(MyCharacterActivity.class.getName())
                .setIndicator("character").setContent(intentMyCharacter);

        Intent intentMarket = new Intent().setClass(this, MarketActivity.class);
        TabSpec tabSpecMarket = tabHost.newTabSpec(MarketActivity.class.getName())
                .setIndicator("market").setContent(intentMarket);

        Intent intentGuild = new Intent().setClass(this, GuildActivity.class);
        TabSpec tabSpecGuild = tabHost.newTabSpec(GuildActivity.class.getName())
                .setIndicator("Guild").setContent(intentGuild);

        Intent intentForge = new Intent().setClass(this, ForgeActivity.class);
        TabSpec tabSpecForge = tabHost.newTabSpec(ForgeActivity.class.getName())
                .setIndicator("Forge").setContent(intentForge);

        Intent intentTavern = new Intent().setClass(this, TavernActivity.class);
        TabSpec tabSpecTavern = tabHost.newTabSpec(TavernActivity.class.getName())
                .setIndicator("Tavern").setContent(intentTavern);

        Intent intentSettings = new Intent().setClass(this, SettingsActivity.class);
        TabSpec tabSpecSettings = tabHost.newTabSpec(SettingsActivity.class.getName())
                .setIndicator("Settings").setContent(intentSettings);

        Intent intentTournaments = new Intent().setClass(this, TournamentActivity.class);
        TabSpec tabSpecTournaments = tabHost.newTabSpec(TournamentActivity.class.getName())
                .setIndicator("Tournaments").setContent(intentTournaments);

        Intent intentSlotMachine = new Intent().setClass(this, SlotActivity.class);
        TabSpec tabSpecSlotMachine = tabHost.newTabSpec(SlotActivity.class.getName())
                .setIndicator("Slot").setContent(intentSlotMachine);

        Intent intentSpells = new Intent().setClass(this, ChooseSpellActivity.class);
        TabSpec tabSpecSpells = tabHost.newTabSpec(ChooseSpellActivity.class.getName())
                .setIndicator("Spells").setContent(intentSpells);

        Intent intentMail = new Intent().setClass(this, MailActivity.class);
        TabSpec tabSpecMail = tabHost.newTabSpec(MailActivity.class.getName())
                .setIndicator("Mail").setContent(intentMail);

        Intent intentLeaderboard = new Intent().setClass(this, LeaderBoardActivity.class);
        TabSpec tabSpecLeaderboards = tabHost.newTabSpec(LeaderBoardActivity.class.getName())
                .setIndicator("Leaderboards").setContent(intentLeaderboard);

        Intent intentGift = new Intent().setClass(this, GiftActivity.class);
        TabSpec tabSpecGift = tabHost.newTabSpec(GiftActivity.class.getName())
                .setIndicator("Gifts").setContent(intentGift);
    
        Intent intentChat = new Intent().setClass(this, ChatActivity.class);
        TabSpec tabSpecChat = tabHost.newTabSpec(ChatActivity.class.getName())
                .setIndicator("Chats").setContent(intentChat);
        
        Intent intentBattle = new Intent().setClass(this, BattleActivity.class);
        TabSpec tabSpecBattle = tabHost.newTabSpec(BattleActivity.class.getName())
                .setIndicator("Battle").setContent(intentBattle);
    
        // Insertion order sets the tab indexes: work 0, attack 1, character 2, market 3, through
        // battle 15.
        tabHost.addTab(tabSpecWork);
        tabHost.addTab(tabSpecAttack);
        tabHost.addTab(tabSpecMyCharacter);
        tabHost.addTab(tabSpecMarket);
        tabHost.addTab(tabSpecGuild);
        tabHost.addTab(tabSpecForge);
        tabHost.addTab(tabSpecTavern);
        tabHost.addTab(tabSpecSettings);
        tabHost.addTab(tabSpecTournaments);
        tabHost.addTab(tabSpecSlotMachine);
        tabHost.addTab(tabSpecSpells);
        tabHost.addTab(tabSpecMail);
        tabHost.addTab(tabSpecLeaderboards);
        tabHost.addTab(tabSpecGift);
        tabHost.addTab(tabSpecChat);
        tabHost.addTab(tabSpecBattle);

        // Index 2 is the character tab, which matches the button highlighted below. showPopups
        // only runs its queue while this tab is current.
        tabHost.setCurrentTab(2);
        tabHost.getTabWidget().setStripEnabled(false);
        tabHost.getTabWidget().setGravity(Gravity.BOTTOM);

        // These five views stand in for the tab widget; clicks reach onClick, which switches the
        // tab and moves the highlight.
        worktab = findViewById(R.id.worktab);
        worktab.setOnClickListener(this);
        attacktab = findViewById(R.id.attacktab);
        attacktab.setOnClickListener(this);
        mycharactertab = findViewById(R.id.mycharactertab);
        mycharactertab.setOnClickListener(this);
        markettab = findViewById(R.id.markettab);
        markettab.setOnClickListener(this);
        guildtab = findViewById(R.id.guildtab);
        guildtab.setOnClickListener(this);

        // Highlights the character button and shows the chat preview area to match the starting
        // tab.
        refreshSelectedTabDrawable(mycharactertab);

        findViewById(R.id.btn_chat).setOnClickListener(this);
        mChatArea.setOnClickListener(this);
        
        // The intent must carry a UserStatus parcelable keyed by its canonical class name. The
        // stats are recalculated before any screen uses them.
        if (getIntent() != null) {
            mUserStatus = getIntent().getParcelableExtra(UserStatus.class.getCanonicalName());
            mUserStatus.calcAndFixUserStats(getApplicationContext());
            // Tutorial players start the guided sequence, which lowers the theme volume. Other
            // players get the theme music when pref_music, true by default, is on.
            if (mUserStatus.do_tuto) {
                startTuto();
            } else {
                if (getSharedPreferences("prefs", 0).getBoolean("pref_music", true)) {
                    SoundManager.playTheme(getApplicationContext());
                }
            }
            
            mUserStatus.lastTimeSaved = System.currentTimeMillis();
        }
        
        // These calls run after mUserStatus is set, because initXMPP reads num_id, xmpp_domain and
        // xmpp_pass from it.
        DialogUtil.registerMainTabActivity(this);
        initXMPP();
        initBilling();

        registerGCM();
    }

    /**
     * Continues only when Play Services is available. A cached id that is still valid for this app
     * version is reused; otherwise registration runs in the background.
     */
    private void registerGCM() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());

            if (regid.isEmpty()) {
                registerInBackground();
            }
        }
    }

    /**
     * Returns an empty string when no id is stored, or when the stored app version differs from
     * the current versionCode. This forces a new registration after an app update.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("PROPERTY_REG_ID", "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // The Integer.MIN_VALUE default makes a missing saved version count as a mismatch against
        // any ordinary versionCode.
        int registeredVersion = prefs.getInt("PROPERTY_APP_VERSION", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads this package's versionCode. NameNotFoundException for the app's own package is wrapped
     * in a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * gcm.register blocks on the network, so it runs in doInBackground. On success the id goes to
     * the backend and is then stored with the app version. On IOException nothing is stored, so
     * the next registerGCM tries again. onPostExecute ignores the returned message.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(getApplicationContext(), regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {}
        }.execute(null, null, null);
    }

    /**
     * Saves the id together with the versionCode it was issued for, which getRegistrationId
     * compares on later runs.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PROPERTY_REG_ID", regId);
        editor.putInt("PROPERTY_APP_VERSION", appVersion);
        editor.commit();
    }

    /**
     * Runs on the background thread of registerInBackground, before the id is stored locally.
     */
    private void sendRegistrationIdToBackend() {
        NetworkUtil.setPushTokenAndroid(getApplicationContext(), regid);
    }

    /**
     * Uses a private preference file named after this class's simple name, kept separate from the
     * prefs file used elsewhere in this class.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainTabActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // A recoverable error shows the Play Services resolution dialog with request code 9000;
        // any other error finishes the activity. Both cases return false, so GCM setup is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Cancels the pending preview-clearing task, if any; exceptions from cancel are ignored.
     */
    private void clearChatTimer() {
        if (mChatTimer != null) {
            try {
                mChatTimer.cancel();
            } catch (Exception e) {}
        }
    }

    /**
     * Restarts the countdown for each new message, so the preview clears CHAT_PREVIEW_DURATION
     * after the latest message rather than the first.
     */
    private void launchChatPreviewTimer() {
        clearChatTimer();

        mChatTimer = new Timer();
        mChatTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    // TimerTask runs on the Timer's own thread, so the TextView update is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mChatPreviewText.setText("");
                        }
                    });
                } catch (Exception e) {}
            }
        }, Constants.CHAT_PREVIEW_DURATION);
    }

    /**
     * Binds the billing service by action with an explicit package; BillingServiceConnection then
     * runs validatePurchases.
     */
    private void initBilling() {
        bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mBillingServConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the JID (num_id@xmpp_domain) and xmpp_pass in default shared preferences under the
     * account keys, with use_system_account false.
     */
    private void initXMPP() {
        saveCredential(mUserStatus.num_id + "@" + mUserStatus.xmpp_domain, mUserStatus.xmpp_pass);

        // Aborts each matching broadcast it receives; it is registered with priority 50 in
        // onStart.
        mSslReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent i) {
                abortBroadcast();
            }
        };

        // chatReceiver is registered here, during onCreate, and unregistered in onDestroy.
        registerReceiver(chatReceiver, new IntentFilter("com.heroiclegends.ixrelin.chatreceive"));
    }

    /**
     * Does nothing until LoginServiceConnection has created the chat. Send errors are printed and
     * dropped.
     */
    public void postChatMessage(ChatMessageVO.ChatType chatType, String text) {
        if (((BeemApplication) this.getApplication()).mCurrentChat != null) {
            try {
                Message msgToSend = new Message("chatbot@" + mUserStatus.xmpp_domain, 200);
                // The channel travels as a bracketed prefix: type G and text hi give the body
                // [G]hi.
                msgToSend.setBody("[" + chatType.toString() + "]" + text);
                ((BeemApplication) this.getApplication()).mCurrentChat.sendMessage(msgToSend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the credentials with commit(), so they are on disk before onStart binds the service.
     */
    private void saveCredential(String jid, String pass) {
        final SharedPreferences.Editor edit = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("account_username", jid);
        edit.putString("account_password", pass);
        edit.putBoolean("use_system_account", false);
        edit.commit();
    }

    /**
     * Recalculates stats and copies xmpp_domain into the application object on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mUserStatus == null) {
            finish();
        } else {
            // Popups are queued only outside the tutorial, so the tutorial overlay is not covered.
            if (!mUserStatus.do_tuto) {
                showPopups();
            }
        }

        mUserStatus.calcAndFixUserStats(getApplicationContext());
        ((BeemApplication) this.getApplication()).xmpp_domain = mUserStatus.xmpp_domain;
    }
    
    /**
     * Asks billing API version 3 for owned in-app items and sends each purchase, Base64-encoded
     * with its signature, to the server. Any failure, including a service that is not bound yet,
     * is caught and printed.
     */
    public void validatePurchases() {
        try {
            Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // purchaseDataList and signatureList are parallel: entry i of one belongs to entry
                // i of the other.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    final String purchaseData = purchaseDataList.get(i);
                    final PurchaseData data = new Gson().fromJson(purchaseData, PurchaseData.class);
                    try {
                        final String dataSignature = signatureList.get(i);

                        // The ResultHandler is built on this thread's Handler, and consumption
                        // happens inside its callback.
                        NetworkUtil.buyMarketIap(getApplicationContext(),
                            Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP),
                            dataSignature,
                            new ResultHandler<BuyMarketIapResponse>(new Handler()) {
                                @Override
                                public void onResponse(BuyMarketIapResponse response) {
                                    super.onResponse(response);
                                    // The purchase is consumed only after the server accepts it
                                    // with code 0, so a failed server call leaves it owned for the
                                    // next validation.
                                    if (response.code == 0) {
                                        try {
                                            mBillingService.consumePurchase(3,
                                                getPackageName(),
                                                data.purchaseToken);
                                                
                                            // A payload stored in prefs marks a gift purchase,
                                            // written by doIAPGoogleBuying as contactId_giftId. It
                                            // goes to manageGiftIAPDone instead of updating local
                                            // status.
                                            if (getSharedPreferences("prefs", 0).contains(data.developerPayload)) {
                                                manageGiftIAPDone(data.developerPayload);
                                            } else {
                                                // Otherwise the server's status is copied in and
                                                // recalculated. refresh_pet_timer and iap_buy_done
                                                // are broadcast before the success popup.
                                                Utils.copy(response.userStatus,
                                                        mUserStatus);
                                                mUserStatus.calcAndFixUserStats(getApplicationContext());
        
                                                sendBroadcast(new Intent(
                                                        "refresh_pet_timer"));
                                                sendBroadcast(new Intent(
                                                        "iap_buy_done"));
                                                showPurchaseOkPopup();
                                            }
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }});
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts BeemService before binding so the service keeps running apart from the binding. The
     * bind callback executes the login task.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The task survives stop/start cycles of the activity; a finished task is not recreated
        // here.
        if (mTask == null)
            mTask = new LoginTask();
        startService(new Intent(this, BeemService.class));
        bindService(new Intent(this, BeemService.class), mLoginServConn, Context.BIND_AUTO_CREATE);

        // The filter action is built from this app's package name, so only broadcasts addressed to
        // this package match.
        IntentFilter filter = new IntentFilter(
                "de.duenndns.ssl.INTERCEPT_DECISION/" + getPackageName());
        filter.setPriority(RECEIVER_PRIORITY);
        registerReceiver(mSslReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Runs only when the character tab is current. After a 1 s delay it shows at most one popup,
     * in priority order: breaking news, bonus day, received gift (gift_id not 0), first warned
     * achievement, battle reward, kicked warning. Each popup clears its trigger, locally or
     * through a server response, so a later resume moves on to the next one.
     */
    private void showPopups() {
        if (getTabHost().getCurrentTabTag().equals(MyCharacterActivity.class.getName())) {
            final Timer popupTimer = new Timer();
            popupTimer.schedule(new TimerTask() {
                public void run() {
                    // Cancelling after the one run ends the Timer's thread.
                    popupTimer.cancel();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!TextUtils.isEmpty(mUserStatus.brknews)) {
                                showBreakingNews();
                            } else if (mUserStatus.warn_bonus) {
                                showBonusDayPopup();
                            } else if (mUserStatus.lastGiftReceived.gift_id != 0) {
                                showGiftReceivedPopup(mUserStatus.lastGiftReceived);
                            } else {
                                final AchievementStatusPart achievementStatusPart = getWarnedAchievement();
                                if (achievementStatusPart != null) {
                                    showAchievementDonePopup(achievementStatusPart);
                                } else if (mUserStatus.warnBattleReward != 0) {
                                    showBattleRewardPopup(mUserStatus.warnBattleReward);
                                } else if (mUserStatus.warn_kicked) {
                                    showKickedPopup();
                                }
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Returns the first achievement whose warn string is not empty, or null when none has one,
     * including an empty list.
     */
    private AchievementStatusPart getWarnedAchievement() {
        AchievementStatusPart achievementStatusPart = null;
        for (AchievementStatusPart current : mUserStatus.achievements) {
            if (!TextUtils.isEmpty(current.warn)) {
                achievementStatusPart = current;
                break;
            }
        }
        return achievementStatusPart;
    }

    /**
     * super runs first and may finish the activity. If a popup background is up, it is faded out
     * and the wait overlay hidden.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (popupVisible) {
            hidePopupBackground();
            hideGlobalWait();
        }
    }

    /**
     * With killOnPause true, any pause stops sound and finishes the activity. Flows that open
     * another activity clear the flag first.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (killOnPause) {
            SoundManager.stopAllSound();
            finish();
        }
    }

    /**
     * pref_app_run returns to false. Each teardown group has its own try, so a failure in one
     * group does not skip the others.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getSharedPreferences("prefs", 0).edit().putBoolean("pref_app_run", false)
                .commit();
        try {
            clearChatTimer();
        } catch (Exception e) {}
        // These three steps share one try, so an exception from the first skips the two after it.
        try {
            unregisterReceiver(chatReceiver);
            stopService(new Intent(this, BeemService.class));
            unregisterReceiver(mSslReceiver);
        } catch (Exception e) {}
        try {
            if (mBillingServConn != null) {
                unbindService(mBillingServConn);
            }
        } catch (Exception e) {}
        try {
            unbindService(mLoginServConn);
        } catch (Exception e) {}
    }

    public UserStatus getUserStatus() {
        return mUserStatus;
    }

    public EnemyPart getCurrentEnemyPart() {
        return mCurrentEnemyPart;
    }

    public List<AchievementStatusPart> getCurrentListAchievementPart() {
        return mCurrentAchievementParts;
    }

    /**
     * Clears all five button highlights, then selects the given one. null leaves none selected,
     * for screens without a bar button.
     */
    private void refreshSelectedTabDrawable(final View selectedTab) {
        worktab.setSelected(false);
        attacktab.setSelected(false);
        mycharactertab.setSelected(false);
        markettab.setSelected(false);
        guildtab.setSelected(false);
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }

        // The chat preview shows for the work, attack, guild and character buttons; market or null
        // hides it.
        mChatArea.setVisibility(worktab.equals(selectedTab) ||
                attacktab.equals(selectedTab) ||
                guildtab.equals(selectedTab) ||
                mycharactertab.equals(selectedTab) ? View.VISIBLE : View.GONE);
    }

    /**
     * Both chat views open the village chat. Each tab button switches by tag and moves the
     * highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatarea:
            case R.id.btn_chat:
                goToChatVillage();
                break;

            case R.id.worktab:
                getTabHost().setCurrentTabByTag(WorkActivity.class.getName());
                refreshSelectedTabDrawable(worktab);
                break;

            case R.id.attacktab:
                getTabHost().setCurrentTabByTag(AttackActivity.class.getName());
                refreshSelectedTabDrawable(attacktab);
                break;

            case R.id.mycharactertab:
                getTabHost().setCurrentTabByTag(MyCharacterActivity.class.getName());
                refreshSelectedTabDrawable(mycharactertab);
                break;

            case R.id.markettab:
                getTabHost().setCurrentTabByTag(MarketActivity.class.getName());
                refreshSelectedTabDrawable(markettab);
                break;

            case R.id.guildtab:
                // Re-tapping guild while its tab is current sends INTENT_RESUME_GUILD, because
                // switching to the current tab changes nothing in TabHost.
                if (GuildActivity.class.getName().equals(getTabHost().getCurrentTabTag())) {
                    sendBroadcast(new Intent("INTENT_RESUME_GUILD")); // refresh guild with broadcast
                }
                getTabHost().setCurrentTabByTag(GuildActivity.class.getName());
                refreshSelectedTabDrawable(guildtab);
                break;

            default:
                break;
        }
    }

    /**
     * Hides the bottom bar for screens that need the whole height; unsetFullScreen reverses it.
     */
    public void setFullScreen() {
        bottombar.setVisibility(View.GONE);
    }

    public void unsetFullScreen() {
        bottombar.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the bar and returns to the tab recorded by goToSpellList, which must have run
     * before this.
     */
    public void onCloseSpell() {
        unsetFullScreen();
        getTabHost().setCurrentTabByTag(lastTagBeforeChooseSpell);
    }

    /**
     * Lowers the theme volume, inflates the overlay from its ViewStub (inflate works once per
     * stub) and starts with the task step.
     */
    private void startTuto() {
        SoundManager.reduceThemeSound();

        this.mTutoContainer = ((ViewStub) findViewById(R.id.stub_tuto_global)).inflate();
        mTutoText = (TextView) mTutoContainer.findViewById(R.id.tuto_text);
        tutoDoTask();
    }

    /**
     * Tutorial order: tutoDoTask, then the public onTutoTaskDone, tutoDoMarketBuying,
     * onTutoMarketDone, tutoAttackEnemies, the attack result's close, onTutoAttackDone and
     * endTuto. The public onTuto methods are the entry points from the child screens.
     */
    private void tutoDoTask() {
        getTabHost().setCurrentTabByTag(WorkActivity.class.getName());
        showPopUpTuto();
        mTutoText.setText(R.string.tuto_dotask1);

        // The caption change runs on its own timer, apart from the clip; touch stays blocked until
        // the clip finishes.
        tutoTextTimer = new Timer();
        tutoTextTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mTutoText.setText(R.string.tuto_dotask2);
                    }
                });
            }
        }, TUTO_TASK1_DURATION);

        // When the intro clip completes, touch is unblocked so the player can do the task.
        SoundManager.playSound(getApplicationContext(), R.raw.gorion_task_intro, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hidePopUpTuto();
            }
        });
    }

    private void tutoDoMarketBuying() {
        goToMarket();
        showPopUpTuto();
        mTutoText.setText(R.string.tuto_buymarket);

        SoundManager.playSound(getApplicationContext(), R.raw.gorion_market_intro, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hidePopUpTuto();
            }
        });
    }

    public void onTutoMarketDone() {
        tutoAttackEnemies();
    }

    private void tutoAttackEnemies() {
        goToAttack();
        showPopUpTuto();
        mTutoText.setText(R.string.tuto_attack1);

        SoundManager.playSound(getApplicationContext(), R.raw.gorion_attack_intro, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hidePopUpTuto();
            }
        });
    }

    /**
     * Reports the finished tutorial to the server and ignores the response. do_tuto stays true
     * until endTuto's last clip ends.
     */
    public void onTutoAttackDone() {
        showPopUpTuto();
        NetworkUtil.didTuto(getApplicationContext(), new ResultHandler<Response>(new Handler()) {
            @Override
            public void onResponse(Response response) {}
        });
        mTutoText.setText(R.string.tuto_attack2);

        SoundManager.playSound(getApplicationContext(), R.raw.gorion_attack_won, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                endTuto();
            }
        });
    }

    /**
     * Shows the closing captions while the end clip plays.
     */
    private void endTuto() {
        mTutoText.setText(R.string.tuto_attack3);
        tutoTextTimer = new Timer();
        tutoTextTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mTutoText.setText(R.string.tuto_attack4);
                    }
                });
            }
        }, TUTO_ATTACK3_DURATION);

        // Same Timer as the task above; the delay counts from scheduling, not from the previous
        // caption.
        tutoTextTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mTutoText.setText(R.string.tuto_attack5);
                    }
                });
            }
        }, TUTO_ATTACK4_DURATION);

        // After the end clip: theme music if pref_music is on, volume restored, do_tuto cleared so
        // later attack results no longer call onTutoAttackDone, then the overlay is hidden on the
        // character tab.
        SoundManager.playSound(getApplicationContext(), R.raw.gorion_end, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (getSharedPreferences("prefs", 0).getBoolean("pref_music", true)) {
                    SoundManager.playTheme(getApplicationContext());
                }

                SoundManager.restoreThemeSound();

                // Clearing the flag locally matches the didTuto call sent earlier to the server.
                mUserStatus.do_tuto = false;
                hidePopUpTuto();
                goToCharacter();
                mTutoContainer.setVisibility(View.GONE);
            }
        });
    }

    public void showPopUpTuto() {
        mainLayout.blockTouch();
        mTutoContainer.setBackgroundResource(R.color.popup_modal_color);
    }

    public void hidePopUpTuto() {
        mainLayout.unblockTouch();
        mTutoContainer.setBackgroundResource(android.R.color.transparent);
    }

    public void showPopUpBackground() {
        showPopUpBackground(false);
    }

    /**
     * Fades the chosen layer in over 300 ms; fillAfter keeps it opaque. Both levels set the single
     * popupVisible flag.
     */
    public void showPopUpBackground(boolean levelTwo) {
        final ViewGroup background = levelTwo ? this.mPopupBackground2 : this.mPopupBackground;

        background.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(true);
        background.startAnimation(fadeIn);
        mainLayout.blockTouch();
        this.popupVisible = true;
    }

    public void hidePopupBackground() {
        hidePopupBackground(false);
    }

    /**
     * Touch is unblocked and popupVisible cleared at once, while the layer stays visible through
     * the 300 ms fade.
     */
    public void hidePopupBackground(boolean levelTwo) {
        final ViewGroup background = levelTwo ? this.mPopupBackground2 : this.mPopupBackground;

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE is applied only when the fade ends, so the layer keeps its place until
                // then.
                background.setVisibility(View.INVISIBLE);
            }
        });

        fadeOut.setDuration(300);
        fadeOut.setFillBefore(true);
        fadeOut.setFillAfter(true);
        background.startAnimation(fadeOut);
        mainLayout.unblockTouch();
        this.popupVisible = false;
    }

    /**
     * Unlike showPopUpBackground, this neither animates, blocks touch nor sets popupVisible.
     */
    public void showGlobalWait() {
        globalWait.setVisibility(View.VISIBLE);
        mPopupBackground.setVisibility(View.VISIBLE);
    }

    public void hideGlobalWait() {
        globalWait.setVisibility(View.INVISIBLE);
        mPopupBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the tutorial task is done. It blocks touch, shows the race-specific line and
     * plays its clip.
     */
    public void onTutoTaskDone() {
        showPopUpTuto();
        int textResourceId = 0;
        int rawId = 0;
        // Text and clip are chosen by race; only human, skeleton and troll have cases.
        switch (mUserStatus.character) {
            case human:
                textResourceId = R.string.tuto_dotask3_human;
                rawId = R.raw.gorion_task_thats_it_human;
                break;

            case skeleton:
                textResourceId = R.string.tuto_dotask3_skeleton;
                rawId = R.raw.gorion_task_thats_it_skeleton;
                break;

            case troll:
                textResourceId = R.string.tuto_dotask3_troll;
                rawId = R.raw.gorion_task_thats_it_troll;
                break;
        }

        mTutoText.setText(textResourceId);

        // Two clips are chained: the race clip, then the money clip, whose end unblocks touch and
        // starts the market step.
        SoundManager.playSound(getApplicationContext(), rawId, new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mTutoText.setText(R.string.tuto_dotask4);
                SoundManager.playSound(getApplicationContext(), R.raw.gorion_task_money_useful, new OnCompletionListener() {
                    public void onCompletion(MediaPlayer arg0) {
                        hidePopUpTuto();
                        tutoDoMarketBuying();
                    }
                });
            }
        });
    }

    public void goToGuild() {
        goToGuild(false);
    }

    /**
     * mShowQuest is set before the tab switch, so the flag is in place when the guild tab comes
     * up.
     */
    public void goToGuild(boolean showQuest) {
        mShowQuest = showQuest;

        getTabHost().setCurrentTabByTag(GuildActivity.class.getName());
        refreshSelectedTabDrawable(guildtab);
    }

    public void goToMarket() {
        goToMarket(false);
    }

    public void goToMarket(boolean showSorcerer) {
        mShowSorcerer = showSorcerer;

        getTabHost().setCurrentTabByTag(MarketActivity.class.getName());
        refreshSelectedTabDrawable(markettab);
    }

    public void goToAttack() {
        getTabHost().setCurrentTabByTag(AttackActivity.class.getName());
        refreshSelectedTabDrawable(attacktab);
    }

    public void goToTask() {
        getTabHost().setCurrentTabByTag(WorkActivity.class.getName());
        refreshSelectedTabDrawable(worktab);
    }

    public void goToCharacter() {
        getTabHost().setCurrentTabByTag(MyCharacterActivity.class.getName());
        refreshSelectedTabDrawable(mycharactertab);
    }

    /**
     * Screens without a bar button pass null, which clears the highlight and hides the chat
     * preview.
     */
    public void goToForge() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(ForgeActivity.class.getName());
    }

    public void goToGift() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(GiftActivity.class.getName());
    }

    public void goToTavern() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(TavernActivity.class.getName());
    }

    public void goToSettings() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(SettingsActivity.class.getName());
    }

    public void goToTournament() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(TournamentActivity.class.getName());
    }

    /**
     * Also hides the bottom bar; unsetFullScreen shows it again.
     */
    public void goToSlotMachine() {
        setFullScreen();
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(SlotActivity.class.getName());
    }

    public void goToMail() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(MailActivity.class.getName());
    }

    public void goToLeaderboard() {
        refreshSelectedTabDrawable(null);
        getTabHost().setCurrentTabByTag(LeaderBoardActivity.class.getName());
    }
    
    public void goToChatVillage() {
        getTabHost().setCurrentTabByTag(ChatActivity.class.getName());
        refreshSelectedTabDrawable(null);
    }
    
    /**
     * Sets the guild flag, then opens the same chat tab as the village chat.
     */
    public void goToChatGuild() {
        mShowChatGuild = true;
        goToChatVillage();
    }
    
    /**
     * The current tag is read before the switch, so it records the tab the call came from.
     */
    public void goToSpellList(EnemyPart enemyPart) {
        setFullScreen();
        mCurrentEnemyPart = enemyPart;

        refreshSelectedTabDrawable(null);
        lastTagBeforeChooseSpell = getTabHost().getCurrentTabTag();
        getTabHost().setCurrentTabByTag(ChooseSpellActivity.class.getName());
    }

    /**
     * killOnPause is cleared so opening this screen does not finish the activity; onActivityResult
     * sets it back.
     */
    public void goToAchievements(ArrayList<AchievementStatusPart> achievementStatusParts) {
        Intent chooseIntent = new Intent (this, AchievementActivity.class);
        chooseIntent.putParcelableArrayListExtra("achievements", achievementStatusParts);
        
    	mUserStatus.lastTimeSaved = System.currentTimeMillis();
    	killOnPause = false; // don't kill activity for this one
        startActivityForResult(chooseIntent, REQUEST_CODE_ACHIEVEMENTS);
    }

    public void showAttackResultPopup(DoAttackWonLostResponse response, boolean won) {
        showAttackResultPopup(response, won, false);
    }

    /**
     * Life and armor show as losses with a minus sign. XP gets a plus only when positive: 12 gives
     * +12 XP, -3 gives -3 XP, 0 gives 0 XP. Money shows +formatted only on a win, otherwise +0.
     * The player's stats come from response.userStatus, while name and level come from
     * mUserStatus.
     */
    public void showAttackResultPopup(DoAttackWonLostResponse response, boolean won, boolean showProfilePopup) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_atkres, null);

        ((ImageView) v.findViewById(R.id.iv_atkres))
                .setImageResource(won ? R.drawable.atkres_title_won : R.drawable.atkres_title_lost);

        CharacterView myCharacter = new CharacterView(this, mUserStatus.character,
                mUserStatus.is_girl,
                mUserStatus.humanKind,
                mUserStatus.hair, mUserStatus.hair_color, mUserStatus.skin, mUserStatus.eyes,
                mUserStatus.shoes_asset_id, mUserStatus.pants_asset_id, mUserStatus.top_asset_id,
                mUserStatus.weapon1_asset_id, mUserStatus.weapon2_asset_id, mUserStatus.shield_asset_id, mUserStatus.helmet_asset_id);
        CharacterView enemyCharacter = new CharacterView(this,
                response.enemy.character, response.enemy.isGirl, response.enemy.humanKind,
                response.enemy.hair, response.enemy.hairColor, response.enemy.skin,
                response.enemy.eyes, response.enemy.shoesAssetId, response.enemy.pants_asset_id,
                response.enemy.top_asset_id,
                response.enemy.weapon1_asset_id, response.enemy.weapon2_asset_id,
                response.enemy.shield_asset_id, response.enemy.helmet_asset_id);

        ((ViewGroup) v.findViewById(R.id.mycharac)).addView(myCharacter);
        ((ViewGroup) v.findViewById(R.id.enemycharac)).addView(enemyCharacter);

        ((TextView) v.findViewById(R.id.tv_deltalife)).setText("-" + response.deltaLife);
        ((TextView) v.findViewById(R.id.tv_deltaarmor)).setText("-" + response.deltaArmor);
        ((TextView) v.findViewById(R.id.tv_deltaxp)).setText(
                (response.deltaXP > 0 ? "+" : "") + response.deltaXP + " XP");
        ((TextView) v.findViewById(R.id.tv_deltamoney)).setText("+" +
                (won ? Utils.formatPrice(response.deltaMoney) : "0"));

        ((TextView) v.findViewById(R.id.tv_myagility)).setText("" + response.userStatus.agility);
        ((TextView) v.findViewById(R.id.tv_myarmor)).setText("" + response.userStatus.armor);
        ((TextView) v.findViewById(R.id.tv_mylife)).setText("" + response.userStatus.life);
        ((TextView) v.findViewById(R.id.tv_mystrength)).setText("" + response.userStatus.strength);

        ((TextView) v.findViewById(R.id.tv_enemyagility)).setText("" + response.enemy.agility);
        ((TextView) v.findViewById(R.id.tv_enemyarmor)).setText("" + response.enemy.armor);
        ((TextView) v.findViewById(R.id.tv_enemylife)).setText("" + response.enemy.life);
        ((TextView) v.findViewById(R.id.tv_enemystrength)).setText("" + response.enemy.strength);

        ((TextView) v.findViewById(R.id.tv_name)).setText("" + mUserStatus.pseudo);
        ((TextView) v.findViewById(R.id.tv_level)).setText(getString(R.string.attack_item_level, mUserStatus.level));
        ((TextView) v.findViewById(R.id.tv_enemy_name)).setText(
                "" + response.enemy.pseudo);
        ((TextView) v.findViewById(R.id.tv_enemy_level)).setText(getString(R.string.attack_item_level, response.enemy.level));

        final ImageView ivPhenix = (ImageView) v.findViewById(R.id.iv_phenix);
        final ImageView ivPhenixEnemy = (ImageView) v.findViewById(R.id.iv_phenix_enemy);

        managePhenix(mUserStatus.pet_id, ivPhenix);
        managePhenix(response.enemy.pet_id, ivPhenixEnemy);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        showPopUpBackground();

        // Closing during the tutorial moves on to onTutoAttackDone.
        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
                if (mUserStatus.do_tuto) {
                    onTutoAttackDone();
                }
                try {
                    // When the attack came from a profile, that profile dialog is shown again once
                    // and the reference cleared.
                    if (showProfilePopup && profileAttackDialog != null) {
                        profileAttackDialog.show();
                        profileAttackDialog = null;
                    }
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Only pet id a105 shows and starts the animated drawable. Any other id, including null, hides
     * the view and drops its drawable.
     */
    private void managePhenix(String assetId, ImageView target) {
        if ("a105".equals(assetId)) {
            target.setVisibility(View.VISIBLE);
            target.setImageResource(R.drawable.a105_anim1);
            ((AnimationDrawable) target.getDrawable()).start();
        } else {
            target.setVisibility(View.INVISIBLE);
            target.setImageDrawable(null);
        }
    }

    public void showPlayerProfilePopup(final SearchEnemiesItemPart enemyPart) {
        showPlayerProfilePopup(enemyPart.toEnemyPart());
    }

    /**
     * Shows a player's profile with attack buttons.
     */
    public void showPlayerProfilePopup(final EnemyPart enemyPart) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_profile, null);

        CharacterView enemyCharacter = new CharacterView(this,
                enemyPart.character, enemyPart.isGirl, enemyPart.humanKind, enemyPart.hair, enemyPart.hairColor,
                enemyPart.skin, enemyPart.eyes,
                enemyPart.shoesAssetId, enemyPart.pants_asset_id, enemyPart.top_asset_id,
                enemyPart.weapon1_asset_id, enemyPart.weapon2_asset_id, enemyPart.base_asset_id, enemyPart.shield_asset_id, enemyPart.helmet_asset_id,
                true, enemyPart.pet_id, enemyPart.rareItems);

        ((ViewGroup) v.findViewById(R.id.charac)).addView(enemyCharacter);

        TextView tvStatus = (TextView) v.findViewById(R.id.tv_status);
        tvStatus.setText(enemyPart.online ? R.string.online : R.string.offline);
        tvStatus.setTextColor(getResources().getColor(enemyPart.online ? R.color.green : R.color.red));
        ((TextView) v.findViewById(R.id.tv_title)).setText(getString(R.string.profil, enemyPart.pseudo));
        ((TextView) v.findViewById(R.id.tv_guild)).setText(enemyPart.guild_name);
        ((ImageView) v.findViewById(R.id.iv_crown)).setImageResource(enemyPart.guild_level > 0 ? Utils.getDrawableByName("guild_minicrown_level_" + enemyPart.guild_level) : R.drawable.transparent);

        ((TextView) v.findViewById(R.id.tv_status)).setText(enemyPart.online ? R.string.online : R.string.offline);

        ((TextView) v.findViewById(R.id.tv_stat_activedays)).setText(String.valueOf(enemyPart.stat_days_played));
        ((TextView) v.findViewById(R.id.tv_stat_battlelost)).setText(String.valueOf(enemyPart.stat_battles_lost));
        ((TextView) v.findViewById(R.id.tv_stat_battlewon)).setText(String.valueOf(enemyPart.stat_battles_won));
        ((TextView) v.findViewById(R.id.tv_stat_guildsize)).setText(String.valueOf(enemyPart.stat_guild_size));
        ((TextView) v.findViewById(R.id.tv_stat_warwon)).setText(String.valueOf(enemyPart.stat_wars_won));
        ((TextView) v.findViewById(R.id.tv_stat_taskdone)).setText(String.valueOf(enemyPart.stat_tasks_done));

        v.findViewById(R.id.ib_see_achievements).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                goToAchievements(enemyPart.achievements);
            }
        });

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        // Kept so the attack flow and the special-attack chooser can show this dialog again later.
        profileAttackDialog = dialog;
        showPopUpBackground();

        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
            }
        });

        // The button is disabled when can_attack is false.
        View attack = v.findViewById(R.id.ib_attack);
        attack.setEnabled(enemyPart.can_attack);
        attack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.hide();
                hidePopupBackground();
                // hide rather than dismiss keeps the dialog for reshowing. The plain attack needs
                // 1 bravery, and no request is sent while another is pending or a refill popup was
                // opened.
                if (!attackPending && !needShowNoMoreAttack(1)) {
                    showGlobalWait();
                    attackPending = true;
                    NetworkUtil.doAttack(getApplicationContext(),
                            null,
                            enemyPart.enemyId,
                            new DoAttackResponse(new Handler()));
                }
            }
        });
        // A long press opens the special-attack chooser.
        v.findViewById(R.id.ib_attack).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                dialog.hide();
                hidePopupBackground();
                showSpecialAttackPopup(enemyPart);
                return true; // consumed, so no single click follows
            }
        });
    }

    /**
     * Offers aggress, hurt and assail, each needing more bravery than the plain attack.
     */
    private void showSpecialAttackPopup(final EnemyPart enemyPart) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_chooseaction, null);
        final Dialog dialog = DialogUtil.showCustomDialog(this, v);

        ((TextView) v.findViewById(R.id.title)).setText(getString(R.string.popup_choose_attack_title, enemyPart.pseudo));

        final View agress = v.findViewById(R.id.ib_aggress);
        final View hurt = v.findViewById(R.id.ib_hurt);
        final View assail = v.findViewById(R.id.ib_assail);

        // Thresholds 2, 3 and 5 are used both to enable each button and in the matching
        // needShowNoMoreAttack call: bravery 3 enables aggress and hurt only.
        agress.setEnabled(mUserStatus.bravery >= 2);
        hurt.setEnabled(mUserStatus.bravery >= 3);
        assail.setEnabled(mUserStatus.bravery >= 5);

        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (profileAttackDialog != null) {
                        profileAttackDialog.show();
                        profileAttackDialog = null;
                    }
                } catch (Exception e) { }
                dialog.dismiss();
            }
        });

        // Unlike the plain attack, no wait overlay is shown before the request. The profile dialog
        // is reshown whether or not an attack was sent.
        agress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!attackPending) {
                    if (!needShowNoMoreAttack(2)) {
                        attackPending = true;
                        NetworkUtil.doAttack(getApplicationContext(), AttackType.aggress, enemyPart.enemyId, new DoAttackResponse(new Handler()));
                    } else {
                        hideGlobalWait();
                    }
                }
                try {
                    if (profileAttackDialog != null) {
                        profileAttackDialog.show();
                        profileAttackDialog = null;
                    }
                } catch (Exception e) { }
                dialog.dismiss();
            }
        });

        hurt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!attackPending) {
                    if (!needShowNoMoreAttack(3)) {
                        attackPending = true;
                        NetworkUtil.doAttack(getApplicationContext(), AttackType.gash, enemyPart.enemyId, new DoAttackResponse(new Handler()));
                    } else {
                        hideGlobalWait();
                    }
                }
                // Of the three special attacks, only hurt fades the popup background here.
                hidePopupBackground();
                try {
                    if (profileAttackDialog != null) {
                        profileAttackDialog.show();
                        profileAttackDialog = null;
                    }
                } catch (Exception e) { }
                dialog.dismiss();
            }
        });

        assail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!attackPending) {
                    if (!needShowNoMoreAttack(5)) {
                        attackPending = true;
                        NetworkUtil.doAttack(getApplicationContext(), AttackType.assail, enemyPart.enemyId, new DoAttackResponse(new Handler()));
                    } else {
                        hideGlobalWait();
                    }
                }
                try {
                    if (profileAttackDialog != null) {
                        profileAttackDialog.show();
                        profileAttackDialog = null;
                    }
                } catch (Exception e) { }
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the returned status into mUserStatus and recalculates it before the result popup
     * reads it. The true flag lets that popup's close button reshow the profile dialog.
     */
    private void onAttackFromProfileWonLost(DoAttackWonLostResponse response, boolean won) {
        Utils.copy(response.userStatus, mUserStatus);
        mUserStatus.calcAndFixUserStats(getApplicationContext());
        showAttackResultPopup(response, won, true);
    }

    /**
     * Only the billing request code is handled; the extras are read from data. A canceled result
     * does nothing beyond restoring killOnPause.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == REQUEST_CODE_BILLING) {
           int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
           String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
           String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

           if (resultCode == RESULT_OK) {
               try {
                   final PurchaseData data2 = new Gson().fromJson(purchaseData, PurchaseData.class);
                   // Purchases whose payload was not issued by this activity's buy flow are
                   // ignored here; validatePurchases picks up anything left owned.
                   if (mCurrentBillingPayloads.contains(data2.developerPayload)) {
                       NetworkUtil.buyMarketIap(getApplicationContext(),
                           Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP),
                           dataSignature,
                           new ResultHandler<BuyMarketIapResponse>(new Handler()) {
                               @Override
                               public void onResponse(BuyMarketIapResponse response) {
                                   super.onResponse(response);
                                   // Same steps as in validatePurchases: consume after server code
                                   // 0, then either hand over a gift or copy status, broadcast and
                                   // confirm.
                                   if (response.code == 0) {
                                       try {
                                           mBillingService.consumePurchase(3,
                                               getPackageName(),
                                               data2.purchaseToken);

                                           if (getSharedPreferences("prefs", 0).contains(data2.developerPayload)) {
                                               manageGiftIAPDone(data2.developerPayload);
                                           } else {
                                               Utils.copy(response.userStatus,
                                                       mUserStatus);
                                               mUserStatus.calcAndFixUserStats(getApplicationContext());
           
                                               sendBroadcast(new Intent(
                                                       "refresh_pet_timer"));
                                               sendBroadcast(new Intent(
                                                       "iap_buy_done"));
                                               showPurchaseOkPopup();
                                           }
                                       } catch (Exception e) {
                                           Log.e("requestbilling", "error consuming purchases" + e.toString());
                                           e.printStackTrace();
                                       }
                                   }
                               }});
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
        }
        
        // Runs for every request code, undoing the flag cleared before the purchase or
        // achievements screen.
        killOnPause = true;
    }
    
    /**
     * Callers check that the payload key exists first; a missing or malformed value makes parseInt
     * throw.
     */
    public void manageGiftIAPDone(String developerPayload) {
        final String[] giftInfos = getSharedPreferences("prefs", 0).getString(developerPayload, "").split("_");
        final int contactId = Integer.parseInt(giftInfos[0]);
        final int giftId = Integer.parseInt(giftInfos[1]);
        NetworkUtil.giftItem(getApplicationContext(), giftId, contactId, new ResultHandler<GiftItemResponse>(new Handler()) {
            @Override
            public void onResponse(GiftItemResponse response) {
                super.onResponse(response);
                if (response.code == 0) {
                    try {
                        Utils.copy(response.userStatus,
                                mUserStatus);
                        
                        showGiftSentPopup();
                    } catch (Exception e) {
                    }
                }
                
            }});
    
        // The entry is removed as soon as the request is sent, without waiting for the response,
        // so the same payload is not handed over twice.
        getSharedPreferences("prefs", 0).edit().remove(developerPayload).commit();
    }

    /**
     * cur_bonus values 1 to 9 pick a title image; any other value leaves the id at 0.
     */
    private void showBonusDayPopup() {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_bonusday, null);
        
        int curBonusTitle = 0;
        switch (mUserStatus.cur_bonus) {
            case 1:
            case 2:
                curBonusTitle = R.drawable.bonus_title_chip;
                break;
                
            case 3:
                curBonusTitle = R.drawable.bonus_title_armor_refill;
                break;
                
            case 4:
                curBonusTitle = R.drawable.bonus_title_elixir;
                break;
    
            case 5:
                curBonusTitle = R.drawable.bonus_title_4chips;
                break;
                
            case 6:
                curBonusTitle = R.drawable.bonus_title_agility_boost;
                break;
                
            case 7:
            case 9:
                curBonusTitle = R.drawable.bonus_title_2elixirs;
                break;
                
            case 8:
                curBonusTitle = R.drawable.bonus_title_2chips;
                break;
        }
        ((ImageView) v.findViewById(R.id.iv_bonusimage)).setImageResource(curBonusTitle);

        final ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager_bonus);
        BonusDayAdapter adapter = new BonusDayAdapter(this, mUserStatus);
        pager.setAdapter(adapter);
        // Three days per page: days 1 to 3 give page 0, 4 to 6 page 1, and 7 to 9 page 2.
        pager.setCurrentItem((mUserStatus.cur_bonus - 1) / 3);

        // ViewPager clamps out-of-range indexes, so stepping past either end stays on the first or
        // last page.
        v.findViewById(R.id.ib_previous).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { pager.setCurrentItem(pager.getCurrentItem() - 1); }
        });

        v.findViewById(R.id.ib_next).setOnClickListener(new OnClickListener() {
            public void onClick(View v) { pager.setCurrentItem(pager.getCurrentItem() + 1); }
        });

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        showPopUpBackground();
        mUserStatus.warn_bonus = false;
        
        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
            }
        });
    }
    
    /**
     * Shows the breaking-news page in a WebView dialog.
     */
    private void showBreakingNews() {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_brknews, null);
        
        final View ibClose = v.findViewById(R.id.btn_close);
        // At first the close button shows only in can_zap mode; onPageFinished then shows it for
        // any non-empty mode.
        ibClose.setVisibility("can_zap".equals(mUserStatus.brknews_mode) ? View.VISIBLE : View.INVISIBLE);
    
        final WebView webView = (WebView) v.findViewById(R.id.webview);
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        
        webView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
            }
    
            // URLs containing these keywords act as in-app navigation. They are tested in order,
            // so a URL containing both attacks and tasks goes to attack. mycharacter only closes
            // the news.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean caught = false;
                if (url.contains("mycharacter")) {
                    caught = true;
                }
                else if (url.contains("attacks")) {
                    caught = true;
                    goToAttack();
                }
                else if (url.contains("tasks")) {
                    caught = true;
                    goToTask();
                }
                else if (url.contains("quests")) {
                    caught = true;
                    goToGuild(true);
                }
                else if (url.contains("marketplace")) {
                    caught = true;
                    goToMarket();
                }
                else if (url.contains("sorcerer")) {
                    caught = true;
                    goToMarket(true);
                }
                else if (url.contains("packs")) {
                    caught = true;
                    goToMarket(true);
                }
                else if (url.contains("chatvillage")) {
                    caught = true;
                    goToChatVillage();
                }
                else if (url.contains("chatguild")) {
                    caught = true;
                    goToChatGuild();
                }
                
                // A matched URL stops loading, closes the dialog and clears brknews so showPopups
                // does not repeat it. Other schemes are handed to an external app through
                // ACTION_VIEW. The method returns caught, so only matched URLs are kept out of the
                // WebView.
                if (caught) {
                    view.stopLoading();
                    dialog.dismiss();
                    mUserStatus.brknews = null;
                    hidePopupBackground();
                } else if (!url.toLowerCase().startsWith("http")
                        && !url.toLowerCase().startsWith("https")
                        && !url.toLowerCase().startsWith("file")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return caught;
            }

            // Runs the same keyword checks on loaded pages, which covers the first URL: a URL
            // passed to loadUrl does not go through shouldOverrideUrlLoading.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Shows the close button for any non-empty brknews_mode once the page has loaded.
                ibClose.setVisibility(!TextUtils.isEmpty(mUserStatus.brknews_mode) ? View.VISIBLE : View.INVISIBLE);

                boolean caught = false;
                if (url.contains("mycharacter")) {
                    caught = true;
                }
                else if (url.contains("attacks")) {
                    caught = true;
                    goToAttack();
                }
                else if (url.contains("tasks")) {
                    caught = true;
                    goToTask();
                }
                else if (url.contains("quests")) {
                    caught = true;
                    goToGuild(true);
                }
                else if (url.contains("marketplace")) {
                    caught = true;
                    goToMarket();
                }
                else if (url.contains("sorcerer")) {
                    caught = true;
                    goToMarket(true);
                }
                else if (url.contains("packs")) {
                    caught = true;
                    goToMarket(true);
                }
                else if (url.contains("chatvillage")) {
                    caught = true;
                    goToChatVillage();
                }
                else if (url.contains("chatguild")) {
                    caught = true;
                    goToChatGuild();
                }
                
                if (caught) {
                    view.stopLoading();
                    dialog.dismiss();
                    mUserStatus.brknews = null;
                    hidePopupBackground();
                }
            }
        });

        // Appends id and vendid, both set to the value from getCryptedIMEI, plus device=and. This
        // assumes brknews has no query part of its own.
        final String uDid = NetworkUtil.getCryptedIMEI(getApplicationContext());
        webView.loadUrl(mUserStatus.brknews + "?" + "id" + "=" + uDid + "&vendid=" + uDid + "&device=and");

        showPopUpBackground();
        
        ibClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUserStatus.brknews = null;
                hidePopupBackground();
            }
        });
    }
    
    /**
     * Shows a received gift and tells the server it was retrieved.
     */
    private void showGiftReceivedPopup(final LastGiftReceivedPart lastGiftReceived) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_gift_received, null);

        // Dashes become underscores so the name can serve as a resource name.
        lastGiftReceived.gift_icon = lastGiftReceived.gift_icon.replaceAll("-", "_");

        int drawableItem = Utils.getDrawableByName(lastGiftReceived.gift_icon);
        // Icons starting with key_ load from internal storage: key_a-1 becomes key_a_1, then a_1,
        // then a1, giving battlekey_a1png.png.
        if (lastGiftReceived.gift_icon.startsWith("key_")) { // battle key, image loaded from a local file
            final String baseFileName = "battlekey_" + lastGiftReceived.gift_icon.replace("key_", "").replaceAll("[^a-zA-Z0-9]", "");
            final File f = new File(getFilesDir(), baseFileName + "png.png");

            final ImageView imageView = (ImageView) v.findViewById(R.id.iv_gift);
            ImageLoader.DisplayImageSynchronous(f, imageView);
        } else {
            ((ImageView) v.findViewById(R.id.iv_gift)).setImageResource(drawableItem);
        }

        // The span colors the first occurrence of from_name, so the string resource must contain
        // the name as given.
        final String title = getString(R.string.gift_received_text, lastGiftReceived.from_name);

        final SpannableString titleSpan = new SpannableString(title);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_mat)), title.indexOf(lastGiftReceived.from_name),
                title.indexOf(lastGiftReceived.from_name) + lastGiftReceived.from_name.length(), 0);

        ((TextView) v.findViewById(R.id.title)).setText(titleSpan);

        ((TextView) v.findViewById(R.id.tv_gift)).setText(lastGiftReceived.gift_label);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);

        showPopUpBackground();
        
        // Resetting to gift_id 0 keeps showPopups from showing this gift again.
        mUserStatus.lastGiftReceived = new LastGiftReceivedPart(0);
        
        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
            }
        });
        
        v.findViewById(R.id.ib_later).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
            }
        });
        
        v.findViewById(R.id.ib_sendback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();

                sendBackGift(lastGiftReceived);
            }
        });
        
        // Sent as soon as the popup opens, whichever button is pressed later; the returned status
        // replaces the local one.
        NetworkUtil.giftRetrieved(getApplicationContext(), lastGiftReceived.gift_id, new ResultHandler<GiftRetrievedResponse>(new Handler()) {
            public void onResponse(GiftRetrievedResponse response) {
                try {
                    Utils.copy(response.userStatus, mUserStatus);
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Shows an unlocked achievement and its reward.
     */
    private void showAchievementDonePopup(final AchievementStatusPart statusPart) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_ach_unlocked, null);

        final String statusPartType = statusPart.type.toString();
        // warn has the form count|reward: 3|elx gives quantity 3, plural ach_reward_elx and
        // drawable ach_reward_elx.
        final String[] parts = statusPart.warn.split("\\|");
        final String gain = parts[1];
        final int drawableId = Utils.getDrawableByName(statusPartType);

        String gainText = "";
        try {
            // A count that is not a number falls back to quantity 0, with the raw text as the
            // format argument; other errors leave gainText empty.
            int numGain = Integer.valueOf(parts[0]);
            gainText = getResources().getQuantityString(Utils.getPluralByName("ach_reward_" + gain), numGain, Integer.valueOf(numGain));
        } catch (NumberFormatException e1) {
            gainText = (getResources().getQuantityString(Utils.getPluralByName("ach_reward_" + gain), 0, parts[0]));
        } catch (Exception e1) { }
        final int drawableGain = Utils.getDrawableByName("ach_reward_" + gain);
        
        ((TextView) v.findViewById(R.id.tv_unlk_ach)).setText(Utils.getTextByName(statusPartType));
        ((TextView) v.findViewById(R.id.tv_unlk_reward)).setText(gainText);
        ((ImageView) v.findViewById(R.id.iv_ach)).setImageResource(drawableId);
        ((ImageView) v.findViewById(R.id.iv_unlk_reward)).setImageResource(drawableGain);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        
        showPopUpBackground();
        
        v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server marks the reward as warned, and its returned status is copied into
                // mUserStatus.
                NetworkUtil.achievementRewardWarned(getApplicationContext(), statusPart.type, new ResultHandler<AchievementRewardWarnedResponse>(new Handler()) {
                    @Override
                    public void onResponse(AchievementRewardWarnedResponse response) {
                        try {
                            Utils.copy(response.userStatus,
                                    mUserStatus);
                        } catch (Exception e) {
                        }
                    }
                });
                
                try {
                    dialog.dismiss();
                } catch (Exception e) { }
                hidePopupBackground();
            }
        });
    }

    /**
     * Both buttons clear warnBattleReward; btn also opens the battle tab with this id.
     */
    private void showBattleRewardPopup(final int battleId) {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_battle_reward, null);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);

        showPopUpBackground();
        
        v.findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();

                goToBattle(battleId);
                mUserStatus.warnBattleReward = 0;
                
                dialog.dismiss();
                hidePopupBackground();
            }});
        v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
                mUserStatus.warnBattleReward = 0;
                
                dialog.dismiss();
                hidePopupBackground();
            }});
    }
    
    /**
     * Shows the kicked warning and acknowledges it to the server.
     */
    private void showKickedPopup() {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_kicked, null);

        final Dialog dialog = DialogUtil.showCustomDialog(this, v);

        showPopUpBackground();
        
        // warn_kicked is cleared only once the server answers, not when the popup opens.
        NetworkUtil.didKickedWarningRequest(getApplicationContext(), new ResultHandler<Response>(new Handler()) {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);
                mUserStatus.warn_kicked = false;
            }
        });
        v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hidePopupBackground();
            }});
    }
    
    public void doIAPBuying(final String sku, float dollarCost) {
        doIAPBuying(sku, dollarCost, false, 0, 0);
    }
    
    /**
     * Passes straight on to the Play billing flow; the five-argument form also carries gift data.
     */
    public void doIAPBuying(final String sku, float dollarCost, boolean giftIAP, int contactId, int giftId) {
        final float costDollar = dollarCost;
        
        doIAPGoogleBuying(sku, costDollar, giftIAP, contactId, giftId);
    }

    /**
     * Runs getBuyIntent on a new thread. It generates a payload, and only when RESPONSE_CODE is 0
     * records it and launches the purchase screen.
     */
    public void doIAPGoogleBuying(final String sku, final float costDollar, final boolean giftIAP, final int contactId, final int giftId) {
        mCurrentIAPCostDollar = costDollar;
        
        // A 36-character random payload links the result in onActivityResult to this request.
        final String currentBillingPayload = (new RandomString(36)).nextString();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(),
                           sku, "inapp", currentBillingPayload);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        // Added before the purchase screen opens, so the payload check in
                        // onActivityResult finds it.
                        mCurrentBillingPayloads.add(currentBillingPayload);
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // Cleared so the pause caused by the purchase screen does not finish this
                        // activity.
                        killOnPause = false;

                        // For gifts, contactId_giftId is stored under the payload; for contact 42
                        // and gift 7 that is 42_7, which manageGiftIAPDone reads after the
                        // purchase.
                        if (giftIAP) {
                            getSharedPreferences("prefs", 0).edit().putString(currentBillingPayload, contactId + "_" + giftId).commit();
                        }
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                           REQUEST_CODE_BILLING, new Intent(), Integer.valueOf(0),
                           Integer.valueOf(0), Integer.valueOf(0));
                    } else if (response == 7) {
                        // Code 7 is the billing API's item-already-owned answer; validatePurchases
                        // then sends and consumes the owned item.
                        validatePurchases();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Remembers who sent the gift, then opens the gift tab.
     */
    private void sendBackGift(LastGiftReceivedPart lastGiftReceived) {
        mCurrentGiftContactId = lastGiftReceived.from_id;
        goToGift();
    }

    public void goToBattle() {
        goToBattle(-1);
    }

    public void goToBattle(int battleId) {
        mCurrentBattle = battleId;
        
        getTabHost().setCurrentTabByTag(BattleActivity.class.getName());
        refreshSelectedTabDrawable(null);
    }
    
    /**
     * Returns true after opening a refill popup. Bravery is checked first, so when both bravery
     * and life are short only the bravery popup appears.
     */
    public boolean needShowNoMoreAttack(int requiredBravery) {
        boolean needToShow = false;
        
        if (mUserStatus.bravery < requiredBravery) {
            showNoMorePopup(R.drawable.mkt_item_full_bravery_refill, R.string.popup_nomore_missing_bravery, R.string.popup_nomore_refill_bravery, R.drawable.ach_reward_elx, "10", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buySorcererItem(MarketItemType.bravery);
                }
            });
            
            needToShow = true;
        } else if (mUserStatus.life == 0) {
            // Zero life points to the tavern instead of a purchase.
            showNoMorePopup(R.drawable.popup_item_nomore_life, R.string.popup_nomore_missing_life, R.string.popup_nomore_refill_life, R.drawable.ach_reward_life, "1", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToTavern();
                }
            });
            
            needToShow = true;
        }
        
        return needToShow;
    }
    
    /**
     * Returns true after offering an inergia refill when inergia is below the required amount.
     */
    public boolean needShowNoMoreTask(int requiredInergia) {
        boolean needToShow = false;
        
        if (mUserStatus.inergia < requiredInergia) {
            showNoMorePopup(R.drawable.mkt_item_full_inergia_refill, R.string.popup_nomore_missing_inergia, R.string.popup_nomore_refill_inergia, R.drawable.ach_reward_elx, "10", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buySorcererItem(MarketItemType.inergia);
                }
            });
            
            needToShow = true;
        }
        
        return needToShow;
    }
    
    /**
     * Buys a refill through the server, showing the wait overlay and background until the answer
     * arrives.
     */
    public void buySorcererItem(MarketItemType type) {
        showGlobalWait();
        showPopUpBackground();
        NetworkUtil.buyMarketItem(getApplicationContext(), type, new ResultHandler<BuyMarketItemResponse>(new Handler()) {
            @Override
            public void onResponse(BuyMarketItemResponse response) {
                // Any code of 0 or more counts as success; null or a negative code shows an error.
                // The wait overlay is hidden in both cases.
                if (response != null && response.code >= 0) {
                    try {
                        Utils.copy(response.userStatus,
                                mUserStatus);
                        mUserStatus.calcAndFixUserStats(getApplicationContext());
                    } catch (Exception e) { }
                } else {
                    DialogUtil.showErrorDialog(MainTabActivity.this, R.string.popup_nomore_cant_refill);
                }
                
                hideGlobalWait();
            }
        });
    }
    
    /**
     * Does nothing while another popup is visible; needShowNoMore callers still return true in
     * that case.
     */
    public void showNoMorePopup(int image, int title, int btnText, int btnDrawable, String num, final OnClickListener btnListener) {
        if (!popupVisible) {
            final View v = LayoutInflater.from(this).inflate(R.layout.popup_nomore, null);
            final Dialog d = DialogUtil.showCustomDialog(this, v);

            v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                    hidePopupBackground();
                }
            });

            showPopUpBackground();
            ((ImageView) v.findViewById(R.id.iv)).setImageResource(image);
            ((TextView) v.findViewById(R.id.title)).setText(title);
            ((TextView) v.findViewById(R.id.tv_num)).setText(num);
            Button button = (Button) v.findViewById(R.id.btn);
            button.setText(btnText);
            // The third argument of setCompoundDrawablesWithIntrinsicBounds is the right side, so
            // btnDrawable sits to the right of the text.
            button.setCompoundDrawablesWithIntrinsicBounds(
                    android.R.color.transparent,
                    android.R.color.transparent, btnDrawable, android.R.color.transparent);
            // Runs the caller's action first, then hides the background and dismisses the dialog.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnListener.onClick(v);
                    hidePopupBackground();
                    d.dismiss();
                }};
            button.setOnClickListener(listener);
        }
    }
    
    /**
     * Simple confirmation shown after manageGiftIAPDone's request succeeds.
     */
    public void showGiftSentPopup() {
        DialogUtil.showSimpleDialog(this,
            R.string.gift_sent_title,
            R.string.gift_sent_subtitle,
            new DialogUtil.OnPopupCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });
    }

    /**
     * Confirmation after a purchase is consumed; its close button fades out the background opened
     * here.
     */
    public void showPurchaseOkPopup() {
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_purchasedone, null);

        final Dialog d = DialogUtil.showCustomDialog(this, v);

        v.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                hidePopupBackground();
            }
        });

        showPopUpBackground();
    }

    /**
     * Result handler shared by every attack button. It branches on the server code.
     */
    class DoAttackResponse extends ResultHandler<Response> {
        public DoAttackResponse(Handler handler) {
            super(handler);
        }

        @Override
        public void onResponse(Response response) {
            super.onResponse(response);
            // Cleared before the branches, so the next attack can be sent whatever the outcome.
            attackPending = false;
            hideGlobalWait();
            try {
                switch (response.code) {
                    case Constants.DO_ATTACK_RESPONSE_MISSING_LIFE:
                        DialogUtil.showSimpleDialog(MainTabActivity.this,
                                R.string.empty, R.string.attack_enemynomorelife,
                                new DialogUtil.OnPopupCloseListener() {
                                    @Override
                                    public boolean onClose() {
                                        return false;
                                    }
                                });
                        break;

                    case Constants.DO_ATTACK_RESPONSE_INVISIBLE:
                        DialogUtil.showSimpleDialog(MainTabActivity.this,
                                R.string.empty, R.string.attack_invisible,
                                new DialogUtil.OnPopupCloseListener() {
                                    @Override
                                    public boolean onClose() {
                                        return false;
                                    }
                                });
                        break;

                    // Passes 500 as the required bravery. With bravery under 500 this opens the
                    // bravery refill popup; the life branch is reached only at 500 or more.
                    case Constants.DO_ATTACK_RESPONSE_NO_MORE_LIFE:
                        needShowNoMoreAttack(500);
                        break;

                    // Won and lost answers are cast to DoAttackWonLostResponse. Any exception,
                    // including a failed cast, is swallowed by the catch below.
                    case Constants.DO_ATTACK_RESPONSE_WON:
                        onAttackFromProfileWonLost((DoAttackWonLostResponse) response, true);
                        break;

                    case Constants.DO_ATTACK_RESPONSE_LOST:
                        onAttackFromProfileWonLost((DoAttackWonLostResponse) response, false);
                        break;

                    default:
                        DialogUtil.showSimpleDialog(MainTabActivity.this,
                                R.string.empty, R.string.attack_incompatible,
                                new DialogUtil.OnPopupCloseListener() {
                                    @Override
                                    public boolean onClose() {
                                        return false;
                                    }
                                });
                        break;
                }
            } catch (Exception e) { }
        }
    }
}
