/*
 * Drives the battle tab of a tabbed screen: it lists the user's active battles, shows one battle's
 * detail with attack, join, history, leaderboard and invite actions, lets the user pick a monster
 * to summon, and lists the battle keys. Two view flippers carry the navigation: vfGlobal swaps
 * between the list (child 0) and the detail (child 1), and vf swaps the list, create and keys
 * pages (children 0, 1 and 2). Every server call goes through NetworkUtil with a ResultHandler,
 * whose onResponse updates the shared fields mCurrentActiveBattle, activeBattles and mUserStatus
 * and then redraws. mUserStatus is taken from the parent MainTabActivity in onResume, so every
 * other method assumes onResume has run first. A Timer started in onResume and cancelled in
 * onPause counts battle time down once a second.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.ActiveBattleAdapter;
import com.ixrelin.heroiclegends.adapters.BattleCreateItemAdapter;
import com.ixrelin.heroiclegends.adapters.BattleHistoryAdapter;
import com.ixrelin.heroiclegends.adapters.BattleInviteAdapter;
import com.ixrelin.heroiclegends.adapters.BattleKeyAdapter;
import com.ixrelin.heroiclegends.adapters.BattleLeaderboardAdapter;
import com.ixrelin.heroiclegends.anim.AnimUtil;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.BattleAttackResponse;
import com.ixrelin.heroiclegends.dto.BattleKeyUserStatus;
import com.ixrelin.heroiclegends.dto.GetActiveBattlesResponse;
import com.ixrelin.heroiclegends.dto.GetBattleInvitesResponse;
import com.ixrelin.heroiclegends.dto.GetBattleLeaderboardResponse;
import com.ixrelin.heroiclegends.dto.GetBattleLogsResponse;
import com.ixrelin.heroiclegends.dto.JoinBattleResponse;
import com.ixrelin.heroiclegends.dto.Loot;
import com.ixrelin.heroiclegends.dto.LootItem;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SummonMonsterResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.BattleAttackType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.ImageLoader;
import com.ixrelin.heroiclegends.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BattleActivity extends TopBarActivity implements View.OnClickListener
{
    /**
     * Callback handed to ActiveBattleAdapter; fillActiveBattles implements it so that a row's
     * detail action opens that battle through showBattleDetail.
     */
    public interface BattleListener
    {
        /**
         * Receives the battle whose row was chosen, as an element of the activeBattles list.
         */
        void onDetail(GetActiveBattlesResponse.ActiveBattle activeBattle);
    }

    /**
     * Request code for the contact picker started in chooseContactForInvite and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_CHOOSE_CONTACT = 1;

    /**
     * The parent tab's user status object, reread on each resume. Server responses are copied into
     * this instance through Utils.copy, which keeps the same object and does not replace it.
     */
    private UserStatus mUserStatus;
    /**
     * Not read or written anywhere in the code shown.
     */
    private int mCurrentPagerPosition;
    /**
     * Battles whose type ItemProvider knows, as kept by fillActiveBattles. The timer thread
     * decrements their time, and attack and join responses swap entries in place.
     */
    protected List<GetActiveBattlesResponse.ActiveBattle> activeBattles;
    /**
     * Holds the countdown timer from scheduleActiveBattleRefresh; a new Timer is created on every
     * resume.
     */
    private Timer activeTimer;
    /**
     * The battle shown in the detail view. Attack, join, invite and loot actions all act on its
     * num_id and type, so it must be set before the detail view can be used.
     */
    private GetActiveBattlesResponse.ActiveBattle mCurrentActiveBattle;
    /**
     * Invites of the current detail battle; set only when its response arrives while that battle
     * is still on screen.
     */
    protected List<GetBattleInvitesResponse.BattleInviteItem> mCurrentBattleInvites;
    /**
     * Leaderboard rows of the current detail battle, filled under the same on-screen check as the
     * invites.
     */
    protected List<GetBattleLeaderboardResponse.BattleLeaderboardItem> mCurrentBattleLeaderboards;
    /**
     * History entries of the current detail battle, replaced by the battle log list that comes
     * back with each attack response.
     */
    protected ArrayList<GetBattleLogsResponse.BattleLog> mCurrentBattleLogs;
    /**
     * Monster battle selected on the create page. The pager, showCreate, summon and the create
     * loot button all read it.
     */
    protected Battle mCurrentCreateBattle;

    private Button btnBattle;
    private Button btnCreate;
    private Button btnKeys;
    private ListView lvActiveBattles;
    private ListView lvKeys;
    /**
     * Switches the three list pages: 0 active battles, 1 create, 2 keys.
     */
    private ViewFlipper vf;
    /**
     * Switches between the battle list (child 0) and the detail view (child 1); the asynchronous
     * detail loads check this index.
     */
    private ViewFlipper vfGlobal;
    /**
     * Rebuilt by every fillActiveBattles call; the timer only calls notifyDataSetChanged on it.
     */
    protected ActiveBattleAdapter activeBattleAdapter;
    private TextView tvNumBatPoints;

    // Detail
    private ListView lvBattleDetail;
    private View battleDetailInvite;
    private View battleDetailHistory;
    private View historyDetailSelector;
    private View battleDetailLeaderboard;
    private View inviteDetailSelector;
    private View btnInviteMember;
    private View battleDetailBack;
    private View leaderboardDetailSelector;
    private View btnDetailLoot;
    private ImageView ivDetailMonster;
    private TextView tvDetailTimeValue;
    private TextView tvDetailTitle;
    private TextView tvDetailArmorValue;
    private TextView tvDetailLifeValue;
    private ImageView detailArmor;
    private ImageView detailLife;
    private ViewGroup battleDetailContentGroup;
    /**
     * Supplies layout parameters when the toast layouts are inflated; the inflated views are never
     * added to it.
     */
    private ViewGroup toastContainer;
    /**
     * Invisible anchor whose on-screen y position places the result toasts.
     */
    private View toastStub;
    /**
     * Vibrate animation played on the monster image each time an attack result toast appears.
     */
    private Animation ivDetailMonsterAnimation;

    // Create
    private ViewPager pager;
    private TextView tvCreateLevelValue;
    private TextView tvCreatePointsValue;
    private TextView tvCreatePlayersValue;
    private ToggleButton tbCreateGuild;
    private ToggleButton tbCreatePublic;
    private View btnSummon;
    private TextView tvCreateDurationValue;
    private TextView tvCreateRequiredKeys;
    private ImageView ivCreateRequiredKeys;
    private View btnCreateLoot;
    /**
     * Next and previous arrows move the create pager by one page.
     */
    private View pagerNext;
    private View pagerPrevious;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Views exist only after setContentView, so every findViewById and the two init methods
        // come after it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.battle);

        btnBattle = (Button) findViewById(R.id.btn_battle);
        lvActiveBattles = (ListView) findViewById(R.id.lv_battle);
        // While the list flings, blockValuesRefresh gets true; any other scroll state gets false.
        // The detail list uses the same listener.
        lvActiveBattles.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        BattleActivity.this.blockValuesRefresh(true);

                        break;
                    default:
                        BattleActivity.this.blockValuesRefresh(false);
                }
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        lvKeys = (ListView) findViewById(R.id.lv_key);
        // Each list gets one explanatory header row; it sits ahead of the adapter's rows.
        Utils.addHeaderListText(getApplicationContext(), getString(R.string.battle_active_explanation), lvActiveBattles);
        Utils.addHeaderListText(getApplicationContext(), getString(R.string.battle_key_explanation), lvKeys);

        btnCreate = (Button) findViewById(R.id.btn_create);
        btnKeys = (Button) findViewById(R.id.btn_keys);
        vf = (ViewFlipper) findViewById(R.id.view_flipper);
        vfGlobal = (ViewFlipper) findViewById(R.id.vf_global);
        tvNumBatPoints = (TextView) findViewById(R.id.tv_num_bat_points);

        btnBattle.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        btnKeys.setOnClickListener(this);

        // Detail and create views are included in the same layout and wired once here; their data
        // is filled later.
        initDetailView(findViewById(R.id.detail));

        initCreateView(findViewById(R.id.create));
    }

    private void initDetailView (View view)
    {
        tvDetailLifeValue = (TextView) view.findViewById(R.id.tv_life_value);
        tvDetailArmorValue = (TextView) view.findViewById(R.id.tv_armor_value);
        tvDetailTitle = (TextView) view.findViewById(R.id.tv_title);
        tvDetailTimeValue = (TextView) view.findViewById(R.id.tv_timevalue);
        battleDetailContentGroup = (ViewGroup) view.findViewById(R.id.battle_detail_content);
        battleDetailHistory = view.findViewById(R.id.btn_history);
        battleDetailLeaderboard = view.findViewById(R.id.btn_leaderboard);
        battleDetailInvite = view.findViewById(R.id.btn_invite);
        btnInviteMember = view.findViewById(R.id.btn_invite_player);
        battleDetailBack = view.findViewById(R.id.btn_back);
        // Back goes to the list without an animation change, so the flipper reuses whatever
        // animations were set last.
        battleDetailBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // back to list
                BattleActivity.this.vfGlobal.setDisplayedChild(0);
            }
        });
        historyDetailSelector = view.findViewById(R.id.iv_history_selector);
        ivDetailMonster = (ImageView) view.findViewById(R.id.iv_monster);
        // Loaded once here and replayed by showResultToast for each attack result.
        ivDetailMonsterAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_vibrate);
        leaderboardDetailSelector = view.findViewById(R.id.iv_leaderboard_selector);
        inviteDetailSelector = view.findViewById(R.id.iv_invite_selector);
        lvBattleDetail = (ListView) view.findViewById(R.id.lv_detail);
        lvBattleDetail.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        BattleActivity.this.blockValuesRefresh(true);

                        break;
                    default:
                        BattleActivity.this.blockValuesRefresh(false);
                }
            }

            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        detailLife = (ImageView) view.findViewById(R.id.iv_life);
        detailArmor = (ImageView) view.findViewById(R.id.iv_armor);

        // These two are looked up on the activity's root view, not on the detail view passed in.
        toastContainer = (ViewGroup) findViewById(R.id.toast_container);
        toastStub = findViewById(R.id.toast_stub);

        battleDetailHistory.setOnClickListener(this);
        battleDetailLeaderboard.setOnClickListener(this);
        battleDetailInvite.setOnClickListener(this);
        btnInviteMember.setOnClickListener(this);

        btnDetailLoot = view.findViewById(R.id.ib_loot);
        // Shows the loot of the monster type behind the current detail battle; the button is
        // reachable only after showBattleDetail has set mCurrentActiveBattle.
        btnDetailLoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                Battle battle =
                    ItemProvider.getMonsterBattle(mCurrentActiveBattle.type);

                showLoot(battle);
            }
        });
    }

    private void initCreateView (View view)
    {
        pager = (ViewPager) view.findViewById(R.id.battle_pager);
        pagerPrevious = view.findViewById(R.id.previous);
        pagerPrevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                // The arrows do not check the bounds; ViewPager itself clamps an index below 0 or
                // past the last page.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        pagerNext = view.findViewById(R.id.next);
        pagerNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        tvCreateLevelValue = (TextView) view.findViewById(R.id.tv_level_value);
        tvCreatePointsValue = (TextView) view.findViewById(R.id.tv_points_value);
        tvCreatePlayersValue = (TextView) view.findViewById(R.id.tv_players_value);
        tvCreateDurationValue = (TextView) view.findViewById(R.id.tv_duration_value);
        tvCreateRequiredKeys = (TextView) view.findViewById(R.id.tv_required_key);
        ivCreateRequiredKeys = (ImageView) view.findViewById(R.id.iv_required_key);
        tbCreateGuild = (ToggleButton) view.findViewById(R.id.tb_guild);
        tbCreatePublic = (ToggleButton) view.findViewById(R.id.tb_public);
        btnSummon = view.findViewById(R.id.btn_summon);
        // Guild and public exclude each other: checking one unchecks the other, but both may be
        // off at the same time.
        tbCreateGuild.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    tbCreatePublic.setChecked(false);
            }
        });
        tbCreatePublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    tbCreateGuild.setChecked(false);
            }
        });
        // The create view's loot button has the same id as the detail one, which is why
        // createClickListener can tell it apart by R.id.ib_loot.
        btnCreateLoot = view.findViewById(R.id.ib_loot);

        btnSummon.setOnClickListener(createClickListener);
        btnCreateLoot.setOnClickListener(createClickListener);
    }

    /**
     * Shared by the summon and loot buttons of the create page and chooses the action by view id.
     */
    View.OnClickListener createClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick (View v)
        {
            switch (v.getId())
            {
                case R.id.ib_loot:
                    BattleActivity.this.showLoot(mCurrentCreateBattle);

                    break;
                case R.id.btn_summon:
                    // Disabled before the request so that repeated taps cannot send several
                    // summons. It stays off until refreshCreateValuesWithBattle works out
                    // canSummon again, which happens on a page change, showCreate or the next
                    // resume.
                    BattleActivity.this.btnSummon.setEnabled(false);

                    // Sends the chosen monster's name with the public and guild flags as they
                    // stand when the user taps.
                    NetworkUtil.summonMonster(getApplicationContext(), mCurrentCreateBattle.name, tbCreatePublic
                            .isChecked(), tbCreateGuild.isChecked(),
                        new ResultHandler<SummonMonsterResponse>(new Handler())
                        {
                            @Override
                            public void onResponse (SummonMonsterResponse response)
                            {
                                try
                                {
                                    // if too many current engagements
                                    if (response.code == SummonMonsterResponse.SUMMON_MONSTER_TOO_ENGAGEMENTS)
                                        DialogUtil.showErrorDialog(BattleActivity.this,
                                            R.string.summon_monster_too_engagements);
                                    else
                                    {
                                        // update user status (for battlepoints, etc)
                                        Utils.copy(response.userStatus, mUserStatus);

                                        // update battle list
                                        loadBattles();
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                    );

                    break;
            }
        }
    };

    @Override
    protected void onResume ()
    {
        // The order matters: the user status must be fetched before the list, timer, points and
        // pager code, because all of them read mUserStatus.
        super.onResume();

        mUserStatus = ((MainTabActivity) getParent()).getUserStatus();

        showActiveBattles();

        loadBattles();

        scheduleActiveBattleRefresh();

        refreshBattlePoints();

        // This limit is only temporary; refreshPager raises it to the number of monster battles so
        // that every page stays built.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected (int position)
            {
                // Pager positions map one to one onto ItemProvider.getMonsterBattles(), which is
                // the list the adapter was built from in refreshPager.
                mCurrentCreateBattle = ItemProvider.getMonsterBattles().get(position);

                refreshCreateValuesWithBattle(mCurrentCreateBattle);

                BattleActivity.this.blockValuesRefresh(false);
            }

            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
            {
                // The flag is set while a page is between two positions and cleared when it
                // rests, on any change of scroll state or on page selection.
                BattleActivity.this.blockValuesRefresh(positionOffsetPixels != 0);
            }

            // Any scroll state change clears the flag; during a drag, onPageScrolled sets it
            // again.
            @Override
            public void onPageScrollStateChanged (int state)
            {
                BattleActivity.this.blockValuesRefresh(false);
            }
        });
        // Turning off clipping lets neighbouring pages draw outside the pager's bounds.
        pager.setClipChildren(false);

        refreshPager();

        pager.invalidate();
    }

    /**
     * Builds a new adapter on each resume and fills the create fields for the page the pager
     * reports as current. The list must hold at least one battle, otherwise the get call fails.
     */
    private void refreshPager ()
    {
        List<Battle> battles = ItemProvider.getMonsterBattles();

        pager.setAdapter(new BattleCreateItemAdapter(this, battles));
        pager.setOffscreenPageLimit(battles.size());

        // Right after setAdapter the current item is normally 0 on a new pager, so the first
        // battle's values are shown.
        refreshCreateValuesWithBattle(battles.get(pager.getCurrentItem()));
    }

    /**
     * Fills the create fields for one monster battle and enables summon only when the user meets
     * all three requirements.
     */
    private void refreshCreateValuesWithBattle (Battle battle)
    {
        int nbKeyOwned = 0;
        BattleKeyUserStatus keyUserStatus =
            ItemProvider.getKeyOwned(mUserStatus, battle.reqKeyName);
        if (null != keyUserStatus)
            nbKeyOwned = Math.min(keyUserStatus.nbOwned, battle.reqKeys);
        // Utils.mapText pairs the two arrays by position, so their orders must match: level,
        // points, players, duration, keys.
        Utils.mapText(new TextView[] {
            tvCreateLevelValue, tvCreatePointsValue, tvCreatePlayersValue, tvCreateDurationValue, tvCreateRequiredKeys
        }, new String[] {
            String.valueOf(battle.reqLevel), String.valueOf(battle.reqBattlePoints),
            String.valueOf(battle.max_players), Utils.formatTime(getApplicationContext(), (int) battle.time),
            String.valueOf(nbKeyOwned) + "/" + String.valueOf(battle.reqKeys)
        });

        if (null != keyUserStatus)
        {
            // file names keep only letters and digits
            String filename =
                "battlekey_" + keyUserStatus.name.replaceAll("[^a-zA-Z0-9]", "") + "png".concat(".png");
            File f = new File(getApplicationContext().getFilesDir(), filename);
            ImageLoader.DisplayImageSynchronous(f, ivCreateRequiredKeys);
        }
        else
            ivCreateRequiredKeys.setImageBitmap(null);

        // battle can be summoned
        boolean canSummon =
            mUserStatus.level >= battle.reqLevel && nbKeyOwned == battle.reqKeys &&
            mUserStatus.battlePoints >= battle.reqBattlePoints;
        btnSummon.setEnabled(canSummon);
    }

    private void refreshBattlePoints ()
    {
        tvNumBatPoints.setText(String.valueOf(mUserStatus.battlePoints));
    }

    /**
     * Ticks once a second, starting one second after the call. TimerTask runs on the Timer's own
     * thread, not on the UI thread.
     */
    private void scheduleActiveBattleRefresh ()
    {
        activeTimer = new Timer();
        activeTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run ()
            {
                refreshAllActiveBattles();
            }
        }, 1000, 1000);
    }

    /**
     * Runs on the timer thread; each call takes one second off every battle's time left.
     */
    protected void refreshAllActiveBattles ()
    {
        // update the time left for all active battles
        if (activeBattles != null)
            for (GetActiveBattlesResponse.ActiveBattle activeBattle : activeBattles)
                activeBattle.time--;

        // View updates are posted to the UI thread, because views must not be touched from the
        // timer thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run ()
            {
                if (BattleActivity.this.activeBattleAdapter != null)
                    BattleActivity.this.activeBattleAdapter.notifyDataSetChanged();
                if (mCurrentActiveBattle != null && tvDetailTimeValue != null)
                    tvDetailTimeValue.setText(mCurrentActiveBattle.time <= 0 ? getApplicationContext().getString(
                        R.string.attack_news_spell_chrono_over) : Utils.formatTime(getApplicationContext(),
                        (int) mCurrentActiveBattle.time));
            }
        });
    }

    @Override
    protected void onPause ()
    {
        super.onPause();

        // The timer is stopped while the tab is hidden; onResume starts a fresh one, because a
        // cancelled Timer cannot be scheduled again.
        if (activeTimer != null)
            try
            {
                activeTimer.cancel();
                activeTimer.purge();
            }
            catch (Exception e)
            {
            }
    }

    /**
     * Reloads the battle list. If the parent tab holds a pending battle id (any value other than
     * -1), that battle's detail is opened once and the id is then reset.
     */
    private void loadBattles ()
    {
        NetworkUtil.getActiveBattles(getApplicationContext(),
            new ResultHandler<GetActiveBattlesResponse>(new Handler())
            {
                @Override
                public void onResponse (GetActiveBattlesResponse rsp)
                {
                    fillActiveBattles(rsp.activeBattles);
                    // The id is reset to -1 even when no listed battle matches it, so a pending
                    // request is used only once.
                    if (((MainTabActivity) getParent()).mCurrentBattle != -1)
                    {
                        for (GetActiveBattlesResponse.ActiveBattle activeBattle : activeBattles)
                            if (activeBattle.num_id == ((MainTabActivity) getParent()).mCurrentBattle)
                            {
                                showBattleDetail(activeBattle);
                                break;
                            }

                        ((MainTabActivity) getParent()).mCurrentBattle = -1;
                    }
                }
            });
    }

    /**
     * Keeps only the battle types that ItemProvider can describe. Later lookups through
     * getMonsterBattle then find an entry for every listed battle.
     */
    private void fillActiveBattles (List<GetActiveBattlesResponse.ActiveBattle> list)
    {
        List<GetActiveBattlesResponse.ActiveBattle> filtered = new ArrayList<GetActiveBattlesResponse.ActiveBattle>();
        for (GetActiveBattlesResponse.ActiveBattle activeBattle : list)
            // only keep battles for which we have the battle informations
            if (ItemProvider.hasMonsterBattle(activeBattle.type))
                filtered.add(activeBattle);
        activeBattles = filtered;

        activeBattleAdapter = new ActiveBattleAdapter(this, activeBattles, mUserStatus, new BattleListener()
        {
            @Override
            public void onDetail (GetActiveBattlesResponse.ActiveBattle activeBattle)
            {
                showBattleDetail(activeBattle);
            }
        });

        // A new adapter is set on every load, so the list scroll position may not survive a
        // reload.
        lvActiveBattles.setAdapter(activeBattleAdapter);
    }

    @Override
    public void onClick (View v)
    {
        // Handles the page buttons, the detail tabs, the attack views inflated by showBattleDetail
        // and the join button.
        switch (v.getId())
        {
            case R.id.btn_battle:
                showActiveBattles();

                break;
            case R.id.btn_create:
                showCreate();

                break;
            case R.id.btn_keys:
                showKeys();

                break;

            // detail
            case R.id.btn_history:
                battleDetailHistory.setSelected(true);
                battleDetailLeaderboard.setSelected(false);
                battleDetailInvite.setSelected(false);
                historyDetailSelector.setVisibility(View.VISIBLE);
                leaderboardDetailSelector.setVisibility(View.INVISIBLE);
                inviteDetailSelector.setVisibility(View.INVISIBLE);
                // Only the invite tab can show the invite-member button.
                btnInviteMember.setVisibility(View.GONE);

                Battle battle =
                    ItemProvider.getMonsterBattle(mCurrentActiveBattle.type);
                lvBattleDetail.setAdapter(new BattleHistoryAdapter(this,
                    mCurrentBattleLogs, mUserStatus, battle));

                break;
            case R.id.btn_leaderboard:
                battleDetailHistory.setSelected(false);
                battleDetailLeaderboard.setSelected(true);
                battleDetailInvite.setSelected(false);
                btnInviteMember.setVisibility(View.GONE);
                historyDetailSelector.setVisibility(View.INVISIBLE);
                leaderboardDetailSelector.setVisibility(View.VISIBLE);
                inviteDetailSelector.setVisibility(View.INVISIBLE);
                lvBattleDetail.setAdapter(new BattleLeaderboardAdapter(this,
                    mCurrentBattleLeaderboards, mUserStatus,
                    mCurrentActiveBattle.finished.booleanValue()));

                break;
            case R.id.btn_invite:
                battleDetailHistory.setSelected(false);
                battleDetailLeaderboard.setSelected(false);
                battleDetailInvite.setSelected(true);
                historyDetailSelector.setVisibility(View.INVISIBLE);
                leaderboardDetailSelector.setVisibility(View.INVISIBLE);
                inviteDetailSelector.setVisibility(View.VISIBLE);
                // Only the creator of a battle that is neither public nor guild may invite
                // players.
                if (mCurrentActiveBattle.creator_id == mUserStatus.num_id &&
                    !mCurrentActiveBattle.isPublic && !mCurrentActiveBattle.isGuild)
                    btnInviteMember.setVisibility(View.VISIBLE);
                else
                    btnInviteMember.setVisibility(View.GONE);

                lvBattleDetail.setAdapter(new BattleInviteAdapter(this,
                    mCurrentBattleInvites, mUserStatus));

                break;
            case R.id.btn_invite_player:
                chooseContactForInvite();

                break;
            case R.id.vg_basic:
                // Each attack level passes the same number, 1, 5 or 10, to needShowNoMoreAttack
                // and to DoBattleAttackResponse. While the request runs the parent shows a wait
                // screen, which the response handler hides again.
                if (!((MainTabActivity) getParent()).needShowNoMoreAttack(1))
                {
                    ((MainTabActivity) getParent()).showGlobalWait();
                    NetworkUtil.battleAttack(getApplicationContext(), mCurrentActiveBattle.num_id,
                        BattleAttackType.basic, new DoBattleAttackResponse(new Handler(), 1));
                }

                break;
            case R.id.vg_raid:
                if (!((MainTabActivity) getParent()).needShowNoMoreAttack(5))
                {
                    ((MainTabActivity) getParent()).showGlobalWait();
                    NetworkUtil.battleAttack(getApplicationContext(), mCurrentActiveBattle.num_id,
                        BattleAttackType.raid, new DoBattleAttackResponse(new Handler(), 5));
                }

                break;
            case R.id.vg_epic:
                if (!((MainTabActivity) getParent()).needShowNoMoreAttack(10))
                {
                    ((MainTabActivity) getParent()).showGlobalWait();
                    NetworkUtil.battleAttack(getApplicationContext(), mCurrentActiveBattle.num_id,
                        BattleAttackType.epic, new DoBattleAttackResponse(new Handler(), 10));
                }

                break;
            case R.id.btn_joinbattle:
                NetworkUtil.joinBattle(getApplicationContext(), mCurrentActiveBattle.num_id,
                    new ResultHandler<JoinBattleResponse>(new Handler())
                    {
                        @Override
                        public void onResponse (JoinBattleResponse response)
                        {
                            try
                            {
                                switch (response.code)
                                {
                                    // A response code of -132 means the battle cannot be joined;
                                    // codes other than -132 and 0 do nothing.
                                    case -132:
                                        DialogUtil.showErrorDialog(BattleActivity.this, R.string.error_cant_join_battle);

                                        break;
                                    case 0:
                                        // The list entry is replaced through equals, and the
                                        // detail is redrawn without fetching logs, leaderboard and
                                        // invites again.
                                        Collections.replaceAll(activeBattles, mCurrentActiveBattle, response.curBattle);
                                        mCurrentActiveBattle = response.curBattle;
                                        showBattleDetail(mCurrentActiveBattle, false);

                                        break;
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    }
                );

                break;
        }
    }

    /**
     * Draws the armor and life bars, title and time for mCurrentActiveBattle against its monster's
     * maximum values.
     */
    private void refreshCurrentActiveBattle ()
    {
        Battle battle = ItemProvider.getMonsterBattle(mCurrentActiveBattle.type);
        tvDetailArmorValue.setText(mCurrentActiveBattle.armor + "/" + battle.armor);
        tvDetailLifeValue.setText(mCurrentActiveBattle.life + "/" + battle.life);
        // The percentage is a whole number, because the long division truncates before the value
        // becomes a float. For example, armor 37 of 150 gives 3700/150 = 24, and the level 2400 on
        // the 0 to 10000 drawable level scale. The maximum armor and life must be non-zero.
        float percentArmorProgress = mCurrentActiveBattle.armor * 100L / battle.armor;
        detailArmor.getDrawable()
            .setLevel((int) (percentArmorProgress * 100));
        float percentLifeProgress = mCurrentActiveBattle.life * 100L / battle.life;
        detailLife.getDrawable()
            .setLevel((int) (percentLifeProgress * 100));
        tvDetailTitle.setText(battle.title);
        tvDetailTimeValue.setText(mCurrentActiveBattle.time <= 0 ? getApplicationContext().getString(
            R.string.attack_news_spell_chrono_over) : Utils.formatTime(getApplicationContext(),
            (int) mCurrentActiveBattle.time));
    }

    /**
     * The money gain goes through Utils.formatPrice while XP is shown raw, each with a leading
     * plus sign.
     */
    public void showBattleSuccess (int gainMoney, int gainXP)
    {
        // toastContainer only supplies layout parameters. The inflated layout is not attached to
        // it and is what becomes the toast view.
        View v =
            getLayoutInflater().inflate(R.layout.toast_battle_success, toastContainer, false);
        ((TextView) v.findViewById(R.id.tv_gain)).setText("+"
            + Utils.formatPrice(gainMoney));
        ((TextView) v.findViewById(R.id.tv_xp)).setText("+"
            + gainXP);

        showResultToast(v);
    }

    public void showBattleFail ()
    {
        View layout =
            getLayoutInflater().inflate(R.layout.toast_battle_fail, toastContainer, false);

        showResultToast(layout);
    }

    /**
     * Shakes the monster and shows the result view as a toast under the top of toastStub. A
     * one-shot Timer cancels it after 600 ms, well before Toast.LENGTH_SHORT would end.
     */
    private void showResultToast (View v)
    {
        final Toast toast = new Toast(getApplicationContext());
        int[] location = new int[2];
        ivDetailMonster.startAnimation(ivDetailMonsterAnimation);
        toastStub.getLocationOnScreen(location);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0,
            location[1]);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
        final Timer t = new Timer();
        t.schedule(new TimerTask()
        {
            @Override
            public void run ()
            {
                // The timer cancels itself after this one run, and the toast is cancelled on the
                // UI thread.
                t.cancel();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        try
                        {
                            toast.cancel();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            }
        }, 600);
    }

    /**
     * Clearing the animations makes the jump back to the list instant, unlike the slide used to
     * open the detail.
     */
    private void showActiveBattles ()
    {
        vfGlobal.setInAnimation(null);
        vfGlobal.setOutAnimation(null);
        vfGlobal.setDisplayedChild(0);

        vf.setDisplayedChild(0);
        btnBattle.setSelected(true);
        btnCreate.setSelected(false);
        btnKeys.setSelected(false);
    }

    private void showLoot (Battle battle)
    {
        ((MainTabActivity) getParent()).showPopUpBackground();
        // Each Loot group adds a title row followed by one row per item to the popup's list
        // container, in the order of battle.loot.
        final View v = LayoutInflater.from(this).inflate(R.layout.popup_loot, null);
        ViewGroup content = (ViewGroup) v.findViewById(R.id.ll);
        for (Loot loot : battle.loot)
        {
            addLootTitle(loot, content);
            addLootItems(loot.loot, content);
        }
        // The popup background is shown through the parent before the dialog and hidden again only
        // by the close button.
        final Dialog d = DialogUtil.showCustomDialog(this, v);
        v.findViewById(R.id.btn_close)
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick (View arg0)
                {
                    ((MainTabActivity) getParent()).hidePopupBackground();
                    d.dismiss();
                }
            });
    }

    private void addLootTitle (Loot loot, ViewGroup content)
    {
        View v =
            LayoutInflater.from(this).inflate(R.layout.loot_items_title, null);

        // The title gets a trailing colon, and the chance value fills the loot_luck format string.
        Utils
            .mapText(v, new int[] { R.id.tv_name, R.id.tv_desc }, new String[] {
                loot.title + ":", getString(R.string.loot_luck, loot.chance)
            });
        content.addView(v);
    }

    private void addLootItems (ArrayList<LootItem> loot, ViewGroup content)
    {
        for (LootItem lootItem : loot)
        {
            View v = LayoutInflater.from(this).inflate(R.layout.loot_item, null);

            Utils.mapText(v, new int[] { R.id.tv_name, R.id.tv_desc }, new String[] {
                lootItem.title, lootItem.text
            });

            // Icons whose name starts with "r1" get a "mini" suffix before the image is mapped.
            String icon = lootItem.icon;
            // The suffix is added to the icon name itself, so "r1x" becomes "r1xmini" before
            // Utils.mapImage resolves it.
            if (icon.startsWith("r1"))
                icon += "mini";
            Utils.mapImage(v, new int[] { R.id.iv_loot }, new String[] {
                icon
            });
            content.addView(v);
        }
    }

    private void showCreate ()
    {
        vf.setDisplayedChild(1);
        // Checking public unchecks guild through the listener, so the create page always opens as
        // public, with the first monster selected.
        tbCreatePublic.setChecked(true);
        btnBattle.setSelected(false);
        btnCreate.setSelected(true);
        btnKeys.setSelected(false);
        pager.setCurrentItem(0);
        // Set here as well as in onPageSelected, because setCurrentItem(0) fires no selection when
        // the pager is already on page 0.
        mCurrentCreateBattle = ItemProvider.getMonsterBattles().get(0);

        refreshCreateValuesWithBattle(mCurrentCreateBattle);
    }

    private void showKeys ()
    {
        vf.setDisplayedChild(2);
        btnBattle.setSelected(false);
        btnCreate.setSelected(false);
        btnKeys.setSelected(true);

        // A new adapter on each visit shows key counts from the current mUserStatus.
        lvKeys.setAdapter(new BattleKeyAdapter(this, ItemProvider.getMonsterBattleKeys(), mUserStatus));
    }

    /**
     * Opening a battle from the list or from a pending id always reloads its logs, leaderboard and
     * invites.
     */
    private void showBattleDetail (GetActiveBattlesResponse.ActiveBattle activeBattle)
    {
        showBattleDetail(activeBattle, true);
    }

    /**
     * With loadLogs set, switches the detail to the given battle and starts three independent
     * requests. With loadLogs false it only redraws, for a battle object that has already become
     * current. In both cases it then fills the content area by engagement state.
     */
    private void showBattleDetail (GetActiveBattlesResponse.ActiveBattle activeBattle, boolean loadLogs)
    {
        if (loadLogs)
        {
            // reset display
            lvBattleDetail.setAdapter(null);
            btnInviteMember.setVisibility(View.GONE);

            // Must be set before the requests start, since each response compares its battleId to
            // this field.
            mCurrentActiveBattle = activeBattle;
            // The tabs stay disabled until their own response arrives, so a tap can never show
            // data left over from another battle.
            battleDetailHistory.setEnabled(false);
            battleDetailLeaderboard.setEnabled(false);
            battleDetailInvite.setEnabled(false);
            battleDetailHistory.setSelected(false);
            battleDetailLeaderboard.setSelected(false);
            battleDetailInvite.setSelected(false);
            historyDetailSelector.setVisibility(View.INVISIBLE);
            leaderboardDetailSelector.setVisibility(View.INVISIBLE);
            inviteDetailSelector.setVisibility(View.INVISIBLE);

            // get battle logs
            final int battleId = activeBattle.num_id;
            NetworkUtil.getBattleLogs(getApplicationContext(), battleId,
                new ResultHandler<GetBattleLogsResponse>(new Handler())
                {
                    @Override
                    public void onResponse (GetBattleLogsResponse response)
                    {
                        // A response counts only if the detail is still on screen and still shows
                        // the same battle; otherwise it is dropped.
                        if (BattleActivity.this.vfGlobal.getDisplayedChild() == 1 &&
                            battleId == mCurrentActiveBattle.num_id)
                        {
                            mCurrentBattleLogs = response.logs;
                            battleDetailHistory.setEnabled(true);
                        }
                    }
                });

            // get leaderboard
            NetworkUtil.getBattleLeaderboard(getApplicationContext(), battleId,
                new ResultHandler<GetBattleLeaderboardResponse>(new Handler())
                {
                    @Override
                    public void onResponse (GetBattleLeaderboardResponse response)
                    {
                        if (BattleActivity.this.vfGlobal.getDisplayedChild() == 1 &&
                            battleId == mCurrentActiveBattle.num_id)
                        {
                            mCurrentBattleLeaderboards = response.items;
                            battleDetailLeaderboard.setEnabled(true);
                        }
                    }
                });

            // get invites
            NetworkUtil.getBattleInvites(getApplicationContext(), battleId,
                new ResultHandler<GetBattleInvitesResponse>(new Handler())
                {
                    @Override
                    public void onResponse (GetBattleInvitesResponse response)
                    {
                        try
                        {
                            if (BattleActivity.this.vfGlobal.getDisplayedChild() == 1 &&
                                battleId == mCurrentActiveBattle.num_id)
                            {
                                mCurrentBattleInvites = response.items;
                                battleDetailInvite.setEnabled(true);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            );

            Battle battle =
                ItemProvider.getMonsterBattle(activeBattle.type);

            // file names keep only letters and digits
            String baseFileName = "battle_" + battle.name.replaceAll("[^a-zA-Z0-9]", "");
            ImageLoader.DisplayImageSynchronous(
                new File(getApplicationContext().getFilesDir(), baseFileName.concat("png".concat(".png"))),
                ivDetailMonster);
        }

        // values
        refreshCurrentActiveBattle();
        // The slide-in is used only when coming from the list, which avoids replaying it when the
        // detail redraws itself.
        if (vfGlobal.getDisplayedChild() != 1)
        {
            vfGlobal.setInAnimation(AnimUtil.inFromRightAnimation());
            vfGlobal.setOutAnimation(AnimUtil.outToLeftAnimation());
            vfGlobal.setDisplayedChild(1);
        }

        // Earlier content is removed first, because inflate with a root adds the layout to the
        // group and returns the group.
        battleDetailContentGroup.removeAllViews();

        if (activeBattle.engaged)
        {
            View battleEngagedView =
                LayoutInflater.from(BattleActivity.this).inflate(R.layout.battle_detail_registered,
                    battleDetailContentGroup);

            // The attack views are handled by the activity's onClick through their ids vg_basic,
            // vg_raid and vg_epic.
            battleEngagedView.findViewById(R.id.vg_basic)
                .setOnClickListener(BattleActivity.this);
            battleEngagedView.findViewById(R.id.vg_raid)
                .setOnClickListener(BattleActivity.this);
            battleEngagedView.findViewById(R.id.vg_epic)
                .setOnClickListener(BattleActivity.this);
        }
        else
        {
            View battleRegisterView =
                LayoutInflater.from(BattleActivity.this)
                    .inflate(R.layout.battle_detail_unregistered,
                        battleDetailContentGroup);

            ((TextView) battleRegisterView.findViewById(R.id.tv_players_value))
                .setText(String.valueOf(activeBattle.nb_players));

            ((TextView) battleRegisterView.findViewById(R.id.tv_organisator_value))
                .setText(activeBattle.creator);

            ((TextView) battleRegisterView.findViewById(R.id.tv_public_value))
                .setText(activeBattle.isPublic ? R.string.yes : R.string.no);

            ((TextView) battleRegisterView.findViewById(R.id.tv_guild_value))
                .setText(activeBattle.isGuild ? R.string.yes : R.string.no);

            Button joinBattle = (Button) battleRegisterView.findViewById(R.id.btn_joinbattle);
            // A finished battle hides the join button. An open battle that the user cannot join
            // keeps it visible but disabled, and only a joinable one gets the click listener.
            if (activeBattle.finished)
                joinBattle.setVisibility(View.GONE);
            else
                if (activeBattle.can_join)
                    joinBattle.setOnClickListener(BattleActivity.this);
                else
                    joinBattle.setEnabled(false);
        }
    }

    /**
     * Handles an attack response: hides the parent's wait screen, shows a success or fail toast,
     * copies the new user status and swaps in the updated battle.
     */
    class DoBattleAttackResponse extends ResultHandler<BattleAttackResponse>
    {
        /**
         * Stores the number passed with the attack level; the code shown does not read it again.
         */
        private int mRequiredBravery;

        public DoBattleAttackResponse (Handler handler, int required)
        {
            super(handler);

            mRequiredBravery = required;
        }

        @Override
        public void onResponse (BattleAttackResponse rsp)
        {
            super.onResponse(rsp);

            ((MainTabActivity) getParent()).hideGlobalWait();

            try
            {
                // A code equal to BATTLEATTACKRESPONSE_CAN_ATTACK shows the fail toast. With code
                // 0 the success flag chooses the toast, and any other code shows none.
                if (rsp.code == BattleAttackResponse.BATTLEATTACKRESPONSE_CAN_ATTACK)
                    BattleActivity.this.showBattleFail();
                else
                    if (rsp.code == 0)
                        if (rsp.success)
                            BattleActivity.this.showBattleSuccess(rsp.gainMoney, rsp.gainXP);
                        else
                            BattleActivity.this.showBattleFail();

                // copy new data
                Utils.copy(rsp.userStatus, BattleActivity.this.mUserStatus);
                if (rsp.curBattle != null)
                {
                    // The updated battle replaces the old one in the list through equals, so the
                    // list row and the detail view show the same object.
                    Collections.replaceAll(activeBattles, mCurrentActiveBattle, rsp.curBattle);
                    mCurrentActiveBattle = rsp.curBattle;
                    refreshCurrentActiveBattle();
                    mCurrentBattleLogs = rsp.battleLogs;
                    // The history list is rebuilt only when its tab is the one selected; the other
                    // tabs keep their current adapters.
                    if (battleDetailHistory.isSelected())
                    {
                        Battle battle =
                            ItemProvider.getMonsterBattle(mCurrentActiveBattle.type);
                        lvBattleDetail.setAdapter(new BattleHistoryAdapter(
                            BattleActivity.this, mCurrentBattleLogs, mUserStatus,
                            battle));
                    }
                }

                // Called after the new status has been copied in, so the recalculation works on
                // the server values.
                BattleActivity.this.mUserStatus.calcAndFixUserStats(getApplicationContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ((MainTabActivity) getParent()).killOnPause = true;

        if (requestCode == REQUEST_CHOOSE_CONTACT && resultCode == Activity.RESULT_OK)
        {
            // A missing contact_id extra gives 0, and that id is still sent in the invite request.
            int mContactId = data.getIntExtra("contact_id", 0);
            NetworkUtil.battleInvite(getApplicationContext(), mContactId,
                mCurrentActiveBattle.num_id,
                new ResultHandler<Response>(new Handler())
                {
                    @Override
                    public void onResponse (Response response)
                    {
                        super.onResponse(response);

                        try
                        {
                            // A confirmation dialog appears only when the code is 0; failures show
                            // nothing.
                            if (response.code == 0)
                                DialogUtil.showSimpleDialog(BattleActivity.this, R.string.empty,
                                    R.string.invitation_senttitle);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            );
        }
    }

    private void chooseContactForInvite ()
    {
        // Opens the contact picker with the "gift" search type; the chosen contact comes back
        // through onActivityResult.
        Intent chooseContactIntent =
            new Intent(this, ChooseContactActivity.class);
        chooseContactIntent.putExtra("extra_search_type", "gift");

        ((MainTabActivity) getParent()).killOnPause = false;
        startActivityForResult(chooseContactIntent, REQUEST_CHOOSE_CONTACT);

        // The user status records the current time as its last save time just after the picker is
        // launched.
        mUserStatus.lastTimeSaved = System.currentTimeMillis();
    }
}
