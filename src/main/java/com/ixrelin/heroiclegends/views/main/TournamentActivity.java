/*
 * Shows the tournament screen inside a parent MainTabActivity. loadTournaments fetches the list,
 * sorts it into running, coming and finished tournaments, and draws them on a ViewFlipper whose
 * children serve as 0 running bracket, 1 finished bracket, 2 next tournament and 3 team profile.
 * Two timers, started once data arrives and stopped in onPause, refresh countdowns and cycle match
 * scores. Clicking a bracket slot opens a war report popup, whose profile button leads to the team
 * page, where members can be attacked. The user status object comes from the parent, and join,
 * leave and attack replies update it in place.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.SearchEnemyAdapter;
import com.ixrelin.heroiclegends.adapters.TournamentReportAdapter;
import com.ixrelin.heroiclegends.dto.DoAttackWonLostResponse;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.GetTeamMembersResponse;
import com.ixrelin.heroiclegends.dto.GetTournWarReportResponse;
import com.ixrelin.heroiclegends.dto.GetTournamentsResponse;
import com.ixrelin.heroiclegends.dto.GetTournamentsResponse.Tournament;
import com.ixrelin.heroiclegends.dto.JoinTournamentResponse;
import com.ixrelin.heroiclegends.dto.LeaveTournamentResponse;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.TournWarMemberPart;
import com.ixrelin.heroiclegends.dto.TournamentRewardPart;
import com.ixrelin.heroiclegends.dto.TournamentRoundPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.AttackType;
import com.ixrelin.heroiclegends.enums.WarState;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.DialogUtil.OnConfirmListener;
import com.ixrelin.heroiclegends.util.DialogUtil.OnPopupCloseListener;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.AttackActivity.AttackListener;
import com.ixrelin.heroiclegends.views.widget.TournamentLastTournamentView;
import com.ixrelin.heroiclegends.views.widget.TournamentRewardView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the click listener for the tab buttons and the join, leave, attack and past-back
 * buttons, which onClick dispatches by view id.
 */
public class TournamentActivity extends TopBarActivity implements OnClickListener {

	private ViewGroup llCurrentLastTournaments, llCurrentTournamentRewards, llNextTournamentRewards,
			llPastTournamentRewards, llPastLastTournaments;
	private TextView tvSpectator, tvTeam1, tvTeam1Value, tvTeam2, tvTeam2Value, tvEndCurrentRound;

	/**
	 * Finished tournaments in server order. When nothing is running, the first one is removed into
	 * lastTournament, so the list then holds only the others.
	 */
	private List<Tournament> finishedTournament = new ArrayList<Tournament>();
	/**
	 * Matches of the running tournament's current round, rebuilt by showCurrent. The score
	 * animation and doAttackCurrentTournament read it.
	 */
	private List<TournamentRoundPart> currentRounds = new ArrayList<TournamentRoundPart>();

	/**
	 * lastTournament is reassigned only when no tournament is running.
	 */
	private Tournament comingTournament, currentTournament, lastTournament;

	/**
	 * Index into currentRounds of the match whose scores are shown. The animation timer advances
	 * it modulo the list size.
	 */
	private int currentRoundShow = 0;

	private View ibCurrentTournament, ibNextTournament, ibAttack, ibJoin, ibLeave, ibPastBack;

	private ViewFlipper mViewFlipper;
	
	private UserStatus mUserStatus;

	/**
	 * Set before opening the spell list so the next onResume skips the reload and only restarts
	 * the timers. onResume clears it again.
	 */
	protected boolean ignoreResume = false;
	private ListView lvProfileMembers;
	private TextView tvProfileTeam, tvProfileNum, tvProfileStatus;
	private View profileBackButton;
	private ViewGroup profilePgbItems;
	private ViewGroup tabbar, tabbarback, currentTournBar, pastTournBar;
	/**
	 * Report popup that is hidden, not dismissed, while the team profile shows. The profile back
	 * button shows it again and clears this field.
	 */
	private Dialog mProfileDialog;

	private TextView tvTotalRounds,tvTeams,tvPlayers,tvRoundDuration,tvPause,tvLevels,tvComingCost;
	private TextView tvComingStart,tvComingRegistration,tvPastTournaments;
	/**
	 * timerTourn ticks each second for the countdowns and timerAnimateTeams every three seconds
	 * for match scores. Both are null while stopped.
	 */
	private Timer timerTourn, timerAnimateTeams;
	/**
	 * True from sending an attack until DoAttackResponse arrives. Every attack path checks it, so
	 * only one request is in flight at a time.
	 */
	protected boolean attackPending;
	private EnemyPart mCurrentEnemyPart;
	
	private View currentTournTree, nextTournTree, pastTournTree;
	/**
	 * Maps "round_line" keys to bracket slot layouts: 8 slots for round 1, 4 for round 2, 2 for
	 * round 3 and 1 for round 4, so up to 16 teams. For example, a match with num_round 2 and
	 * num_line 3 is drawn in fl2_3.
	 */
	private Map<String, Integer> treeHelper = new HashMap<String, Integer>() {
		{
			put("1_1", R.id.fl1_1);
			put("1_2", R.id.fl1_2);
			put("1_3", R.id.fl1_3);
			put("1_4", R.id.fl1_4);
			put("1_5", R.id.fl1_5);
			put("1_6", R.id.fl1_6);
			put("1_7", R.id.fl1_7);
			put("1_8", R.id.fl1_8);
			put("2_1", R.id.fl2_1);
			put("2_2", R.id.fl2_2);
			put("2_3", R.id.fl2_3);
			put("2_4", R.id.fl2_4);
			put("3_1", R.id.fl3_1);
			put("3_2", R.id.fl3_2);
			put("4_1", R.id.fl4_1);
		}
	};
	/**
	 * Flipper child that was shown before the team profile opened. The profile back button
	 * restores it.
	 */
	private int mLastViewDisplayed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tournaments);
		
		// The status object is taken from the parent activity and fetched again on each resume.
		mUserStatus=((MainTabActivity)getParent()).getUserStatus();

		ibCurrentTournament = findViewById(R.id.ib_current_tourn);
		ibNextTournament = findViewById(R.id.ib_next_tourn);
		tabbar = (ViewGroup) findViewById(R.id.tabbar);
		tabbarback = (ViewGroup) findViewById(R.id.tabbar_back);
		ibPastBack = findViewById(R.id.ib_past_tourn_back);

		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

		ibCurrentTournament.setOnClickListener(this);
		// The running tab starts selected. onClick ignores clicks on a tab that is already
		// selected.
		ibCurrentTournament.setSelected(true);

		ibNextTournament.setOnClickListener(this);

		ibPastBack.setOnClickListener(this);

		initFirstTournPage();
		initNextTournPage();
		initPastTournPage();
		initProfilePage();

	}
	
	/**
	 * Finds the running-tournament page's views. Lookups go through the page root because the
	 * pages reuse ids such as ll_tourn_reward and roundbar, and a search from the activity root
	 * would return the first match in the whole layout.
	 */
	private void initFirstTournPage(){
		currentTournTree = findViewById(R.id.current_tourn);
		llCurrentLastTournaments = (ViewGroup) currentTournTree.findViewById(R.id.ll_lasttournaments);
		tvEndCurrentRound = (TextView) currentTournTree.findViewById(R.id.tv_end_current_round);
		llCurrentTournamentRewards = (ViewGroup) currentTournTree.findViewById(R.id.ll_tourn_reward);
		currentTournBar = (ViewGroup) currentTournTree.findViewById(R.id.roundbar);

		ibAttack = currentTournTree.findViewById(R.id.ib_attack);
		ibAttack.setOnClickListener(this);
		tvSpectator = (TextView) currentTournTree.findViewById(R.id.tv_spectator);

		tvTeam1 = (TextView) currentTournTree.findViewById(R.id.tv_team1);
		tvTeam1Value = (TextView) currentTournTree.findViewById(R.id.tv_team1_value);

		tvTeam2 = (TextView) currentTournTree.findViewById(R.id.tv_team2);
		tvTeam2Value = (TextView) currentTournTree.findViewById(R.id.tv_team2_value);
	}
	
	private void initNextTournPage(){
		nextTournTree = findViewById(R.id.next_tourn);
		tvTotalRounds = (TextView) nextTournTree.findViewById(R.id.tv_total_rounds);
		tvTeams = (TextView) nextTournTree.findViewById(R.id.tv_teams);
		tvPlayers = (TextView) nextTournTree.findViewById(R.id.tv_players);
		tvRoundDuration = (TextView) nextTournTree.findViewById(R.id.tv_round_duration);
		tvPause = (TextView) nextTournTree.findViewById(R.id.tv_pause);
		tvLevels = (TextView) nextTournTree.findViewById(R.id.tv_levels);
		llNextTournamentRewards = (ViewGroup) nextTournTree.findViewById(R.id.ll_tourn_reward);
		
		ibJoin = nextTournTree.findViewById(R.id.ib_join);
		ibLeave = nextTournTree.findViewById(R.id.ib_leave);
		tvComingStart = (TextView) nextTournTree.findViewById(R.id.tv_timeleft);
		tvComingRegistration = (TextView) nextTournTree.findViewById(R.id.tv_endregistration);
		tvComingCost = (TextView) nextTournTree.findViewById(R.id.tv_entrycost);
		
		ibJoin.setOnClickListener(this);
		ibLeave.setOnClickListener(this);
		
	}
	
	private void initPastTournPage(){
		pastTournTree = findViewById(R.id.past_tourn);
		llPastTournamentRewards = (ViewGroup) pastTournTree.findViewById(R.id.ll_tourn_reward);
		pastTournBar = (ViewGroup) pastTournTree.findViewById(R.id.roundbar);
		llPastLastTournaments = (ViewGroup) pastTournTree.findViewById(R.id.ll_lasttournaments);
		tvPastTournaments = (TextView) pastTournTree.findViewById(R.id.tv_past_tourn);
		
	}
	
	/**
	 * The profile page is flipper child 3. Its back button undoes what showTeamProfile and the
	 * report's profile button did.
	 */
	private void initProfilePage(){
		ViewGroup profileView = (ViewGroup) findViewById(R.id.team_profile);

		tvProfileTeam = (TextView) profileView.findViewById(R.id.tv_team);
		tvProfileStatus = (TextView) profileView.findViewById(R.id.tv_status);
		tvProfileNum = (TextView) profileView.findViewById(R.id.tv_num);
		lvProfileMembers = (ListView) profileView.findViewById(R.id.lv_members);
		profilePgbItems = (ViewGroup) profileView.findViewById(R.id.pgb_items);
		profileBackButton = profileView.findViewById(R.id.ib_back);

		profileBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainTabActivity) getParent()).unsetFullScreen();
				// Set only when the page was opened from a report popup. Reopening the popup also
				// restores its dimmed background.
				if (mProfileDialog != null) {
					mProfileDialog.show();
					((MainTabActivity) getParent()).showPopUpBackground();
					mProfileDialog = null;
				}

				// Returns to the page that was shown before the profile opened.
				mViewFlipper.setDisplayedChild(mLastViewDisplayed);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume returns to the running page with the main tab bar, even if another page was
		// shown before pausing.
		mViewFlipper.setDisplayedChild(0);
		ibCurrentTournament.setSelected(true);
		ibNextTournament.setSelected(false);
		tabbar.setVisibility(View.VISIBLE);
		tabbarback.setVisibility(View.INVISIBLE);
		
		mUserStatus=((MainTabActivity)getParent()).getUserStatus();

		// A normal resume reloads from the server, which restarts the timers once data arrives.
		// After the spell list, only the timers restart and the loaded data is kept.
		if (!ignoreResume) {
			loadTournaments();
		} else {
			ignoreResume = false;
			initTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timers run on threads of their own: they stop with the screen and start again on
		// resume.
		if (timerTourn != null) {
			timerTourn.cancel();
			timerTourn = null;
		}
		if (timerAnimateTeams != null) {
			timerAnimateTeams.cancel();
			timerAnimateTeams = null;
		}
	}

	private void loadTournaments() {
		((MainTabActivity) getParent()).showGlobalWait();
		NetworkUtil.getTournaments(getApplicationContext(), new ResultHandler<GetTournamentsResponse>(new Handler()) {
			@Override
			public void onResponse(GetTournamentsResponse response) {
				super.onResponse(response);
				((MainTabActivity) getParent()).hideGlobalWait();
				// All three fields are cleared before the empty check. An empty or null list
				// therefore leaves no tournament set, and neither redraws the pages nor starts the
				// timers.
				comingTournament = null;
				currentTournament = null;
				finishedTournament.clear();

				if (response.tournaments != null && response.tournaments.size() > 0) {
					for (Tournament tournament : response.tournaments) {
						// If several tournaments share a state, the last coming or running one in
						// the list wins. Finished ones keep their list order.
						switch (tournament.state) {
						case coming:
							comingTournament = tournament;
							ibJoin.setVisibility(comingTournament.registered ? View.INVISIBLE : View.VISIBLE);
							ibLeave.setVisibility(comingTournament.registered ? View.VISIBLE : View.INVISIBLE);
							break;
						case finished:
							finishedTournament.add(tournament);
							break;
						case running:
							currentTournament = tournament;
							break;
						}
					}
					// With nothing running, the first finished tournament becomes lastTournament
					// and leaves the list, so showFinishedList shows only the older ones. When a
					// tournament is running, lastTournament keeps its earlier value.
					if (currentTournament == null) {
						lastTournament = finishedTournament.isEmpty() ? null : finishedTournament.remove(0);
					}
					
					// The next-tournament tab can be clicked only when a coming tournament exists,
					// since showNext reads its fields.
					ibNextTournament.setEnabled(comingTournament!=null);

					showCurrentTournamentView();
					initTimers();
				}
			}
		});

	}

	/**
	 * Each timer is created only when its field is null, so repeated calls after a reload or
	 * resume do not add timers. onPause nulls the fields so the next call recreates them.
	 */
	private void initTimers() {
		if (timerTourn == null) {
			timerTourn = new Timer();
			timerTourn.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// A TimerTask runs on the Timer's own thread, so the view updates are posted
					// to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshCurrentTournamentTimer();
							refreshNextTournamentTimer();
						}
					});
				}
			}, 1000, 1000);

		}

		if (timerAnimateTeams == null) {
			timerAnimateTeams = new Timer();
			timerAnimateTeams.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentRounds.size() > 0) {
								// The index advances before each display and wraps at the list
								// size: with 3 matches it goes 1, 2, 0, 1. The size check skips
								// the modulo when no current-round match is loaded.
								currentRoundShow = (currentRoundShow + 1) % (currentRounds.size());
								updateQuickWinValue(currentRoundShow);
							}
						}
					});
				}
			}, 3000, 3000);

		}
	}

	/**
	 * Shows both team numbers and xp values for one index of currentRounds. The index must be in
	 * range, which the caller's modulo ensures.
	 */
	private void updateQuickWinValue(int currentRoundShow) {
		TournamentRoundPart roundPart = currentRounds.get(currentRoundShow);

		tvTeam1.setText("Team " + roundPart.num_team1);
		tvTeam1Value.setText(String.valueOf(roundPart.xp_team1));
		tvTeam2.setText("Team " + roundPart.num_team2);
		tvTeam2Value.setText(String.valueOf(roundPart.xp_team2));
	}

	private void refreshCurrentTournamentTimer() {
		if (currentTournament != null) {
			// Time left is the tournament's time minus the status time. When it is zero or less,
			// the last text shown stays.
			long currentTournamentTimeLeft = currentTournament.time - mUserStatus.time;
			if (currentTournamentTimeLeft > 0) {
				tvEndCurrentRound.setText(Utils.formatTime(getApplicationContext(), (int)currentTournamentTimeLeft));
			}
		}

		if (comingTournament != null) {
			long comingTournamentTimeLeft = comingTournament.time - mUserStatus.time;
			// Registration closes end_registration before the start. For example, with 600 left
			// before the start and end_registration 100, 500 remain to register.
			long comingTournamentRegistrationLeft = comingTournamentTimeLeft - comingTournament.end_registration;
			if (comingTournamentTimeLeft > 0) {
				tvComingStart.setText(Utils.formatTime(getApplicationContext(),(int) comingTournamentTimeLeft));
			}
			if (comingTournamentRegistrationLeft > 0) {
				tvComingRegistration.setText(Utils.formatTime(getApplicationContext(), (int)comingTournamentRegistrationLeft));
			}
		}
	}

	private void refreshNextTournamentTimer() {

	}

	/**
	 * Falls back to the finished-tournament page when nothing is running and a finished one exists.
	 */
	private void showCurrentTournamentView() {

		// With nothing running and no finished tournament, the flipper stays on whatever child it
		// shows.
		if (currentTournament == null) {
			if (lastTournament != null) {
				showLastFinishedInCurrent();
			}
		} else {
			// this is current round
			mViewFlipper.setDisplayedChild(0);
			showCurrent();
		}
	}
	
	/**
	 * Child 2 is the next-tournament page. It is only reached through the tab, which is enabled
	 * only when a coming tournament exists.
	 */
	private void showNextTournamentsView() {
		mViewFlipper.setDisplayedChild(2);
		showNext();
	}

	private void showCurrent() {
		currentRounds.clear();
		// Only matches of the current round feed the score animation and the attack target lookup.
		for (TournamentRoundPart tournamentRoundPart : currentTournament.tournRounds) {
			if (tournamentRoundPart.num_round == currentTournament.cur_round) {
				currentRounds.add(tournamentRoundPart);
			}
		}
		inflateTournamentRewards(llCurrentTournamentRewards, currentTournament.tournRewards);
		fillTreeTournaments(currentTournament, currentTournTree, currentTournament.tournRounds, currentTournBar);

		// Registered users get the attack button; other users see the spectator label instead.
		tvSpectator.setVisibility(currentTournament.registered ? View.INVISIBLE : View.VISIBLE);
		ibAttack.setVisibility(!currentTournament.registered ? View.INVISIBLE : View.VISIBLE);

		showFinishedList(llCurrentLastTournaments);
	}

	/**
	 * showPastTournament deselects both tabs, so the running tab is selected again here, because
	 * this page stands in for the running tournament. The remaining finished tournaments are
	 * listed on the past page.
	 */
	private void showLastFinishedInCurrent() {
		showPastTournament(lastTournament, true);
		ibCurrentTournament.setSelected(true);
		showFinishedList(llPastLastTournaments);
	}

	/**
	 * Draws a finished tournament on child 1. With showLastTournaments true it stands in for the
	 * running page, keeping the main tab bar and the list of other finished tournaments. With
	 * false, as when opened from a list entry, the back bar shows and the list is hidden.
	 */
	private void showPastTournament(Tournament tournament, boolean showLastTournaments) {
		mViewFlipper.setDisplayedChild(1);
		tabbar.setVisibility(showLastTournaments ? View.VISIBLE : View.INVISIBLE);
		tabbarback.setVisibility(!showLastTournaments ? View.VISIBLE : View.INVISIBLE);
		ibCurrentTournament.setSelected(false);
		ibNextTournament.setSelected(false);

		inflateTournamentRewards(llPastTournamentRewards, tournament.tournRewards);
		fillTreeTournaments(tournament, pastTournTree, tournament.tournRounds, pastTournBar);
		
		tvPastTournaments.setVisibility(showLastTournaments?View.VISIBLE:View.GONE);
		llPastLastTournaments.setVisibility(!showLastTournaments?View.GONE:View.VISIBLE);

	}

	private void showNext() {
		inflateTournamentRewards(llNextTournamentRewards, comingTournament.tournRewards);
		tvTotalRounds.setText(String.valueOf(comingTournament.nb_rounds));
		// A bracket of nb_rounds rounds holds 2 to that power teams, so 3 rounds give 8 teams.
		tvTeams.setText(String.valueOf((int)Math.pow(2, comingTournament.nb_rounds)));
		// A max_users or max_level of 999999 is printed as "min+", otherwise as "min-max", for
		// example "5-20".
		tvPlayers.setText(comingTournament.min_users + (comingTournament.max_users == 999999 ? "+" : "-"+comingTournament.max_users));
		tvRoundDuration.setText(Utils.formatTimeHour(getApplicationContext(), comingTournament.round_duration));
		tvPause.setText(Utils.formatTimeHour(getApplicationContext(), comingTournament.pause_duration));
		tvLevels.setText(comingTournament.min_level+(comingTournament.max_level == 999999 ? "+" : "-"+comingTournament.max_level));
		tvComingCost.setText(String.valueOf(comingTournament.buyin));
	}

	/**
	 * Rebuilds the list of finished tournaments on each call. Rows alternate light and dark
	 * backgrounds, starting with light, and each row's click opens its tournament without the
	 * list.
	 */
	private void showFinishedList(ViewGroup target) {
		target.removeAllViews();
		boolean even = true;
		for (final Tournament tournament : finishedTournament) {
			TournamentLastTournamentView tournamentView = new TournamentLastTournamentView(this,
					Utils.formatTimeAgo(getApplicationContext(), mUserStatus.time, tournament.date), even ? R.color.bg_bluelight : R.color.bg_bluedark);
			tournamentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPastTournament(tournament, false);

				}
			});
			even = even ? false : true;
			target.addView(tournamentView);
		}
	}

	/**
	 * Clears and refills a reward list. Each row's rank range text comes from getRankText.
	 */
	private void inflateTournamentRewards(ViewGroup group, List<TournamentRewardPart> tournamentRewardParts) {
		group.removeAllViews();
		for (TournamentRewardPart tournamentRewardPart : tournamentRewardParts) {
			group.addView(new TournamentRewardView(this, tournamentRewardPart.title, getRankText(
					tournamentRewardPart.from, tournamentRewardPart.to), tournamentRewardPart.icon));
		}
	}

	/**
	 * Draws a bracket in three passes. It clears every slot's team texts and win marks, hides slot
	 * groups beyond nb_rounds and labels the round bar. It then fills the slots from the round
	 * parts and makes each one open that match's report.
	 */
	private void fillTreeTournaments(final Tournament tournament, final View tree, List<TournamentRoundPart> tournamentRoundParts,
			ViewGroup currentTournBar) {

		Collection<Integer> layouts = treeHelper.values();
		ViewGroup teamTreeItem;
		for (Integer l : layouts) {
			teamTreeItem = (ViewGroup) tree.findViewById(l);
			((TextView) teamTreeItem.findViewById(R.id.tv_top)).setText("");
			((TextView) teamTreeItem.findViewById(R.id.tv_bottom)).setText("");
			((ImageView) teamTreeItem.findViewById(R.id.iv_wintop)).setVisibility(View.INVISIBLE);
			((ImageView) teamTreeItem.findViewById(R.id.iv_winbottom)).setVisibility(View.INVISIBLE);
		}

		// Only round counts of 2 and 3 hide slots; any other count shows all four levels. For 2
		// rounds, only fl1_1, fl1_2 and fl2_1 stay among the slots.
		if (tournament.nb_rounds == 2) {
			setVisibilityOfLevel3Tree(tree, View.GONE);
			setVisibilityOfLevel4Tree(tree, View.GONE);
		} else if (tournament.nb_rounds == 3) {
			setVisibilityOfLevel3Tree(tree, View.VISIBLE);
			setVisibilityOfLevel4Tree(tree, View.GONE);
		} else {
			setVisibilityOfLevel3Tree(tree, View.VISIBLE);
			setVisibilityOfLevel4Tree(tree, View.VISIBLE);
		}

		// Rounds before the last get numbered labels, the last gets the final label, and the
		// remaining children are blanked. For nb_rounds 3, children 0 and 1 get rounds 1 and 2,
		// child 2 gets the final and child 3 is empty. The bar needs at least four children.
		int i=0;
		for (i = 0; i < tournament.nb_rounds-1; i++) {
			((TextView)currentTournBar.getChildAt(i)).setText(getString(R.string.tournaments_round, i + 1));
		}
		((TextView)currentTournBar.getChildAt(i)).setText(getString(R.string.tournaments_roundfinal));
		for(i++;i<4;i++){
			((TextView)currentTournBar.getChildAt(i)).setText("");
		}

		for (final TournamentRoundPart tournamentRoundPart : tournamentRoundParts) {
			// The slot is found from num_round and num_line through treeHelper. It is made visible
			// even if its level was hidden above.
			teamTreeItem = (ViewGroup) tree.findViewById(treeHelper.get(tournamentRoundPart.num_round + "_" + tournamentRoundPart.num_line));
			teamTreeItem.setVisibility(View.VISIBLE);
			((TextView) teamTreeItem.findViewById(R.id.tv_top)).setText(getString(R.string.team, tournamentRoundPart.num_team1));
			((TextView) teamTreeItem.findViewById(R.id.tv_bottom)).setText(getString(R.string.team, tournamentRoundPart.num_team2));
			((ImageView) teamTreeItem.findViewById(R.id.iv_wintop)).setVisibility(tournamentRoundPart.num_winner == 1 ? View.VISIBLE : View.INVISIBLE);
			((ImageView) teamTreeItem.findViewById(R.id.iv_winbottom)).setVisibility(tournamentRoundPart.num_winner == 2 ? View.VISIBLE : View.INVISIBLE);
			// Captures this tournament and match so the report request names the right round and
			// line.
			teamTreeItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getTournReport(tournament, tournamentRoundPart);
				}
			});
		}
	}

	/**
	 * Shows or hides the slots and connectors that are added when the bracket grows from 2 to 3
	 * rounds.
	 */
	private void setVisibilityOfLevel3Tree(View parent, int visibility) {
		parent.findViewById(R.id.fl1_3).setVisibility(visibility);
		parent.findViewById(R.id.fl1_4).setVisibility(visibility);
		parent.findViewById(R.id.fl2_2).setVisibility(visibility);
		parent.findViewById(R.id.fl3_1).setVisibility(visibility);

		parent.findViewById(R.id.iv_link1_3).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_3_4).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_4).setVisibility(visibility);
		parent.findViewById(R.id.iv_link2_1).setVisibility(visibility);
		parent.findViewById(R.id.iv_link2_1_2).setVisibility(visibility);
		parent.findViewById(R.id.iv_link2_2).setVisibility(visibility);
	}

	/**
	 * Shows or hides the slots and connectors that are added when the bracket grows from 3 to 4
	 * rounds.
	 */
	private void setVisibilityOfLevel4Tree(View parent, int visibility) {
		parent.findViewById(R.id.fl1_5).setVisibility(visibility);
		parent.findViewById(R.id.fl1_6).setVisibility(visibility);
		parent.findViewById(R.id.fl1_7).setVisibility(visibility);
		parent.findViewById(R.id.fl1_8).setVisibility(visibility);
		parent.findViewById(R.id.fl2_3).setVisibility(visibility);
		parent.findViewById(R.id.fl2_4).setVisibility(visibility);
		parent.findViewById(R.id.fl3_2).setVisibility(visibility);
		parent.findViewById(R.id.fl4_1).setVisibility(visibility);

		parent.findViewById(R.id.iv_link1_5).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_6).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_7).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_8).setVisibility(visibility);

		parent.findViewById(R.id.iv_link1_5_6).setVisibility(visibility);
		parent.findViewById(R.id.iv_link1_7_8).setVisibility(visibility);

		parent.findViewById(R.id.iv_link2_3).setVisibility(visibility);
		parent.findViewById(R.id.iv_link2_3_4).setVisibility(visibility);
		parent.findViewById(R.id.iv_link2_4).setVisibility(visibility);

		parent.findViewById(R.id.iv_link3_1).setVisibility(visibility);
		parent.findViewById(R.id.iv_link3_2).setVisibility(visibility);
		parent.findViewById(R.id.iv_link3_1_2).setVisibility(visibility);
	}

	/**
	 * The global wait indicator is hidden only once the report reply arrives.
	 */
	private void getTournReport(final Tournament tournament, final TournamentRoundPart tournamentRoundPart) {
		((MainTabActivity) getParent()).showGlobalWait();
		NetworkUtil.getTournWarReport(getApplicationContext(), tournament.id, tournamentRoundPart.num_round,
				tournamentRoundPart.num_line, new ResultHandler<GetTournWarReportResponse>(new Handler()) {
					@Override
					public void onResponse(GetTournWarReportResponse response) {
						super.onResponse(response);
						((MainTabActivity) getParent()).hideGlobalWait();
						showReport(response, tournamentRoundPart, tournament.id);
					}
				});

	}

	private void showReport(final GetTournWarReportResponse response, final TournamentRoundPart tournamentRoundPart,
			final int tournId) {

		View v = LayoutInflater.from(this).inflate(R.layout.popup_tourn_report, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		((MainTabActivity) getParent()).showPopUpBackground();
		// The left panel is team 1 and the right panel team 2. Each shows the team number from the
		// report and the xp from the bracket's round part.
		final View leftReport = v.findViewById(R.id.left_report);
		final View rightReport = v.findViewById(R.id.right_report);

		((TextView) leftReport.findViewById(R.id.tv_team_title)).setText(getString(R.string.team,
				response.warReport.num_team1));
		((TextView) leftReport.findViewById(R.id.tv_team_value)).setText(String.valueOf(tournamentRoundPart.xp_team1));

		((TextView) rightReport.findViewById(R.id.tv_team_title)).setText(getString(R.string.team,
				response.warReport.num_team2));
		((TextView) rightReport.findViewById(R.id.tv_team_value)).setText(String.valueOf(tournamentRoundPart.xp_team2));

		((TextView) v.findViewById(R.id.header3))
				.setText(WarState.finished.equals(response.warReport.state) ? R.string.tournaments_report_xp
						: R.string.tournaments_report_lost);
		((TextView) v.findViewById(R.id.header4))
				.setText(WarState.finished.equals(response.warReport.state) ? R.string.tournaments_report_reward
						: R.string.tournaments_report_xp);

		// The column headers set above depend on the war state: a finished war shows xp and
		// reward, and any other state shows lost and xp. Both a panel and its select button switch
		// the shown team.
		final View ibLeft = leftReport.findViewById(R.id.ib_team_select);
		final View ibRight = rightReport.findViewById(R.id.ib_team_select);

		final ListView lvReport = (ListView) v.findViewById(R.id.lv_member_report);

		ibLeft.setSelected(true);
		ibRight.setSelected(false);
		leftReport.setSelected(true);
		rightReport.setSelected(false);

		// Members with num_team 1 or 2 go to the matching list; any other value is left out of
		// both lists.
		final List<TournWarMemberPart> team1members = new ArrayList<TournWarMemberPart>();
		final List<TournWarMemberPart> team2members = new ArrayList<TournWarMemberPart>();

		for (TournWarMemberPart tournWarMemberPart : response.warReport.tournWarMembers) {
			if (tournWarMemberPart.num_team == 1) {
				team1members.add(tournWarMemberPart);
			} else if (tournWarMemberPart.num_team == 2) {
				team2members.add(tournWarMemberPart);
			}
		}

		// Team 1 is shown first, matching the selected left panel.
		lvReport.setAdapter(new TournamentReportAdapter(this, R.layout.popup_report_item, team1members, response.warReport.state));

		OnClickListener leftClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ibLeft.setSelected(true);
				ibRight.setSelected(false);
				leftReport.setSelected(true);
				rightReport.setSelected(false);
				lvReport.setAdapter(new TournamentReportAdapter(TournamentActivity.this, R.layout.popup_report_item, team1members,
						response.warReport.state));
			}
		};
		leftReport.setOnClickListener(leftClickListener);
		ibLeft.setOnClickListener(leftClickListener);

		OnClickListener rightClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ibLeft.setSelected(false);
				ibRight.setSelected(true);
				leftReport.setSelected(false);
				rightReport.setSelected(true);
				lvReport.setAdapter(new TournamentReportAdapter(TournamentActivity.this, R.layout.popup_report_item, team2members,
						response.warReport.state));

			}
		};
		rightReport.setOnClickListener(rightClickListener);
		ibRight.setOnClickListener(rightClickListener);

		// The popup is hidden, not dismissed, and kept in mProfileDialog so the profile back
		// button can show it again. The team opened is the one whose panel is selected.
		v.findViewById(R.id.ib_profile).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProfileDialog = dialog;
				dialog.hide();
				((MainTabActivity) getParent()).hidePopupBackground();
				showTeamProfile(tournId, leftReport.isSelected() ? tournamentRoundPart.num_team1
						: tournamentRoundPart.num_team2);

			}
		});

		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});

	}

	/**
	 * Remembers the current child, opens the team page on child 3 in full screen, and shows the
	 * progress bar until the member list arrives.
	 */
	private void showTeamProfile(final int tourn_id, final int team_id) {
		mLastViewDisplayed = mViewFlipper.getDisplayedChild();
		mViewFlipper.setDisplayedChild(3);
		((MainTabActivity) getParent()).setFullScreen();
		tvProfileTeam.setText(getString(R.string.team_full, team_id));
		profilePgbItems.setVisibility(View.VISIBLE);
		NetworkUtil.getTeamMembers(getApplicationContext(), tourn_id, team_id, new ResultHandler<GetTeamMembersResponse>(
				new Handler()) {
			@Override
			public void onResponse(GetTeamMembersResponse response) {
				super.onResponse(response);
				profilePgbItems.setVisibility(View.INVISIBLE);
				String totalText = getResources().getQuantityString(R.plurals.guild_members, response.list.members.size(),
						response.list.members.size());
				tvProfileNum.setText(totalText);

				// States other than the four listed keep the empty string.
				int statusText = R.string.empty;
				switch (response.list.state) {
				case running:
					statusText = R.string.tournaments_state_running;
					break;
				case waiting:
					statusText = R.string.tournaments_state_waiting;
					break;
				case lost:
					statusText = R.string.tournaments_state_lost;
					break;
				case won:
					statusText = R.string.tournaments_state_won;
					break;
				}
				tvProfileStatus.setText(statusText);

				// Each member row's actions go through this listener. The status's tutorial flag
				// is passed to the adapter.
				lvProfileMembers.setAdapter(new SearchEnemyAdapter(TournamentActivity.this, R.layout.attack_person_item, response.list.members,
						new AttackListener() {
							@Override
							public void onShowProfile(EnemyPart enemyPart) {
								((MainTabActivity)getParent()).showPlayerProfilePopup(enemyPart);								
							}
							@Override
							public void onSpell(EnemyPart enemyPart) {
								mCurrentEnemyPart = enemyPart;
								// Makes the next onResume skip the reload on return from the spell
								// list.
								ignoreResume = true;
								((MainTabActivity) getParent()).goToSpellList(mCurrentEnemyPart);
							}
							@Override
							public void onAttackKind(EnemyPart enemyPart) {
								// The list stays disabled while the attack-kind popup is open, and
								// that popup's paths re-enable it.
								lvProfileMembers.setEnabled(false);
								showSpecialAttackPopup(enemyPart);
							}
							@Override
							public void onAttack(EnemyPart enemyPart) {
								// If needShowNoMoreAttack(1) returns true, the attack stops, the
								// list stays enabled and no progress shows. A plain attack sends a
								// null attack type.
								if (!attackPending) {
									if (!((MainTabActivity) getParent()).needShowNoMoreAttack(1)) {
										profilePgbItems.setVisibility(View.VISIBLE);
										lvProfileMembers.setEnabled(false);
										attackPending = true;

										NetworkUtil.doAttack(getApplicationContext(), null, enemyPart.enemyId,
												new DoAttackResponse(new Handler()));
									}
								}
							}
						}, mUserStatus.do_tuto));
			}
		});
	}

	private void showSpecialAttackPopup(final EnemyPart enemyPart) {
		View v = LayoutInflater.from(TournamentActivity.this).inflate(R.layout.popup_chooseaction, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		((TextView) v.findViewById(R.id.title)).setText(getString(R.string.popup_choose_attack_title, enemyPart.pseudo));
		final View agress = v.findViewById(R.id.ib_aggress);
		final View hurt = v.findViewById(R.id.ib_hurt);
		final View assail = v.findViewById(R.id.ib_assail);
		// Each kind is enabled only when bravery reaches the number later passed to
		// needShowNoMoreAttack for it: 2, 3 and 5.
		agress.setEnabled(mUserStatus.bravery >= 2);
		hurt.setEnabled(mUserStatus.bravery >= 3);
		assail.setEnabled(mUserStatus.bravery >= 5);
		((MainTabActivity) getParent()).showPopUpBackground();

		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
				lvProfileMembers.setEnabled(true);
			}
		});

		agress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a request is sent, the list stays disabled until DoAttackResponse
				// re-enables it. When needShowNoMoreAttack stops the attack, the list is
				// re-enabled here. In both cases the popup closes.
				if (!attackPending) {
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(2)) {
						attackPending = true;

						NetworkUtil.doAttack(getApplicationContext(), AttackType.aggress, enemyPart.enemyId,
								new DoAttackResponse(new Handler()));
					}else{
						lvProfileMembers.setEnabled(true);
					}
				}
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});

		hurt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!attackPending) {
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(3)) {
						attackPending = true;
						NetworkUtil.doAttack(getApplicationContext(), AttackType.gash, enemyPart.enemyId, new DoAttackResponse(
								new Handler()));
					}else{
						lvProfileMembers.setEnabled(true);
					}
				}
				((MainTabActivity) getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});

		assail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!attackPending) {
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(5)) {
						attackPending = true;
						NetworkUtil.doAttack(getApplicationContext(), AttackType.assail, enemyPart.enemyId, new DoAttackResponse(
								new Handler()));
					}else{
						lvProfileMembers.setEnabled(true);
					}
				}
				((MainTabActivity) getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Copies the reply's status into the existing mUserStatus object rather than replacing the
	 * field. It then recalculates the stats and lets the parent show the result popup.
	 */
	private void onAttackWonLost(DoAttackWonLostResponse response, boolean won) {
		Utils.copy(response.userStatus, mUserStatus);
		mUserStatus.calcAndFixUserStats(getApplicationContext());
		((MainTabActivity) getParent()).showAttackResultPopup(response, won);
	}

	/**
	 * A from of 3 and a to of 3 give "3", 4 and 10 give "4-10", and a to of 999999 gives "4+".
	 */
	private String getRankText(int from, int to) {
		return from == to ? String.valueOf(from) : new StringBuilder(String.valueOf(from)).append(to == 999999 ? "+" : ("-" + to)).toString();
	}

	/**
	 * One reply handler shared by every doAttack call from this page.
	 */
	class DoAttackResponse extends ResultHandler<Response> {

		public DoAttackResponse(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(Response response) {
			super.onResponse(response);
			// These resets run before the code check, so every reply, including unlisted codes,
			// frees the next attack and re-enables the member list.
			attackPending = false;
			profilePgbItems.setVisibility(View.INVISIBLE);
			lvProfileMembers.setEnabled(true);
			switch (response.code) {
			case Constants.DO_ATTACK_RESPONSE_WON:
				// Won and lost replies are cast to DoAttackWonLostResponse to read the new user
				// status.
				onAttackWonLost((DoAttackWonLostResponse) response, true);
				break;
			case Constants.DO_ATTACK_RESPONSE_LOST:
				onAttackWonLost((DoAttackWonLostResponse) response, false);
				break;
			case Constants.DO_ATTACK_RESPONSE_MISSING_LIFE:
				DialogUtil.showSimpleDialog(TournamentActivity.this, R.string.empty, R.string.attack_enemynomorelife,
						new OnPopupCloseListener() {
							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			case Constants.DO_ATTACK_RESPONSE_INCOMPATIBLE:
				DialogUtil.showSimpleDialog(TournamentActivity.this, R.string.empty, R.string.attack_incompatible,
						new OnPopupCloseListener() {
							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			case Constants.DO_ATTACK_RESPONSE_INVISIBLE:
				DialogUtil.showSimpleDialog(TournamentActivity.this, R.string.empty, R.string.attack_invisible,
						new OnPopupCloseListener() {
							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			// For this code the parent's needShowNoMoreAttack is called with 500, and its return
			// value is ignored.
			case Constants.DO_ATTACK_RESPONSE_NO_MORE_LIFE:
				((MainTabActivity) getParent()).needShowNoMoreAttack(500);
				break;

			}

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the buttons this activity registered itself on.
		switch (v.getId()) {
		case R.id.ib_join:
			showJoinTournamentPopup();
			break;
		case R.id.ib_attack:
			doAttackCurrentTournament();
			break;
		case R.id.ib_leave:
			showLeaveTournamentPopup();
			break;
		case R.id.ib_past_tourn_back:
			// Back from a finished tournament that was opened from the list. It redraws the
			// running or last-finished page and restores the main tab bar.
			showCurrentTournamentView();
			ibCurrentTournament.setSelected(true);
			ibNextTournament.setSelected(false);
			tabbar.setVisibility(View.VISIBLE);
			tabbarback.setVisibility(View.INVISIBLE);
			break;
		case R.id.ib_current_tourn:
			// Clicks on the tab that is already selected do nothing, so the page is not redrawn.
			if(!ibCurrentTournament.isSelected()){
				ibCurrentTournament.setSelected(true);
				ibNextTournament.setSelected(false);
				showCurrentTournamentView();
			}
			break;
		case R.id.ib_next_tourn:
			if(!ibNextTournament.isSelected()){
				ibCurrentTournament.setSelected(false);
				ibNextTournament.setSelected(true);
				showNextTournamentsView();
			}
			break;
		}
	}

	/**
	 * Finds the current-round match that includes the user's team and opens the other team's
	 * profile. For example, with cur_team 5 and a match of 5 against 6, team 6 opens. If no match
	 * includes cur_team, enemyTeam stays 0 and is passed on as is.
	 */
	private void doAttackCurrentTournament() {
		try{
			int enemyTeam = 0;
	
			for (TournamentRoundPart tournRound : currentRounds) {
				if (tournRound.num_team1 == currentTournament.cur_team) {
					enemyTeam = tournRound.num_team2;
					break;
				} else if (tournRound.num_team2 == currentTournament.cur_team) {
					enemyTeam = tournRound.num_team1;
					break;
				}
			}
			showTeamProfile(currentTournament.id, enemyTeam);
		}catch(Exception e){
			
		}
	}

	private void showLeaveTournamentPopup() {

		String text = getString(R.string.tournaments_leave_title);
		// A cost line is added only for a positive buyin.
		if (comingTournament.buyin > 0) {
			text += "\n" + getString(R.string.tournaments_leave_cost, comingTournament.buyin);
		}
		DialogUtil.showConfirmDialog(this, text, new OnConfirmListener() {

			@Override
			public void yes() {
				NetworkUtil.leaveTournament(getApplicationContext(), comingTournament.id, new ResultHandler<LeaveTournamentResponse>(
						new Handler()) {
					@Override
					public void onResponse(LeaveTournamentResponse response) {
						super.onResponse(response);
						// Code 0 means success: the status is copied in place and the buttons swap
						// back to join. Other codes change nothing.
						if (response.code == 0) {
							Utils.copy(response.userStatus, mUserStatus);
							ibJoin.setVisibility(View.VISIBLE);
							ibLeave.setVisibility(View.INVISIBLE);
						}
					}
				});
			}

			@Override
			public void no() {
			}
		});

	}

	private void showJoinTournamentPopup() {
		String text = getString(R.string.tournaments_join_title);
		if (comingTournament.buyin > 0) {
			text += "\n" + getString(R.string.tournaments_join_cost, comingTournament.buyin);
		}
		DialogUtil.showConfirmDialog(this, text, new OnConfirmListener() {

			@Override
			public void yes() {
				NetworkUtil.joinTournament(getApplicationContext(), comingTournament.id, new ResultHandler<JoinTournamentResponse>(
						new Handler()) {
					@Override
					public void onResponse(JoinTournamentResponse response) {
						super.onResponse(response);
						// On code 0 the status is copied in place and the buttons swap to leave.
						// The locked and not-enough codes show errors; any other code shows
						// nothing.
						if (response.code == 0) {
							Utils.copy(response.userStatus, mUserStatus);
							ibJoin.setVisibility(View.INVISIBLE);
							ibLeave.setVisibility(View.VISIBLE);
						} else if (response.code == JoinTournamentResponse.RESPONSE_JOIN_TOURNAMENT_LOCKED) {
							DialogUtil.showErrorDialog(TournamentActivity.this, R.string.tournaments_locked);
						} else if (response.code == JoinTournamentResponse.RESPONSE_JOIN_TOURNAMENT_NOT_ENOUGH) {
							DialogUtil.showErrorDialog(TournamentActivity.this, R.string.tournaments_not_enough);
						}

					}
				});
			}

			@Override
			public void no() {
			}
		});
	}
}
