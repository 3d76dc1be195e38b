/*
 * Runs the guild tab as a child screen of MainTabActivity. A ViewFlipper switches between pages
 * for intro, join, menu, search, declare-war, quest map and members, and each page is wired by its
 * init method when it is shown. Server calls go through NetworkUtil with a ResultHandler built on
 * a new Handler. Many successful responses pass their userStatus to Utils.copy with mUserStatus as
 * the target, so later pages read guild info, rights and the current quest from that shared
 * object. Popups are inflated layouts shown through DialogUtil, and the parent's popup background
 * is shown and hidden around most of them.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.GuildMenuRequestAdapter;
import com.ixrelin.heroiclegends.adapters.GuildMenuWarQuestAdapter;
import com.ixrelin.heroiclegends.adapters.JoinGuildAdapter;
import com.ixrelin.heroiclegends.adapters.SearchGuildAdapter;
import com.ixrelin.heroiclegends.adapters.SearchMemberGuildAdapter;
import com.ixrelin.heroiclegends.adapters.WarReportAdapter;
import com.ixrelin.heroiclegends.anim.AnimUtil;
import com.ixrelin.heroiclegends.dto.AcceptMemberResponse;
import com.ixrelin.heroiclegends.dto.AcceptWarResponse;
import com.ixrelin.heroiclegends.dto.CreateGuildResponse;
import com.ixrelin.heroiclegends.dto.DeclareWarResponse;
import com.ixrelin.heroiclegends.dto.DoAttackWonLostResponse;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.EngageQuestResponse;
import com.ixrelin.heroiclegends.dto.GetGuildEventsResponse;
import com.ixrelin.heroiclegends.dto.GetMembersResponse;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse.Side;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse.WarReport;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse.WarReport.WarMember;
import com.ixrelin.heroiclegends.dto.GetQuestReportResponse;
import com.ixrelin.heroiclegends.dto.GetQuestStatusResponse;
import com.ixrelin.heroiclegends.dto.GetQuestsResponse;
import com.ixrelin.heroiclegends.dto.GetUserRightsResponse;
import com.ixrelin.heroiclegends.dto.GiveGuildMasterResponse;
import com.ixrelin.heroiclegends.dto.GuildEventPart;
import com.ixrelin.heroiclegends.dto.GuildPart;
import com.ixrelin.heroiclegends.dto.KickMemberResponse;
import com.ixrelin.heroiclegends.dto.QuestActionPart;
import com.ixrelin.heroiclegends.dto.QuestReportActionPart;
import com.ixrelin.heroiclegends.dto.QuestReportMemberPart;
import com.ixrelin.heroiclegends.dto.QuitGuildResponse;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SearchGuildsResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.AttackType;
import com.ixrelin.heroiclegends.enums.GuildEventFilter;
import com.ixrelin.heroiclegends.enums.QuestLocation;
import com.ixrelin.heroiclegends.enums.WarType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.DialogUtil.OnConfirmListener;
import com.ixrelin.heroiclegends.util.DialogUtil.OnPopupCloseListener;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;
import com.ixrelin.heroiclegends.views.widget.QuestItemView;
import com.ixrelin.heroiclegends.views.widget.QuestTaskView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses getParent() cast to MainTabActivity throughout, so this activity must be hosted by that
 * parent or every cast throws ClassCastException.
 */
public class GuildActivity extends TopBarActivity {
	/**
	 * Set to true just before each doAttack call. It is cleared by DoAttackResponse on both
	 * response and error, and by doResume. While it is true, further attack taps are ignored, so
	 * only one attack request is in flight at a time.
	 */
	private boolean attackPending;
	/**
	 * Set by onSpell before leaving for the spell list. The next init consumes it and skips page
	 * selection once, so the user comes back to the page they left.
	 */
	private boolean ignoreResume = false;

	/**
	 * Row callbacks that SearchGuildAdapter receives for the guild search list: declaring war on a
	 * guild or listing its members.
	 */
	public static interface GuildListActionListener {
		void onDeclareWar(GuildPart guildPart);

		void onShowMembers(GuildPart guildPart);
	}

	/**
	 * Row callbacks that JoinGuildAdapter receives for the join list: sending a join request or
	 * listing a guild's members.
	 */
	public static interface GuildListJoinActionListener {
		void onJoin(GuildPart guildPart);

		void onShowMembers(GuildPart guildPart);
	}

	/**
	 * Row callbacks for the member list built in initShowMembers. Each one takes the EnemyPart of
	 * the row that was tapped.
	 */
	public static interface GuildPersonListener {
		void onAttack(EnemyPart enemyPart);

		void onAttackKind(EnemyPart enemyPart);

		void onEdit(EnemyPart enemyPart);

		void onShowProfile(EnemyPart enemyPart);

		void onSpell(EnemyPart enemyPart);
	}

	/**
	 * Callbacks for guild event rows. The two implementations in loadListMenu leave empty the
	 * handlers that their list type does not use.
	 */
	public static interface OnGuildMenuSee {
		void onAcceptUser(GuildEventPart guildEvent);

		void onAcceptWar(final GuildEventPart guildEvent);

		void onBattleShow(final GuildEventPart guildEvent);

		void onSeeCurrentQuest(final GuildEventPart guildEvent);

		void onSeeQuestReport(GuildEventPart eventPart);

		void onSeeUserProfile(GuildEventPart eventPart);

		void onSeeWarReport(GuildEventPart eventPart);
	}

	/**
	 * Shared result handler for every doAttack call, from the plain attack button and from the
	 * three special attacks. Both paths end here, and the wait indicator and member list are
	 * restored before the code is examined.
	 */
	class DoAttackResponse extends ResultHandler<Response> {
		public DoAttackResponse(Handler handler) {
			super(handler);
		}

		@Override
		public void onError() {
			super.onError();
			// Clearing the flag on error keeps a failed request from blocking every later attack.
			attackPending = false;
			showMembersWait.setVisibility(View.INVISIBLE);
			lvGuildMembers.setEnabled(true);
		}

		@Override
		public void onResponse(Response response) {
			super.onResponse(response);
			attackPending = false;
			showMembersWait.setVisibility(View.INVISIBLE);
			lvGuildMembers.setEnabled(true);
			// The won and lost codes cast the response to DoAttackWonLostResponse. For those codes
			// the network layer must deliver that subtype, or the cast throws ClassCastException.
			switch (response.code) {
			case Constants.DO_ATTACK_RESPONSE_WON:
				onAttackWonLost((DoAttackWonLostResponse) response, true);
				break;
			case Constants.DO_ATTACK_RESPONSE_LOST:
				onAttackWonLost((DoAttackWonLostResponse) response, false);
				break;
			case Constants.DO_ATTACK_RESPONSE_INVISIBLE:
				// The invisible, enemy-out-of-life and incompatible outcomes each show an
				// informational dialog with an empty title and a close listener that returns
				// false.
				DialogUtil.showSimpleDialog(GuildActivity.this,
						R.string.empty, R.string.attack_invisible,
						new OnPopupCloseListener() {

							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			case Constants.DO_ATTACK_RESPONSE_MISSING_LIFE:
				DialogUtil.showSimpleDialog(GuildActivity.this,
						R.string.empty, R.string.attack_enemynomorelife,
						new OnPopupCloseListener() {

							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			case Constants.DO_ATTACK_RESPONSE_INCOMPATIBLE:
				DialogUtil.showSimpleDialog(GuildActivity.this,
						R.string.empty, R.string.attack_incompatible,
						new OnPopupCloseListener() {

							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			// When the attacker has run out, the parent's needShowNoMoreAttack handles the message
			// instead of a local dialog.
			case Constants.DO_ATTACK_RESPONSE_NO_MORE_LIFE:
				((MainTabActivity) (getParent()))
						.needShowNoMoreAttack(500);
				break;
			default:
				attackPending = false;
				showMembersWait.setVisibility(View.INVISIBLE);
				lvGuildMembers.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * The member whose rights page is open. Make-chief, kick and the rights save on ib_back all
	 * send its enemyId, so it must be set by showMemberDetail before those buttons are reachable.
	 */
	private EnemyPart mCurrentMemberDetail;
	/**
	 * Quest level from 1 to 5 chosen in the not-started quest popup. It is reset to 1 each time
	 * that popup opens and is sent to engageQuest on start.
	 */
	private int mCurrentQuestLevel;

	/**
	 * Guild picked from the search list. onDeclareWar sets it before showDeclareWar, and
	 * initDeclareWar and declareWar both dereference it.
	 */
	private GuildPart mSelectedWarGuildPart;

	/**
	 * Status snapshot taken from the parent in init. Successful responses are passed to Utils.copy
	 * with this object as the destination, and adapters receive it to decide what each row shows.
	 */
	private UserStatus mUserStatus;

	/**
	 * War size picked on the declare-war page. It starts as small on every initDeclareWar and is
	 * sent with declareWar.
	 */
	private WarType currentWarType;

	/**
	 * Flipper children by index, as the show methods use them: 0 intro, 1 join, 2 menu, 3 search,
	 * 4 declare war, 5 quest map, 6 members.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Page that was visible before showDeclareWar or showMembers switched away. The back buttons
	 * on those pages return to it.
	 */
	private int mLastViewFlipperIndex;
	private View mButtonCreate;
	private View mButtonJoin;

	/**
	 * Highlight images for the three war sizes. After updateDeclareWarSelection only the one
	 * matching currentWarType is visible.
	 */
	private ImageView smallSelect, warSelect, epicSelect;
	/**
	 * Views on the member rights page, the second child of vfMembers. They are looked up once in
	 * initShowMembers and refilled by showMemberDetail for each member.
	 */
	private ViewGroup flMemberDetailCharac;
	private TextView memberDetailName;
	private TextView memberDetailLevel;
	private View btnKick;
	private View btnDesignGM;
	private ToggleButton tbAcceptMembers;
	private ToggleButton tbKickMembers;
	private ToggleButton tbEngageWar;
	private ToggleButton tbAcceptWar;
	private ToggleButton tbEngageQuests;
	private ToggleButton tbGiveRights;

	/**
	 * Child 0 is the member list and child 1 is the rights page. The ib_back handler checks which
	 * child is shown to decide whether to save rights or leave the page.
	 */
	private ViewFlipper vfMembers;
	private ToggleButton mButtonMercenaries;
	private ToggleButton mButtonInvisibility;
	private View small;
	private View war;
	private View epic;

	/**
	 * Two nested scroll views that the quest-map touch handler pans together. mx and my hold the
	 * last touch position the handler processed.
	 */
	private ScrollView vScroll;
	private HorizontalScrollView hScroll;
	private float mx, my;

	private View btnBack;
	private View showMembersWait;
	/**
	 * Page index sent to searchGuilds for the join list and the bound the next button compares
	 * against. After each successful search both are replaced with the server's pageNum and
	 * nbPages.
	 */
	private int joinCurrentPage;
	private int joinMaxPage;
	private EditText etSearch;
	/**
	 * Paging state for the search list. The search and declare-war listeners both read and change
	 * it.
	 */
	private int searchCurrentPage;
	private int searchMaxPage;
	private ListView lvSearchGuild;
	private View searchProgress;

	/**
	 * Back calls init rather than a fixed page, so it lands on the intro, menu or quest map
	 * depending on guild membership and the parent's mShowQuest. Previous and next move within the
	 * known bounds and refetch. Search restarts at page 0 with the current text.
	 */
	public OnClickListener joinGuildClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				init();
				break;
			case R.id.btn_join_previous:
				if (joinCurrentPage > 0) {
					joinCurrentPage--;
					searchGuildsForJoin();
				}
				break;
			case R.id.btn_join_next:
				if (joinCurrentPage < joinMaxPage) {
					joinCurrentPage++;
					searchGuildsForJoin();
				}
				break;
			case R.id.btn_search_guild:
				joinCurrentPage = 0;
				searchGuildsForJoin();
				break;
			default:
				break;
			}

		}
	};
	private ListView lvGuildMembers;
	private ListView lvGuildMenu;
	private TextView mBattlePoints;
	private View mButtonQuestWar;
	private View mButtonDemands;
	private View mButtonQuit;
	private View mButtonMembers;
	private View mButtonSeeQuests;
	private View pgWait;
	private ListView lvJoinGuild;
	private EditText etJoin;
	private View joinProgress;

	private View questNotEngagedInfo;
	private View mButtonSearch;

	/**
	 * Paging and search behave as in the join listener but on the search page's own state. Back
	 * returns to the guild menu.
	 */
	public OnClickListener searchGuildClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				showMenu();
				break;
			case R.id.btn_join_previous:
				if (searchCurrentPage > 0) {
					searchCurrentPage--;
					searchGuilds();
				}
				break;
			case R.id.btn_join_next:
				if (searchCurrentPage < searchMaxPage) {
					searchCurrentPage++;
					searchGuilds();
				}
				break;
			case R.id.btn_search_guild:
				searchCurrentPage = 0;
				searchGuilds();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * The small, war and epic buttons store the chosen size and redraw the highlights. ib_war asks
	 * for confirmation before anything is sent, and ib_back returns to the page saved in
	 * mLastViewFlipperIndex.
	 */
	private OnClickListener declareWarClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.btn_attack_previous:
				if (searchCurrentPage > 0) {
					searchCurrentPage--;
					searchGuilds();
				}
				break;
			case R.id.btn_attack_next:
				if (searchCurrentPage < searchMaxPage) {
					searchCurrentPage++;
					searchGuilds();
				}
				break;
			case R.id.btn_search_player:
				searchCurrentPage = 0;
				searchGuilds();
				break;
			case R.id.ib_war:
				showPopUpDeclareWarConfirm();
				break;
			case R.id.small_war:
				currentWarType = WarType.small;
				updateDeclareWarSelection();
				break;
			case R.id.war_war:
				currentWarType = WarType.war;
				updateDeclareWarSelection();
				break;
			case R.id.epic_war:
				currentWarType = WarType.epic;
				updateDeclareWarSelection();
				break;
			case R.id.ib_back:
				mViewFlipper.setDisplayedChild(mLastViewFlipperIndex);
				break;
			default:
				break;
			}

		}
	};

	private QuestItemView darkForest;
	private QuestItemView monsterCave;
	/**
	 * Turns the id of a quest map item into its QuestLocation and opens the matching popup. Ids
	 * not listed in the switch open nothing.
	 */
	private OnClickListener questMapClickListener = new OnClickListener() {

		@Override
		public void onClick(final View compVw) {
			// the clicked view sits two levels below the quest item carrying the location id
			int id = ((View) compVw.getParent().getParent()).getId();
			switch (id) {
			case R.id.darkforest:
				openQuestPopup(QuestLocation.DARK_FOREST);
				break;
			case R.id.monstercave:
				openQuestPopup(QuestLocation.MONSTER_CAVE);
				break;
			case R.id.skullquest:
				openQuestPopup(QuestLocation.SKULL_QUEST);
				break;
			case R.id.forbiddencave:
				openQuestPopup(QuestLocation.FORBIDDEN_CAVE);
				break;
			case R.id.newlands:
				openQuestPopup(QuestLocation.NEW_LANDS);
				break;
			case R.id.hell:
				openQuestPopup(QuestLocation.HELL);
				break;
			case R.id.inthedeep:
				openQuestPopup(QuestLocation.IN_THE_DEEP);
				break;
			}
		}

	};

	private QuestItemView skullQuest;

	private QuestItemView newLands;

	private QuestItemView forbiddenCave;

	private QuestItemView hell;

	private QuestItemView inTheDeep;

	/**
	 * Handles the three buttons on the member pages. Make-chief and kick confirm first and then
	 * send mCurrentMemberDetail.enemyId. On code 0 they copy the returned status and call
	 * backToMember(true), which reloads the user's own guild list.
	 */
	private View.OnClickListener showMembersClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_makechief:
				DialogUtil.showConfirmDialog(GuildActivity.this,
						getString(R.string.guild_makechief_confirmation),
						new OnConfirmListener() {

							@Override
							public void yes() {
								showMembersWait.setVisibility(View.VISIBLE);
								NetworkUtil.giveGuildMaster(
										getApplicationContext(),
										mCurrentMemberDetail.enemyId,
										new ResultHandler<GiveGuildMasterResponse>(
												new Handler()) {

											@Override
											public void onResponse(
													GiveGuildMasterResponse response) {
												// A nonzero code only hides the wait indicator and
												// leaves the rights page open.
												if (response.code == 0) {
													Utils.copy(
															response.userStatus,
															mUserStatus);
													showMembersWait
															.setVisibility(View.INVISIBLE);
													backToMember(true);
												}
												else {
													showMembersWait
															.setVisibility(View.INVISIBLE);
												}
											}
										});
							}

							@Override
							public void no() {
							};
						});
				break;
			case R.id.btn_kick:
				DialogUtil.showConfirmDialog(GuildActivity.this,
						getString(R.string.guild_kick_confirmation),
						new OnConfirmListener() {

							@Override
							public void yes() {
								showMembersWait.setVisibility(View.VISIBLE);
								NetworkUtil.kickMemberRequest(
										getApplicationContext(),
										mCurrentMemberDetail.enemyId,
										new ResultHandler<KickMemberResponse>(
												new Handler()) {

											@Override
											public void onResponse(
													KickMemberResponse response) {
												if (response.code == 0) {
													Utils.copy(
															response.userStatus,
															mUserStatus);
													showMembersWait
															.setVisibility(View.INVISIBLE);
													backToMember(true);
												}
												else {
													showMembersWait
															.setVisibility(View.INVISIBLE);
													DialogUtil
															.showErrorDialog(
																	GuildActivity.this,
																	R.string.kickerror);
												}
											}
										});
							}

							@Override
							public void no() {
							};
						});
				break;
			case R.id.ib_back:
				// On the rights page, back saves the six toggles before leaving. From the list it
				// leaves the members page for the page recorded earlier.
				if (vfMembers.getDisplayedChild() == 1) {
					// Back is disabled while the save runs so it cannot start a second save. Both
					// onError and onResponse enable it again.
					btnBack.setEnabled(false);
					showMembersWait.setVisibility(View.VISIBLE);
					// The toggles are passed as accept members, kick, accept war, engage war,
					// engage quests and give rights. This order has to match setUserRights's
					// parameter order; note that accept-war comes before engage-war.
					NetworkUtil.setUserRights(
							getApplicationContext(),
							mCurrentMemberDetail.enemyId,
							tbAcceptMembers.isChecked(),
							tbKickMembers.isChecked(),
							tbAcceptWar.isChecked(),
							tbEngageWar.isChecked(),
							tbEngageQuests.isChecked(),
							tbGiveRights.isChecked(),
							new ResultHandler<Response>(new Handler()) {
								@Override
								public void onError() {
									super.onError();
									btnBack.setEnabled(true);
									showMembersWait
											.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onResponse(Response setResponse) {
									btnBack.setEnabled(true);
									showMembersWait
											.setVisibility(View.INVISIBLE);
									// Returns to the list without reloading it, whatever code the
									// save returned.
									backToMember();
								}
							});
				}
				else {
					mViewFlipper.setDisplayedChild(mLastViewFlipperIndex);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guild);

		mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
	}

	/**
	 * Reattaches the create and join handlers each time the intro page is shown.
	 */
	private void initIntro(final View intro) {
		mButtonCreate = intro.findViewById(R.id.ib_create);
		mButtonJoin = intro.findViewById(R.id.ib_join);

		mButtonCreate.setOnClickListener(introClickListener);
		mButtonJoin.setOnClickListener(introClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(resumeReceiver, new IntentFilter(
				"INTENT_RESUME_GUILD"));
		doResume();
	}

	/**
	 * Resets the attack guard before choosing a page, so a request still outstanding from before
	 * does not block attacks after a resume or broadcast.
	 */
	private void doResume() {
		attackPending = false;
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(resumeReceiver);
	}

	/**
	 * Rereads the parent's status object on each call. If ignoreResume is set, it clears the flag
	 * and keeps the current page. Otherwise guild 0 shows the intro, and a member sees the quest
	 * map when the parent's mShowQuest is set or the menu when it is not. mShowQuest is then
	 * cleared, so it acts once.
	 */
	private void init() {
		mUserStatus = ((MainTabActivity) (getParent())).getUserStatus();

		if (ignoreResume) {
			ignoreResume = false;
		}
		else {
			if (mUserStatus.guild == 0) {
				showIntro();
			}
			else {
				if (((MainTabActivity) getParent()).mShowQuest) {
					showQuestMap();
				}
				else {
					showMenu();
				}
				((MainTabActivity) getParent()).mShowQuest = false;
			}
		}
		// The member list exists only after initShowMembers has run once, so it may still be null
		// here.
		if (lvGuildMembers != null) {
			lvGuildMembers.setEnabled(true);
		}
	}

	private void showIntro() {
		// Hooks up the intro buttons before showing the page.
		initIntro(findViewById(R.id.guild_intro));
		mViewFlipper.setDisplayedChild(0);
	}

	private void showJoin() {
		// Each show method changes the flipper child first and then initializes that page's views.
		mViewFlipper.setDisplayedChild(1);
		initJoin(findViewById(R.id.guild_join));
	}

	private void showMenu() {
		mViewFlipper.setDisplayedChild(2);
		initMenu(findViewById(R.id.guild_menu));
	}

	private void showSearch() {
		mViewFlipper.setDisplayedChild(3);
		initSearch(findViewById(R.id.guild_search));
	}

	private void showDeclareWar() {
		// Records the current page so the declare-war back button can return to it.
		mLastViewFlipperIndex = mViewFlipper.getDisplayedChild();
		mViewFlipper.setDisplayedChild(4);
		initDeclareWar(findViewById(R.id.guild_declarewar));
	}

	private void showQuestMap() {
		// Every visit rebinds the map and asks the server for the quest status again.
		mViewFlipper.setDisplayedChild(5);
		initQuestMap(findViewById(R.id.guild_questmap));
	}

	@Override
	public void onBackPressed() {
		// Back from the quest map goes to the guild menu. Every other page uses the default
		// behaviour.
		if (mViewFlipper.getDisplayedChild() == 5) {
			showMenu();
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * guildId may be the user's own guild or another one picked from a list or war report. The
	 * page from which it was opened is recorded for back.
	 */
	private void showMembers(int guildId) {
		mLastViewFlipperIndex = mViewFlipper.getDisplayedChild();
		mViewFlipper.setDisplayedChild(6);
		initShowMembers(findViewById(R.id.guild_members), guildId);
	}

	private OnClickListener introClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.ib_create:
				showCreatePopup();
				break;
			case R.id.ib_join:
				showJoin();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the resume broadcast registered in onResume and reruns doResume.
	 */
	private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			doResume();
		}
	};

	/**
	 * Builds and shows the guild creation popup. It validates the name length and the user's level
	 * as the user types, then sends the request and reports the result.
	 */
	private void showCreatePopup() {

		View popup = LayoutInflater.from(this).inflate(
				R.layout.popup_guild_create, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, popup);
		((MainTabActivity) (getParent())).showPopUpBackground();

		final View createButton = popup.findViewById(R.id.ib_create);
		final EditText etGuildName = (EditText) popup
				.findViewById(R.id.et_guildname);
		final EditText etGuildHeadline = (EditText) popup
				.findViewById(R.id.et_guildheadline);
		TextView tvDesc = (TextView) popup.findViewById(R.id.tv_desc);
		SpannableString spannableString = new SpannableString(
				getString(R.string.guild_create_desc));
		// The red part runs from 0 to a number read from a string resource. The resource must be a
		// decimal integer, or parseInt throws. It must also be no larger than the description's
		// length, or setSpan throws.
		spannableString.setSpan(
				new ForegroundColorSpan(Color.RED),
				0,
				Integer.parseInt(getString(R.string.guild_create_desc_red_end)),
				0);
		tvDesc.setText(spannableString);

		// The button is enabled only from level 15 with a name of at least 5 letters.
		createButton.setEnabled(mUserStatus.level >= 15 && etGuildName.length() >= 5);

		etGuildName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				// Runs again on every edit. For example, at level 15, typing a fifth character
				// into "Abcd" enables the button and deleting it disables it again.
				createButton.setEnabled(mUserStatus.level >= 15 && text.length() >= 5);

			}

			@Override
			public void beforeTextChanged(CharSequence text, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						((MainTabActivity) (getParent())).hidePopupBackground();
						dialog.dismiss();
					}
				});
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NetworkUtil.createGuild(getApplicationContext(), etGuildName
						.getText().toString(), etGuildHeadline.getText()
						.toString(),
						new ResultHandler<CreateGuildResponse>(new Handler()) {
							@Override
							public void onResponse(CreateGuildResponse response) {
								super.onResponse(response);
								// The popup closes before the code is checked, so error dialogs
								// appear over the page underneath.
								dialog.dismiss();
								((MainTabActivity) (getParent()))
										.hidePopupBackground();
								switch (response.code) {
								// On success the copied status now has guild info, and showMenu
								// fills the menu page from it.
								case 0:
									Utils.copy(response.userStatus, mUserStatus);
									showMenu();
									break;
								case CreateGuildResponse.RESPONSE_CREATE_GUILD_BAD_NAME:
									DialogUtil.showErrorDialog(
											GuildActivity.this,
											R.string.create_guild_bad_name);
									break;
								case CreateGuildResponse.RESPONSE_CREATE_GUILD_NAME_ALREADY_EXIST:
									DialogUtil
											.showErrorDialog(
													GuildActivity.this,
													R.string.create_guild_name_already_exist);
									break;
								case CreateGuildResponse.RESPONSE_CREATE_GUILD_MISSING_REQUIRE:
									DialogUtil
											.showErrorDialog(
													GuildActivity.this,
													R.string.create_guild_missing_require);
									break;
								default:
									break;
								}

							}
						});
			}
		});
	}

	/**
	 * Runs every time the menu is shown. It rebinds the buttons, fills the header from
	 * mUserStatus.guildInfo and loads the wars event list. The crown image is looked up by name
	 * from the guild level.
	 */
	private void initMenu(View s) {
		lvGuildMenu = (ListView) s.findViewById(R.id.lv_guildmenu);
		pgWait = s.findViewById(R.id.pgb_guildmenu);

		mButtonSeeQuests = s.findViewById(R.id.ib_see_quests);
		mBattlePoints = (TextView) s.findViewById(R.id.tv_num_bat_points);
		mButtonQuit = s.findViewById(R.id.ib_quit);
		mButtonMembers = s.findViewById(R.id.ib_members);
		mButtonSearch = s.findViewById(R.id.ib_search);
		mButtonQuestWar = s.findViewById(R.id.ib_questwar);
		mButtonDemands = s.findViewById(R.id.ib_demands);

		mButtonSeeQuests.setOnClickListener(menuClickListener);
		mButtonQuit.setOnClickListener(menuClickListener);
		mButtonMembers.setOnClickListener(menuClickListener);
		mButtonSearch.setOnClickListener(menuClickListener);
		mButtonQuestWar.setOnClickListener(menuClickListener);
		mButtonDemands.setOnClickListener(menuClickListener);

		((TextView) s.findViewById(R.id.tv_guildname)).setText(mUserStatus.guildInfo.name);
		((TextView) s.findViewById(R.id.tv_guildnum)).setText(getResources()
				.getQuantityString(R.plurals.guild_members,
						mUserStatus.guildInfo.nb_members,
						mUserStatus.guildInfo.nb_members));
		((TextView) s.findViewById(R.id.tv_crown_level)).setText(getString(
				R.string.attack_item_level, mUserStatus.guildInfo.level));
		((ImageView) s.findViewById(R.id.iv_crown)).setImageResource(Utils
				.getDrawableByName("guild_crown_level_"
						+ mUserStatus.guildInfo.level));

		// Scales XP to a percent and then to the 0 to 10000 level range of Android drawables. For
		// example, 250 of 1000 XP gives 25, which becomes level 2500.
		float percentProgress = mUserStatus.guildInfo.xp * 100
				/ mUserStatus.guildInfo.xp_max;
		((ImageView) s.findViewById(R.id.iv_progress)).getDrawable().setLevel(
				(int) (percentProgress * 100));
		((TextView) s.findViewById(R.id.tv_xp)).setText(mUserStatus.guildInfo.xp
				+ "/" + mUserStatus.guildInfo.xp_max + " XP");

		mBattlePoints.setText(String.valueOf(mUserStatus.guildInfo.battlePoints));

		// The menu opens on the wars filter, with the button highlights matching it.
		mButtonQuestWar.setSelected(true);
		mButtonDemands.setSelected(false);
		loadListMenu(GuildEventFilter.wars);
	}

	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(final View view) {
			switch (view.getId()) {
			case R.id.ib_search:
				showSearch();
				break;
			case R.id.ib_members:
				showMembers(mUserStatus.guild);
				break;
			case R.id.ib_see_quests:
				showQuestMap();
				break;
			case R.id.ib_quit:
				quitGuild();
				break;
			case R.id.ib_questwar:
				// The selection check means tapping the filter that is already active does not
				// refetch.
				if (!mButtonQuestWar.isSelected()) {
					mButtonQuestWar.setSelected(true);
					mButtonDemands.setSelected(false);
					loadListMenu(GuildEventFilter.wars);
				}
				break;
			case R.id.ib_demands:
				if (!mButtonDemands.isSelected()) {

					mButtonDemands.setSelected(true);
					mButtonQuestWar.setSelected(false);
					loadListMenu(GuildEventFilter.members);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches guild events for one filter and puts them in the menu list with the adapter for that
	 * filter. The parent background and the wait indicator cover the list until the response
	 * arrives.
	 */
	private void loadListMenu(final GuildEventFilter guildEventFilter) {

		((MainTabActivity) (getParent())).showPopUpBackground();
		pgWait.setVisibility(View.VISIBLE);
		lvGuildMenu.setVisibility(View.INVISIBLE);
		NetworkUtil.getGuildEvents(getApplicationContext(),
				guildEventFilter.toString(),
				new ResultHandler<GetGuildEventsResponse>(new Handler()) {
					@Override
					public void onResponse(GetGuildEventsResponse response) {
						super.onResponse(response);

						pgWait.setVisibility(View.INVISIBLE);
						lvGuildMenu.setVisibility(View.VISIBLE);

						((MainTabActivity) (getParent()))
								.hidePopupBackground();

						// On success the status is copied first, and the events are then read from
						// response.userStatus.guildInfo.
						if (response.code == 0) {
							Utils.copy(response.userStatus, mUserStatus);
							List<GuildEventPart> guildEvents = new ArrayList<GuildEventPart>();
							for (GuildEventPart guildEventPart : response.userStatus.guildInfo.guildEvents) {
								// Events with no type are dropped before they reach the adapter.
								if (guildEventPart.type != null) {
									guildEvents.add(guildEventPart);
								}
							}
							switch (guildEventFilter) {
							case wars:
								lvGuildMenu
										.setAdapter(new GuildMenuWarQuestAdapter(
												GuildActivity.this,
												R.layout.guild_menu_war_item,
												guildEvents,
												new OnGuildMenuSee() {

													@Override
													public void onSeeWarReport(
															GuildEventPart eventPart) {
														loadWarReport(eventPart);
													}

													@Override
													public void onSeeUserProfile(
															GuildEventPart eventPart) {
														((MainTabActivity) (getParent()))
																.showPlayerProfilePopup(eventPart.info_user);
													}

													@Override
													public void onSeeQuestReport(
															GuildEventPart eventPart) {
														showQuestReport(eventPart);

													}

													@Override
													public void onAcceptUser(
															final GuildEventPart guildEvent) {
													}

													// After confirmation, the war is accepted by event
													// id. Success shows a notice and reloads the wars
													// list. Already-engaged shows an error, and other
													// codes do nothing.
													@Override
													public void onAcceptWar(
															final GuildEventPart guildEvent) {
														DialogUtil
																.showConfirmDialog(
																		GuildActivity.this,
																		getString(R.string.guild_popup_accept_war),
																		new DialogUtil.OnConfirmListener() {

																			@Override
																			public void yes() {
																				NetworkUtil
																						.acceptWar(
																								getApplicationContext(),
																								guildEvent.id,
																								new ResultHandler<AcceptWarResponse>(
																										new Handler()) {
																									@Override
																									public void onResponse(
																											AcceptWarResponse response) {
																										if (response != null) {
																											switch (response.code) {
																											case AcceptWarResponse.RESPONSE_ACCEPT_WAR_ALREADY_ENGAGED:
																												DialogUtil
																														.showErrorDialog(
																																GuildActivity.this,
																																R.string.guild_can_accept_war_already_engage_in_war);
																												break;
																											case 0:
																												DialogUtil
																														.showSimpleDialog(
																																GuildActivity.this,
																																R.string.empty,
																																R.string.ge_war_engaged);
																												loadListMenu(GuildEventFilter.wars);
																												break;
																											default:
																												break;
																											}
																										}
																									}
																								});
																			}

																			@Override
																			public void no() {
																			}
																		});
													}

													@Override
													public void onBattleShow(
															final GuildEventPart guildEvent) {
														((MainTabActivity) (getParent()))
																.goToBattle(guildEvent.target_war_id);
													}

													@Override
													public void onSeeCurrentQuest(
															GuildEventPart eventPart) {
														// Acts only when a current quest with a location
														// exists. It switches to the map first so the popup
														// opens over the quest page.
														if (mUserStatus.currentQuest != null
																&& mUserStatus.currentQuest.location != null) {
															showQuestMap();
															openQuestPopup(mUserStatus.currentQuest.location);
														}

													}

												}, mUserStatus));
								break;
							case members:
								lvGuildMenu
										.setAdapter(new GuildMenuRequestAdapter(
												GuildActivity.this,
												R.layout.guild_menu_member_item,
												guildEvents,
												new OnGuildMenuSee() {

													@Override
													public void onSeeWarReport(
															GuildEventPart eventPart) {
														loadWarReport(eventPart);
													}

													@Override
													public void onSeeUserProfile(
															GuildEventPart eventPart) {
														((MainTabActivity) (getParent()))
																.showPlayerProfilePopup(eventPart.info_user);
													}

													@Override
													public void onSeeQuestReport(
															GuildEventPart eventPart) {
														showQuestReport(eventPart);

													}

													// After confirmation, the request is accepted by
													// event id. Success shows a notice and reloads the
													// requests list. A full guild, or a guild at war
													// without mercenaries, shows its own error.
													@Override
													public void onAcceptUser(
															final GuildEventPart guildEvent) {
														DialogUtil
																.showConfirmDialog(
																		GuildActivity.this,
																		getString(R.string.guild_popup_accept_member),
																		new DialogUtil.OnConfirmListener() {

																			@Override
																			public void yes() {
																				NetworkUtil
																						.acceptMember(
																								getApplicationContext(),
																								guildEvent.id,
																								new ResultHandler<AcceptMemberResponse>(
																										new Handler()) {

																									@Override
																									public void onResponse(
																											AcceptMemberResponse response) {
																										if (response != null) {
																											switch (response.code) {
																											case AcceptMemberResponse.RESPONSE_ACCEPT_MEMBER_TOO_MANY:
																												DialogUtil
																														.showErrorDialog(
																																GuildActivity.this,
																																R.string.guild_already_full);
																												break;
																											case AcceptMemberResponse.RESPONSE_ACCEPT_MEMBER_GUILD_ENGAGED_WITH_NO_MERC:
																												DialogUtil
																														.showErrorDialog(
																																GuildActivity.this,
																																R.string.guild_can_accept_member_already_engage_in_war);
																												break;
																											case 0:
																												DialogUtil
																														.showSimpleDialog(
																																GuildActivity.this,
																																R.string.empty,
																																R.string.ge_new_member_joined);
																												loadListMenu(GuildEventFilter.members);
																												break;
																											default:
																												break;
																											}
																										}

																									}

																								});
																			}

																			@Override
																			public void no() {
																			}
																		});
													}

													@Override
													public void onAcceptWar(
															final GuildEventPart guildEvent) {
													}

													@Override
													public void onBattleShow(
															final GuildEventPart guildEvent) {
													}

													@Override
													public void onSeeCurrentQuest(
															GuildEventPart eventPart) {
													}

												}, mUserStatus));
								break;
							}

						}

					}
				});

	}

	/**
	 * Fetches the report for the war this event points to. The parent's global wait is hidden
	 * whatever code comes back, but the report opens only on code 0.
	 */
	private void loadWarReport(GuildEventPart eventPart) {
		((MainTabActivity) (getParent())).showGlobalWait();
		NetworkUtil.getNewWarReport(
				getApplicationContext(),
				eventPart.target_war_id,
				new ResultHandler<GetNewWarReportResponse>(new Handler()) {

					@Override
					public void onResponse(final GetNewWarReportResponse response) {
						super.onResponse(response);
						if (response.code == 0) {
							showWarReport(response);
						}
						((MainTabActivity) (getParent())).hideGlobalWait();

					}
				});
	}

	/**
	 * Shows a two-sided war report. The left panel is the attacker and the right panel is the
	 * defender, and tapping a side swaps the member list to that team. The column headers depend
	 * on whether the war state is closed.
	 */
	private void showWarReport(final GetNewWarReportResponse response) {
		View popup = LayoutInflater.from(this).inflate(
				R.layout.popup_war_report, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, popup);
		((MainTabActivity) (getParent())).showPopUpBackground();
		final View leftReport = popup.findViewById(R.id.left_report);
		final View rightReport = popup.findViewById(R.id.right_report);

		((TextView) leftReport.findViewById(R.id.tv_team_title))
				.setText(response.warReport.attackerName);
		((TextView) rightReport.findViewById(R.id.tv_team_title))
				.setText(response.warReport.defenderName);
		((TextView) leftReport.findViewById(R.id.tv_team_value)).setText(String
				.valueOf(response.warReport.attackerGainedXp));
		((TextView) rightReport.findViewById(R.id.tv_team_value)).setText(String
				.valueOf(response.warReport.defenderGainedXp));

		((TextView) popup.findViewById(R.id.header3))
				.setText(GetNewWarReportResponse.Status.closed.equals(response.warReport.state) ? R.string.war_report_xp
						: R.string.war_report_lost);
		((TextView) popup.findViewById(R.id.header4))
				.setText(GetNewWarReportResponse.Status.closed.equals(response.warReport.state) ? R.string.tournaments_report_reward
						: R.string.war_report_xp);

		final View ibLeft = leftReport.findViewById(R.id.ib_team_select);
		final View ibRight = rightReport.findViewById(R.id.ib_team_select);
		final ListView lvReport = (ListView) popup
				.findViewById(R.id.lv_member_report);

		// Starts on the attacker side, and the selection state matches the adapter set below.
		ibLeft.setSelected(true);
		ibRight.setSelected(false);
		leftReport.setSelected(true);
		rightReport.setSelected(false);

		final List<WarMember> team1members = new ArrayList<WarReport.WarMember>();
		final List<WarMember> team2members = new ArrayList<WarReport.WarMember>();

		// Members whose side is not attacker, whatever that side is, go to the defender list.
		for (WarMember member : response.warReport.warMembers) {
			if (member.side.equals(Side.attacker)) {
				team1members.add(member);
			}
			else {
				team2members.add(member);
			}
		}

		lvReport.setAdapter(new WarReportAdapter(this, R.layout.popup_war_report,
				team1members, response.warReport.state));

		OnClickListener leftListener = new OnClickListener() {

			@Override
			public void onClick(final View compVw) {
				ibLeft.setSelected(true);
				ibRight.setSelected(false);
				leftReport.setSelected(true);
				rightReport.setSelected(false);

				lvReport.setAdapter(new WarReportAdapter(GuildActivity.this,
						R.layout.popup_war_report, team1members, response.warReport.state));
			}
		};
		leftReport.setOnClickListener(leftListener);
		ibLeft.setOnClickListener(leftListener);

		OnClickListener rightListener = new OnClickListener() {

			@Override
			public void onClick(final View compVw) {
				ibLeft.setSelected(false);
				ibRight.setSelected(true);
				leftReport.setSelected(false);
				rightReport.setSelected(true);

				lvReport.setAdapter(new WarReportAdapter(GuildActivity.this,
						R.layout.popup_war_report, team2members, response.warReport.state));

			}
		};
		rightReport.setOnClickListener(rightListener);
		ibRight.setOnClickListener(rightListener);

		// Hides the report and opens the members page of whichever guild's side is currently
		// selected.
		popup.findViewById(R.id.ib_profile).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.hide();
						((MainTabActivity) (getParent())).hidePopupBackground();
						showMembers(leftReport.isSelected() ? response.warReport.attackerId
								: response.warReport.defenderId);
					}
				});

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						((MainTabActivity) (getParent())).hidePopupBackground();
					}
				});

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						((MainTabActivity) (getParent())).hidePopupBackground();
					}
				});
	}

	/**
	 * Shows a quest report. The title is built from the quest name with hyphens turned into
	 * underscores. The time-left label counts down live only when the report is for the user's
	 * current quest. The Timer is cancelled when the dialog is dismissed in any way.
	 */
	private void showQuestReport(GuildEventPart eventPart) {
		View popup = LayoutInflater.from(this).inflate(
				R.layout.popup_quest_report, null);
		final Timer timer = new Timer();

		final Dialog dialog = DialogUtil.showCustomDialog(this, popup);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				timer.cancel();
			}
		});
		((MainTabActivity) (getParent())).showPopUpBackground();

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						((MainTabActivity) (getParent())).hidePopupBackground();
						dialog.dismiss();
						try {
							timer.cancel();
						} catch (Exception e) {
						}
					}
				});

		((TextView) popup.findViewById(R.id.tv_title)).setText(Utils
				.getTextByName("quest_"
						+ eventPart.target_quest_name.toString().replaceAll("-",
								"_")));

		final TextView timeLeftText = (TextView) popup.findViewById(R.id.tv_time_left);

		// Only a report on the same location as the running quest gets a countdown. Other reports
		// show a fixed zero time.
		if (mUserStatus.currentQuest != null && eventPart.target_quest_name.equals(mUserStatus.currentQuest.location)) {
			timeLeftText.setText(Utils.formatTime(getApplicationContext(),
					(int) (mUserStatus.currentQuest.end_time - mUserStatus.time)));
			// Starts after one second and ticks each second. TimerTask runs off the UI thread, so
			// each tick posts its label update through runOnUiThread. The timer stops once
			// end_time minus time reaches zero.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					GuildActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if ((mUserStatus.currentQuest.end_time - mUserStatus.time) <= 0) {
								timer.cancel();
							}
							else {
								timeLeftText
										.setText(Utils.formatTime(
												getApplicationContext(),
												(int) (mUserStatus.currentQuest.end_time - mUserStatus.time)));
							}
						}
					});
				}
			}, 1000, 1000);
		}
		else {
			timeLeftText.setText("0:00:00");
		}

		final ViewGroup qstGroup = (ViewGroup) popup
				.findViewById(R.id.qst_report_list);
		loadQuestReport(qstGroup, popup.findViewById(R.id.pgb_items), eventPart.target_quest_id, ((TextView) popup.findViewById(R.id.tv_members)));

	}

	/**
	 * Fetches the report for one quest and adds a row per action, each with its contributing
	 * members. It then sets the active member count. The loading view is removed once any response
	 * arrives.
	 */
	private void loadQuestReport(final ViewGroup container, final View waiting,
			int target_quest_id, final TextView tvActiveMembers) {
		NetworkUtil.getQuestReport(getApplicationContext(), target_quest_id,
				new ResultHandler<GetQuestReportResponse>(new Handler()) {

					@Override
					public void onResponse(GetQuestReportResponse response) {
						super.onResponse(response);
						waiting.setVisibility(View.GONE);
						if (response.code == 0) {
							List<QuestReportActionPart> actions = response.questReport.actions;
							for (QuestReportActionPart questReportActionPart : actions) {
								container.addView(inflateQuestReportItem(questReportActionPart));
							}
							tvActiveMembers.setText(String.valueOf(response.questReport.active_members));
						}

					}

					private View inflateQuestReportItem(
							QuestReportActionPart questReportActionPart) {
						View v = LayoutInflater
								.from(GuildActivity.this)
								.inflate(R.layout.popup_quest_report_item, null);
						v.findViewById(R.id.iv_checked)
								.setSelected(
										isQuestItemCompleted(questReportActionPart));
						((ImageView) v.findViewById(R.id.icon))
								.setImageResource(Utils
										.getDrawableByName("qst_icon_"
												+ questReportActionPart.icon
														.replaceAll("-", "_")));
						((TextView) v.findViewById(R.id.text)).setText(Utils.crText(questReportActionPart.name));

						for (QuestReportMemberPart memberPart : questReportActionPart.members) {
							inflateQuestReportItemMember(
									(ViewGroup) v
											.findViewById(R.id.ll_member_report),
									memberPart);
						}
						return v;
					}

					private void inflateQuestReportItemMember(
							ViewGroup ll_member_report, QuestReportMemberPart memberPart) {
						View v = LayoutInflater
								.from(GuildActivity.this)
								.inflate(
										R.layout.popup_quest_report_item_member,
										null);
						((TextView) v.findViewById(R.id.tv_name))
								.setText(memberPart.name);
						((TextView) v.findViewById(R.id.tv_qty))
								.setText(String.valueOf(memberPart.count));
						((TextView) v.findViewById(R.id.tv_reward))
								.setText(Utils.formatPriceExtended(memberPart.reward));
						ll_member_report.addView(v);
					}

					// Adds up every member's count for the action and compares the total with the
					// required quantity. For example, counts 3 and 4 against qty 6 give 7, so the
					// action is marked complete.
					private boolean isQuestItemCompleted(
							QuestReportActionPart questReportActionPart) {
						int qtyCompleted = 0;
						for (QuestReportMemberPart memberPart : questReportActionPart.members) {
							qtyCompleted += memberPart.count;
						}
						return qtyCompleted >= questReportActionPart.qty;
					}

				});
	}

	/**
	 * After confirmation, a guild master is refused with an error. Any other code copies the
	 * returned status and reruns init, which shows the intro if the guild id is now 0.
	 */
	private void quitGuild() {
		DialogUtil.showConfirmDialog(GuildActivity.this,
				getString(R.string.guild_popup_quit),
				new DialogUtil.OnConfirmListener() {

					@Override
					public void yes() {
						NetworkUtil
								.quitGuild(
										getApplicationContext(),
										new ResultHandler<QuitGuildResponse>(
												new Handler()) {
											@Override
											public void onResponse(
													QuitGuildResponse response) {
												super.onResponse(response);
												if (response.code == QuitGuildResponse.RESPONSE_QUIT_GUILD_MASTER_CANT_QUIT) {
													DialogUtil
															.showErrorDialog(
																	GuildActivity.this,
																	R.string.guild_error_quit);
												}
												else {
													Utils.copy(
															response.userStatus,
															mUserStatus);
													GuildActivity.this.init();
												}
											}
										});
					}

					@Override
					public void no() {
					};
				});
	}

	/**
	 * Views and handlers are set up only the first time, which is detected by lvJoinGuild being
	 * null, so the explanation header is added to the list once. Every show then restarts the
	 * search at page 0.
	 */
	private void initJoin(View view) {
		if (lvJoinGuild == null) {
			lvJoinGuild = (ListView) view.findViewById(R.id.lv_guild);
			Utils.addHeaderListText(this, getString(R.string.guild_search_explanation), lvJoinGuild);

			etJoin = (EditText) view.findViewById(R.id.et_search_guild);
			joinProgress = view.findViewById(R.id.pgb_items);
			view.findViewById(R.id.btn_back).setOnClickListener(
					joinGuildClickListener);
			view.findViewById(R.id.btn_join_previous).setOnClickListener(
					joinGuildClickListener);
			view.findViewById(R.id.btn_join_next).setOnClickListener(
					joinGuildClickListener);
			view.findViewById(R.id.btn_search_guild).setOnClickListener(
					joinGuildClickListener);
		}
		joinCurrentPage = 0;
		searchGuildsForJoin();
	}

	/**
	 * Hides the list and keyboard, then searches by the current text and page. On code 0 it stores
	 * the server's page numbers and shows an adapter whose rows can show members or send a join
	 * request.
	 */
	private void searchGuildsForJoin() {
		lvJoinGuild.setVisibility(View.INVISIBLE);
		joinProgress.setVisibility(View.VISIBLE);
		Utils.hideSoftKeyboard(this, etJoin);
		NetworkUtil.searchGuilds(getApplicationContext(), etJoin.getText()
				.toString(), joinCurrentPage,
				new ResultHandler<SearchGuildsResponse>(new Handler()) {
					@Override
					public void onResponse(SearchGuildsResponse response) {
						super.onResponse(response);
						if ((response != null) && (response.code == 0)) {
							// pageNum and nbPages arrive as strings. They must be numeric, or
							// parseInt throws NumberFormatException.
							joinCurrentPage = Integer
									.parseInt(response.searchGuilds.pageNum);
							joinMaxPage = Integer
									.parseInt(response.searchGuilds.nbPages);
							lvJoinGuild.setVisibility(View.VISIBLE);
							joinProgress.setVisibility(View.INVISIBLE);
							lvJoinGuild
									.setAdapter(new JoinGuildAdapter(
											getApplicationContext(),
											R.layout.guild_listitem,
											response.searchGuilds.guilds,
											new GuildListJoinActionListener() {

												@Override
												public void onShowMembers(
														GuildPart guildPart) {
													showMembers(guildPart.id);
												}

												@Override
												public void onJoin(
														final GuildPart guildPart) {
													NetworkUtil
															.joinGuild(
																	getApplicationContext(),
																	guildPart.id,
																	new ResultHandler<Response>(
																			new Handler()) {

																		@Override
																		public void onResponse(
																				Response response) {
																			// The request popup is shown after any response,
																			// without checking its code.
																			View popup = LayoutInflater
																					.from(GuildActivity.this)
																					.inflate(
																							R.layout.popup_joinguild_request,
																							null);

																			((MainTabActivity) (getParent()))
																					.showPopUpBackground();
																			final Dialog d = DialogUtil
																					.showCustomDialog(
																							GuildActivity.this,
																							popup);
																			popup.findViewById(
																					R.id.close)
																					.setOnClickListener(
																							new View.OnClickListener() {

																								@Override
																								public void onClick(
																										View arg0) {
																									d.dismiss();
																									((MainTabActivity) (getParent()))
																											.hidePopupBackground();
																								}
																							});

																		}
																	});

												}
											}));
						}
					}
				});
	}

	/**
	 * Same one-time setup as initJoin, but on the search page, whose adapter offers war
	 * declaration instead of joining.
	 */
	private void initSearch(View view) {
		if (lvSearchGuild == null) {
			lvSearchGuild = (ListView) view.findViewById(R.id.lv_guild);
			Utils.addHeaderListText(this, getString(R.string.guild_search_explanation), lvSearchGuild);

			etSearch = (EditText) view.findViewById(R.id.et_search_guild);
			searchProgress = view.findViewById(R.id.pgb_items);
			view.findViewById(R.id.btn_back).setOnClickListener(
					searchGuildClickListener);
			view.findViewById(R.id.btn_join_previous).setOnClickListener(
					searchGuildClickListener);
			view.findViewById(R.id.btn_join_next).setOnClickListener(
					searchGuildClickListener);
			view.findViewById(R.id.btn_search_guild).setOnClickListener(
					searchGuildClickListener);
		}
		searchCurrentPage = 0;
		searchGuilds();
	}

	private void searchGuilds() {
		lvSearchGuild.setVisibility(View.INVISIBLE);
		searchProgress.setVisibility(View.VISIBLE);
		Utils.hideSoftKeyboard(this, etSearch);
		NetworkUtil.searchGuilds(getApplicationContext(), etSearch.getText()
				.toString(), searchCurrentPage,
				new ResultHandler<SearchGuildsResponse>(new Handler()) {
					@Override
					public void onResponse(SearchGuildsResponse response) {
						super.onResponse(response);
						if ((response != null) && (response.code == 0)) {
							searchCurrentPage = Integer
									.parseInt(response.searchGuilds.pageNum);
							searchMaxPage = Integer
									.parseInt(response.searchGuilds.nbPages);
							lvSearchGuild.setVisibility(View.VISIBLE);
							searchProgress.setVisibility(View.INVISIBLE);
							lvSearchGuild
									.setAdapter(new SearchGuildAdapter(
											getApplicationContext(),
											R.layout.guild_listitem,
											response.searchGuilds.guilds,
											new GuildListActionListener() {

												@Override
												public void onDeclareWar(
														GuildPart guildPart) {
													// Stores the target before showing the page, because
													// initDeclareWar reads it straight away.
													mSelectedWarGuildPart = guildPart;
													showDeclareWar();
												}

												@Override
												public void onShowMembers(
														GuildPart guildPart) {
													showMembers(guildPart.id);
												}
											}, mUserStatus));
						}
					}
				});

	}

	/**
	 * Binds the declare-war page for mSelectedWarGuildPart and resets the selection to a small
	 * war. It fills the target's crown, name, level and XP bar, computed as in initMenu.
	 */
	private void initDeclareWar(View declareWarPg) {
		small = declareWarPg.findViewById(R.id.small_war);
		war = declareWarPg.findViewById(R.id.war_war);
		epic = declareWarPg.findViewById(R.id.epic_war);

		smallSelect = (ImageView) declareWarPg.findViewById(R.id.small_war_bg);
		warSelect = (ImageView) declareWarPg.findViewById(R.id.war_war_bg);
		epicSelect = (ImageView) declareWarPg.findViewById(R.id.epic_war_bg);

		mButtonMercenaries = (ToggleButton) declareWarPg
				.findViewById(R.id.tb_mercenaries);
		mButtonInvisibility = (ToggleButton) declareWarPg
				.findViewById(R.id.tb_potion);

		// All three highlights are made visible and then updateDeclareWarSelection hides the two
		// that do not match small.
		smallSelect.setVisibility(View.VISIBLE);
		warSelect.setVisibility(View.VISIBLE);
		epicSelect.setVisibility(View.VISIBLE);
		currentWarType = WarType.small;
		updateDeclareWarSelection();

		((ImageView) declareWarPg.findViewById(R.id.iv_crown)).setImageResource(
				Utils.getDrawableByName("guild_crown_level_" +
						mSelectedWarGuildPart.level));
		((TextView) declareWarPg.findViewById(R.id.tv_name)).setText(mSelectedWarGuildPart.name);
		((TextView) declareWarPg.findViewById(R.id.tv_level)).setText(getString(
				R.string.guild_level, mSelectedWarGuildPart.level));

		((TextView) declareWarPg.findViewById(R.id.tv_xp)).setText(mSelectedWarGuildPart.xp
				+ "/" + mSelectedWarGuildPart.xp_max + " XP");

		float percentProgress = mSelectedWarGuildPart.xp * 100 / mSelectedWarGuildPart.xp_max;
		((ImageView) declareWarPg.findViewById(R.id.iv_progress)).getDrawable().setLevel(
				(int) (percentProgress * 100));

		declareWarPg.findViewById(R.id.ib_back).setOnClickListener(
				declareWarClickListener);
		declareWarPg.findViewById(R.id.ib_war).setOnClickListener(
				declareWarClickListener);
		small.setOnClickListener(declareWarClickListener);
		war.setOnClickListener(declareWarClickListener);
		epic.setOnClickListener(declareWarClickListener);
	}

	private void updateDeclareWarSelection() {
		smallSelect.setVisibility(WarType.small.equals(currentWarType) ? View.VISIBLE
				: View.INVISIBLE);
		warSelect.setVisibility(WarType.war.equals(currentWarType) ? View.VISIBLE
				: View.INVISIBLE);
		epicSelect.setVisibility(WarType.epic.equals(currentWarType) ? View.VISIBLE
				: View.INVISIBLE);

	}

	private void showPopUpDeclareWarConfirm() {
		final View popup = LayoutInflater.from(this).inflate(
				R.layout.popup_yes_no, null);
		((TextView) popup.findViewById(R.id.text)).setText(getString(R.string.declare_war_confirm));
		final Dialog dialog = DialogUtil.showCustomDialog(this, popup);
		// Not cancelable, so the only ways out are the yes and no buttons.
		dialog.setCancelable(false);

		popup.findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

		popup.findViewById(R.id.btn_yes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						declareWar();
					}
				});
	}

	private void declareWar() {
		// Sends the target guild id, the invisibility potion toggle, the mercenaries toggle and
		// the chosen size. Success shows a confirmation, and already-engaged shows an error.
		NetworkUtil.declareWar(getApplicationContext(),
				mSelectedWarGuildPart.id, mButtonInvisibility.isChecked(),
				mButtonMercenaries.isChecked(), currentWarType,
				new ResultHandler<DeclareWarResponse>(new Handler()) {
					@Override
					public void onResponse(DeclareWarResponse response) {
						switch (response.code) {
						case DeclareWarResponse.RESPONSE_DECLARE_WAR_ALREADY_ENGAGED:
							DialogUtil
									.showErrorDialog(GuildActivity.this,
											R.string.declare_war_error_already_engaged);
							break;
						case 0:
							DialogUtil
									.showSimpleDialog(
											GuildActivity.this,
											R.string.declare_war_ok_title,
											R.string.declare_war_ok_subtitle,
											new OnPopupCloseListener() {

												@Override
												public boolean onClose() {
													return false;
												}
											});
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * Rebinds the seven quest locations to the shared click listener. It installs touch panning
	 * over both scroll views and then refreshes the quest status so the not-engaged notice is
	 * correct.
	 */
	private void initQuestMap(final View questPg) {
		darkForest = (QuestItemView) questPg.findViewById(R.id.darkforest);
		monsterCave = (QuestItemView) questPg.findViewById(R.id.monstercave);
		skullQuest = (QuestItemView) questPg.findViewById(R.id.skullquest);
		newLands = (QuestItemView) questPg.findViewById(R.id.newlands);
		forbiddenCave = (QuestItemView) questPg.findViewById(R.id.forbiddencave);
		hell = (QuestItemView) questPg.findViewById(R.id.hell);
		inTheDeep = (QuestItemView) questPg.findViewById(R.id.inthedeep);

		questNotEngagedInfo = questPg.findViewById(R.id.quest_not_engaged);

		darkForest.setOnClickListener(questMapClickListener);
		monsterCave.setOnClickListener(questMapClickListener);
		skullQuest.setOnClickListener(questMapClickListener);
		newLands.setOnClickListener(questMapClickListener);
		forbiddenCave.setOnClickListener(questMapClickListener);
		hell.setOnClickListener(questMapClickListener);
		inTheDeep.setOnClickListener(questMapClickListener);
		vScroll = (ScrollView) questPg.findViewById(R.id.vScroll);
		hScroll = (HorizontalScrollView) questPg.findViewById(R.id.hScroll);

		// Pans both scroll views by hand. Move scrolls by the distance since the previous event;
		// for example, x going from 200 to 180 scrolls 20 pixels right. Up flings with ten times
		// the last step. Returning true consumes every event.
		vScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent me) {
				switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mx = me.getX();
					my = me.getY();
					// blockValuesRefresh is called with true when a touch starts and with false
					// when it ends, so the two calls bracket each drag.
					blockValuesRefresh(true);
					break;
				case MotionEvent.ACTION_UP:
					blockValuesRefresh(false);
					float curX = me.getX();
					float curY = me.getY();
					vScroll.smoothScrollBy((int) (mx - curX) * 10,
							(int) (my - curY) * 10);
					hScroll.smoothScrollBy((int) (mx - curX) * 10,
							(int) (my - curY) * 10);
					break;
				case MotionEvent.ACTION_MOVE:
					curX = me.getX();
					curY = me.getY();
					vScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					hScroll.scrollBy((int) (mx - curX), (int) (my - curY));
					mx = curX;
					my = curY;
					break;
				}
				return true;
			}
		});

		getQuestStatus();
	}

	/**
	 * Updates the status and toggles the notice shown when no quest is engaged. Any exception from
	 * the copy is swallowed, and the visibility is still computed from mUserStatus as it stands.
	 */
	private void getQuestStatus() {
		NetworkUtil.getQuestStatus(getApplicationContext(), new ResultHandler<GetQuestStatusResponse>(new Handler()) {
			@Override
			public void onResponse(GetQuestStatusResponse response) {
				super.onResponse(response);
				try {
					Utils.copy(response.userStatus, mUserStatus);
				} catch (Exception e) {
				}
				questNotEngagedInfo.setVisibility((mUserStatus.currentQuest != null && mUserStatus.currentQuest.location != null) ? View.INVISIBLE
						: View.VISIBLE);
			};
		});
	}

	/**
	 * A location equal to the running quest's location opens the progress popup. Every other
	 * location, including the case with no quest, opens the level selection popup.
	 */
	private void openQuestPopup(QuestLocation location) {
		if (mUserStatus.currentQuest != null && location == mUserStatus.currentQuest.location) {
			openQuestStartedPopup(location);
		}
		else {
			openQuestNotStartedPopup(location);
		}
	}

	/**
	 * Level selection popup. It starts at level 1 and loads that level's tasks. Each level button
	 * refetches only when the level changes, and start engages the quest at mCurrentQuestLevel
	 * after confirmation.
	 */
	private void openQuestNotStartedPopup(final QuestLocation questLocation) {

		View popup = LayoutInflater.from(this).inflate(R.layout.popup_questitem, null);
		((ImageView) popup.findViewById(R.id.iv_title)).setImageResource(Utils.getDrawableByName("qst_title_" + questLocation.toDrawableString()));
		final Dialog dialog = DialogUtil.showCustomDialog(GuildActivity.this, popup);

		final View wait = popup.findViewById(R.id.wait);
		final ViewGroup questItemBox = ((ViewGroup) popup.findViewById(R.id.quest_box));
		mCurrentQuestLevel = 1;
		final View ibQuestStart = popup.findViewById(R.id.ib_startquest);
		// This first state is provisional: addTaskToPopup hides the button during its fetch and
		// then also requires the quest to be unlocked.
		ibQuestStart.setEnabled(isQuestCanBeStart());

		final TextView tvLevelUp = (TextView) popup.findViewById(R.id.tv_levelup);
		final TextView tvXP = (TextView) popup.findViewById(R.id.tv_xp);
		addTaskToPopup(questItemBox, mCurrentQuestLevel, questLocation, wait, tvLevelUp, tvXP, ibQuestStart);

		final View level1 = popup.findViewById(R.id.level1);
		final View level2 = popup.findViewById(R.id.level2);
		final View level3 = popup.findViewById(R.id.level3);
		final View level4 = popup.findViewById(R.id.level4);
		final View level5 = popup.findViewById(R.id.level5);

		ibQuestStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.showConfirmDialog(GuildActivity.this, getString(R.string.declare_quest_confirm), new OnConfirmListener() {

					@Override
					public void yes() {
						((MainTabActivity) (getParent())).showGlobalWait();
						NetworkUtil.engageQuest(getApplicationContext(), questLocation, mCurrentQuestLevel, new ResultHandler<EngageQuestResponse>(new Handler()) {

							@Override
							public void onResponse(EngageQuestResponse quest) {
								super.onResponse(quest);
								((MainTabActivity) (getParent())).hideGlobalWait();
								// The animation is removed before dismissing so the started popup,
								// opened without its enter animation, replaces this one smoothly.
								dialog.getWindow().setWindowAnimations(R.anim.anim_none);
								dialog.dismiss();
								if (quest.code == 0) {
									// The copied status now holds the engaged quest, which
									// openQuestStartedPopup dereferences.
									Utils.copy(quest.userStatus, mUserStatus);
									questNotEngagedInfo.setVisibility((mUserStatus.currentQuest != null &&
											mUserStatus.currentQuest.location != null) ? View.INVISIBLE : View.VISIBLE);
									openQuestStartedPopup(questLocation, false);
								}
							}
						});
					}

					@Override
					public void no() {
					}
				});
			}
		});

		level1.setSelected(true);
		level2.setSelected(false);
		level3.setSelected(false);
		level4.setSelected(false);
		level5.setSelected(false);

		View.OnClickListener levelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All levels are cleared and then only the tapped one is selected, so exactly one
				// level shows as selected.
				level1.setSelected(false);
				level2.setSelected(false);
				level3.setSelected(false);
				level4.setSelected(false);
				level5.setSelected(false);
				switch (v.getId()) {
				case R.id.level1:
					level1.setSelected(true);
					if (mCurrentQuestLevel != 1) {
						mCurrentQuestLevel = 1;
						addTaskToPopup(questItemBox, mCurrentQuestLevel,
								questLocation, wait, tvLevelUp, tvXP,
								ibQuestStart);
					}
					break;
				case R.id.level2:
					level2.setSelected(true);
					if (mCurrentQuestLevel != 2) {
						mCurrentQuestLevel = 2;
						addTaskToPopup(questItemBox, mCurrentQuestLevel,
								questLocation, wait, tvLevelUp, tvXP,
								ibQuestStart);
					}
					break;
				case R.id.level3:
					level3.setSelected(true);
					if (mCurrentQuestLevel != 3) {
						mCurrentQuestLevel = 3;
						addTaskToPopup(questItemBox, mCurrentQuestLevel,
								questLocation, wait, tvLevelUp, tvXP,
								ibQuestStart);
					}
					break;
				case R.id.level4:
					level4.setSelected(true);
					if (mCurrentQuestLevel != 4) {
						mCurrentQuestLevel = 4;
						addTaskToPopup(questItemBox, mCurrentQuestLevel,
								questLocation, wait, tvLevelUp, tvXP,
								ibQuestStart);
					}
					break;
				case R.id.level5:
					level5.setSelected(true);
					if (mCurrentQuestLevel != 5) {
						mCurrentQuestLevel = 5;
						addTaskToPopup(questItemBox, mCurrentQuestLevel,
								questLocation, wait, tvLevelUp, tvXP,
								ibQuestStart);
					}
					break;
				default:
					break;
				}

			}
		};
		level1.setOnClickListener(levelClick);
		level2.setOnClickListener(levelClick);
		level3.setOnClickListener(levelClick);
		level4.setOnClickListener(levelClick);
		level5.setOnClickListener(levelClick);

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * True when no quest with a location is running and the user has the right to engage quests.
	 */
	private boolean isQuestCanBeStart() {
		return (mUserStatus.currentQuest == null || mUserStatus.currentQuest.location == null)
				&& mUserStatus.can_engage_quests;
	}

	private void openQuestStartedPopup(final QuestLocation questLocation) {
		openQuestStartedPopup(questLocation, true);
	}

	/**
	 * Needs mUserStatus.currentQuest to be non-null, since its level is read immediately. It
	 * fetches the quests at that level to get the duration, then draws time left and progress and
	 * refreshes both every second until time runs out.
	 */
	private void openQuestStartedPopup(final QuestLocation questLocation, boolean animate) {
		View popup = LayoutInflater.from(this).inflate(R.layout.popup_questitem_started, null);
		((ImageView) popup.findViewById(R.id.iv_title)).setImageResource(Utils.getDrawableByName("qst_title_" + questLocation.toDrawableString()));
		final Dialog dialog = DialogUtil.showCustomDialog(GuildActivity.this, popup, animate ? R.style.AnimatedPopup : R.style.AnimatedPopupExit);

		final View wait = popup.findViewById(R.id.wait);
		final ViewGroup questItemBox = ((ViewGroup) popup.findViewById(R.id.quest_box));
		final TextView timeLeftText = (TextView) popup.findViewById(R.id.tv_timeleft);
		final Drawable d = ((ImageView) popup.findViewById(R.id.iv_timeleft)).getDrawable();
		final Timer timer = new Timer();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				timer.cancel();
			}
		});
		popup.findViewById(R.id.ib_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				timer.cancel();
				dialog.dismiss();
			}
		});
		final TextView tvLevelUp = (TextView) popup.findViewById(R.id.tv_levelup);
		final TextView tvXP = (TextView) popup.findViewById(R.id.tv_xp);

		wait.setVisibility(View.VISIBLE);

		NetworkUtil.getQuests(getApplicationContext(), questLocation, mUserStatus.currentQuest.level,
				new ResultHandler<GetQuestsResponse>(new Handler()) {

					@Override
					public void onResponse(final GetQuestsResponse quests) {
						super.onResponse(quests);
						// The isShowing check stops a late response from starting a timer for a
						// popup that is already closed.
						if (quests.code == 0 && dialog.isShowing()) {
							timeLeftText.setText(Utils.formatTime(getApplicationContext(),
											(int) (mUserStatus.currentQuest.end_time - mUserStatus.time)));
							final long duration = quests.quests.get(0).duration;
							// Progress is elapsed time over duration, scaled to 10000. For
							// example, duration 3600 with 900 left gives 2700/3600 = 0.75, which
							// is level 7500.
							d.setLevel((int) (((float) duration -
									(mUserStatus.currentQuest.end_time - mUserStatus.time)) / duration * 10000f));

							timer.scheduleAtFixedRate(new TimerTask() {

								@Override
								public void run() {
									GuildActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (mUserStatus.currentQuest.end_time
													- mUserStatus.time <= 0) {
												dialog.dismiss();
												timer.cancel();
											}
											else {

												timeLeftText.setText(Utils.formatTime(getApplicationContext(), (int) (mUserStatus.currentQuest.end_time - mUserStatus.time)));
												d.setLevel((int) (((float) duration - (mUserStatus.currentQuest.end_time - mUserStatus.time)) / duration * 10000f));
											}
										}
									});
								}
							}, 1000, 1000);
							// Passes a null start button and curQuest true, so the task rows show
							// progress from the current quest's actions.
							addTaskToPopup(questItemBox, mUserStatus.currentQuest.level, questLocation, wait, tvLevelUp, tvXP, null, true);
						}

					}

				});

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						timer.cancel();
						dialog.dismiss();
					}
				});

	}

	private void addTaskToPopup(final ViewGroup parentContainer,
			final int level, final QuestLocation questLocation, final View wait,
			final TextView tvLevelUp, final TextView tvXp, final View ibQuestStart) {
		addTaskToPopup(parentContainer, level, questLocation, wait, tvLevelUp, tvXp, ibQuestStart, false);
	}

	/**
	 * Clears the container and shows the wait view, then fetches the quests for the location and
	 * level. Only the first returned quest is used, for the level-up text, XP reward, start state
	 * and task rows. In progress mode each task reads the current quest's action at the same
	 * index.
	 */
	private void addTaskToPopup(final ViewGroup parentContainer,
			final int level, final QuestLocation questLocation, final View wait,
			final TextView tvLevelUp, final TextView tvXp, final View ibQuestStart,
			final boolean curQuest) {
		parentContainer.removeAllViews();
		wait.setVisibility(View.VISIBLE);
		tvLevelUp.setVisibility(View.INVISIBLE);
		if (ibQuestStart != null) {
			ibQuestStart.setVisibility(View.INVISIBLE);
		}
		NetworkUtil.getQuests(getApplicationContext(), questLocation, level,
				new ResultHandler<GetQuestsResponse>(new Handler()) {

					@Override
					public void onResponse(GetQuestsResponse quests) {
						super.onResponse(quests);

						wait.setVisibility(View.INVISIBLE);
						// The level-up hint shows for levels below 5. At level 5 it stays hidden
						// and is not filled.
						if (level < 5) {
							tvLevelUp.setVisibility(View.VISIBLE);
						}
						if (ibQuestStart != null) {
							ibQuestStart.setVisibility(View.VISIBLE);
						}
						if (quests.code == 0) {
							if (level < 5) {
								tvLevelUp.setText(getString(R.string.quest_levelup,
										quests.quests.get(0).levelUp, level));
							}
							tvXp.setText("+" + quests.quests.get(0).guild_xp_reward);
							if (ibQuestStart != null) {
								ibQuestStart.setEnabled(isQuestCanBeStart() && quests.quests.get(0).unlocked);
							}

							int i = 0;
							List<QuestActionPart> actions = quests.quests.get(0).actions;
							for (QuestActionPart questActionPart : actions) {
								QuestTaskView questTaskView;
								if (curQuest) {
									int done = mUserStatus.currentQuest.curQuestActions.get(i).done;
									// A task whose done count meets its quantity is shown as
									// completed. Otherwise it shows a counter, for example "3/10"
									// for 3 done of 10.
									if (done >= questActionPart.qty) {
										questTaskView = new QuestTaskView(GuildActivity.this,
												Utils.getDrawableByName("qst_icon_" + questActionPart.icon.replaceAll("-", "_")),
												Utils.crText(questActionPart.label).toString(), true);
									}
									else
									{
										String num = new StringBuilder(String.valueOf(Math.min(questActionPart.qty, done)))
												.append("/")
												.append(questActionPart.qty)
												.toString();
										questTaskView = new QuestTaskView(GuildActivity.this,
												Utils.getDrawableByName("qst_icon_" + questActionPart.icon.replaceAll("-", "_")),
												Utils.crText(questActionPart.label).toString(), num);
									}

								}
								else
								{
									questTaskView = new QuestTaskView(GuildActivity.this,
											Utils.getDrawableByName("qst_icon_" + questActionPart.icon.replaceAll("-", "_")),
											Utils.crText(questActionPart.label).toString());
								}
								parentContainer.addView(questTaskView);
								i++;
							}
						}

					}

				});
	}

	/**
	 * The first call looks up the views and attaches handlers, which is detected by lvGuildMembers
	 * being null. Each call then shows the wait view and loads the given guild's members. The
	 * response fills the header and builds the list, whose callbacks cover attacks, spells,
	 * profiles and the rights page.
	 */
	private void initShowMembers(final View guild, int guildId) {
		if (lvGuildMembers == null) {
			lvGuildMembers = (ListView) guild.findViewById(R.id.lv_guildperson);

			showMembersWait = guild.findViewById(R.id.pgb_items);
			vfMembers = (ViewFlipper) guild.findViewById(R.id.vf_members);
			btnBack = guild.findViewById(R.id.ib_back);

			Utils.addHeaderListText(this, getString(R.string.guild_member_explanation), lvGuildMembers);

			View memberRight = guild.findViewById(R.id.set_rights_person);

			flMemberDetailCharac = (ViewGroup) memberRight
					.findViewById(R.id.fl_charac);

			memberDetailName = (TextView) memberRight.findViewById(R.id.tv_name);
			memberDetailLevel = (TextView) memberRight.findViewById(R.id.tv_level);

			btnKick = memberRight.findViewById(R.id.btn_kick);
			btnDesignGM = memberRight.findViewById(R.id.btn_makechief);

			tbAcceptMembers = (ToggleButton) memberRight.findViewById(R.id.tb_accept_members);
			tbKickMembers = (ToggleButton) memberRight.findViewById(R.id.tb_kick);

			tbEngageWar = (ToggleButton) memberRight.findViewById(R.id.tb_engagewar);
			tbAcceptWar = (ToggleButton) memberRight.findViewById(R.id.tb_acceptwar);

			tbEngageQuests = (ToggleButton) memberRight.findViewById(R.id.tb_engagequest);
			tbGiveRights = (ToggleButton) memberRight.findViewById(R.id.tb_giveright);

			btnBack.setOnClickListener(showMembersClickListener);

			btnDesignGM.setOnClickListener(showMembersClickListener);
			btnKick.setOnClickListener(showMembersClickListener);

		}
		lvGuildMembers.setEnabled(true);
		lvGuildMembers.setVisibility(View.INVISIBLE);
		showMembersWait.setVisibility(View.VISIBLE);
		NetworkUtil.getMembers(getApplicationContext(), guildId,
				new ResultHandler<GetMembersResponse>(new Handler()) {

					@Override
					public void onResponse(GetMembersResponse response) {
						super.onResponse(response);

						((ImageView) guild.findViewById(R.id.iv_crown)).setImageResource(Utils
								.getDrawableByName("guild_crown_level_" + response.list.level));
						((TextView) guild.findViewById(R.id.tv_name)).setText(response.list.name);
						((TextView) guild.findViewById(R.id.tv_level)).setText(getString(
								R.string.guild_level, response.list.level));
						((TextView) guild.findViewById(R.id.tv_xp)).setText(response.list.xp + "/"
								+ response.list.xpMax + " XP");
						// Same percent scaling as initMenu, but using the response's xp and xpMax.
						final float percentProgress = response.list.xp * 100 /
								response.list.xpMax;
						((ImageView) guild.findViewById(R.id.iv_progress)).getDrawable().setLevel((int) (percentProgress * 100));
						// The member count comes from the size of the returned list.
						final String totalText = getResources().getQuantityString(
								R.plurals.guild_members,
								response.list.members.size(),
								response.list.members.size());
						((TextView) guild.findViewById(R.id.tv_num)).setText(totalText);

						lvGuildMembers.setVisibility(View.VISIBLE);
						showMembersWait.setVisibility(View.INVISIBLE);
						lvGuildMembers
								.setAdapter(new SearchMemberGuildAdapter(
										GuildActivity.this,
										R.layout.guild_person_item,
										response.list.members,
										new GuildPersonListener() {

											@Override
											public void onSpell(
													EnemyPart enemyPart) {

												// Set before going to the spell list so the resume
												// on return keeps this page.
												ignoreResume = true;
												((MainTabActivity) (getParent()))
														.goToSpellList(enemyPart);
											}

											@Override
											public void onEdit(
													EnemyPart enemyPart) {
												showMemberDetail(enemyPart);
											}

											@Override
											public void onAttackKind(
													EnemyPart enemyPart) {
												// The list stays disabled until the special attack
												// popup is closed or one of its attacks is chosen.
												lvGuildMembers
														.setEnabled(false);
												showSpecialAttackPopup(enemyPart);
											}

											@Override
											public void onAttack(
													EnemyPart enemyPart) {
												// Skips the attack if one is pending or if the
												// parent's needShowNoMoreAttack(1) returns true. A
												// plain attack sends a null attack type.
												if (!attackPending && !((MainTabActivity) (getParent())).needShowNoMoreAttack(1)) {
													showMembersWait
															.setVisibility(View.VISIBLE);
													lvGuildMembers.setEnabled(false);
													attackPending = true;

													NetworkUtil
															.doAttack(
																	getApplicationContext(),
																	null,
																	enemyPart.enemyId,
																	new DoAttackResponse(
																			new Handler()));
												}
											}

											@Override
											public void onShowProfile(
													EnemyPart enemyPart) {
												((MainTabActivity) (getParent()))
														.showPlayerProfilePopup(enemyPart);
											}
										}, mUserStatus));
					}

				});
	}

	/**
	 * Offers three special attacks against the member. Each is enabled at bravery 2, 3 and 5, and
	 * the same numbers go to needShowNoMoreAttack. For example, bravery 3 enables aggress and hurt
	 * but not assail. Choosing one closes the popup and enables the list again.
	 */
	private void showSpecialAttackPopup(final EnemyPart enemyPart) {
		final View popup = LayoutInflater.from(this).inflate(
				R.layout.popup_chooseaction, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, popup);
		((TextView) popup.findViewById(R.id.title))
				.setText(getString(R.string.popup_choose_attack_title, enemyPart.pseudo));
		View agress = popup.findViewById(R.id.ib_aggress);
		View hurt = popup.findViewById(R.id.ib_hurt);
		View assail = popup.findViewById(R.id.ib_assail);

		agress.setEnabled(mUserStatus.bravery >= 2);
		hurt.setEnabled(mUserStatus.bravery >= 3);
		assail.setEnabled(mUserStatus.bravery >= 5);

		((MainTabActivity) (getParent())).showPopUpBackground();

		popup.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						lvGuildMembers.setEnabled(true);
						((MainTabActivity) (getParent())).hidePopupBackground();
					}
				});
		agress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!attackPending && !((MainTabActivity) (getParent())).needShowNoMoreAttack(2)) {
					attackPending = true;
					NetworkUtil.doAttack(getApplicationContext(),
							AttackType.aggress, enemyPart.enemyId,
							new DoAttackResponse(new Handler()));
				}
				lvGuildMembers.setEnabled(true);
				dialog.dismiss();
				((MainTabActivity) (getParent())).hidePopupBackground();
			}
		});
		hurt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				lvGuildMembers.setEnabled(true);
				if (!attackPending && !((MainTabActivity) (getParent())).needShowNoMoreAttack(3)) {
					attackPending = true;
					NetworkUtil.doAttack(getApplicationContext(),
							AttackType.gash, enemyPart.enemyId,
							new DoAttackResponse(new Handler()));
				}
				((MainTabActivity) (getParent())).hidePopupBackground();
				dialog.dismiss();
			}
		});
		assail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!attackPending && !((MainTabActivity) (getParent())).needShowNoMoreAttack(5)) {
					attackPending = true;
					NetworkUtil.doAttack(getApplicationContext(),
							AttackType.assail, enemyPart.enemyId,
							new DoAttackResponse(new Handler()));
				}
				((MainTabActivity) (getParent())).hidePopupBackground();
				lvGuildMembers.setEnabled(true);
				dialog.dismiss();

			}
		});
	}

	/**
	 * Copies the returned status and asks it to recalculate its stats before the parent shows the
	 * result popup.
	 */
	private void onAttackWonLost(DoAttackWonLostResponse response, boolean won) {
		Utils.copy(response.userStatus, mUserStatus);
		mUserStatus.calcAndFixUserStats(getApplicationContext());
		((MainTabActivity) (getParent())).showAttackResultPopup(response, won);
	}

	/**
	 * Slides to the rights page and blocks back until that member's rights have loaded. Make-chief
	 * is enabled only for the guild master. Kick is enabled only when the user may kick and the
	 * target can be kicked.
	 */
	private void showMemberDetail(final EnemyPart enemyPart) {
		btnBack.setEnabled(false);
		mCurrentMemberDetail = enemyPart;
		vfMembers.setInAnimation(AnimUtil.inFromRightAnimation());
		vfMembers.setOutAnimation(AnimUtil.outToLeftAnimation());
		vfMembers.setDisplayedChild(1);

		showMembersWait.setVisibility(View.VISIBLE);

		CharacterListItemView enemyCharacter = new CharacterListItemView(this,
				enemyPart.character, enemyPart.isGirl, enemyPart.humanKind,
				enemyPart.hair, enemyPart.hairColor, enemyPart.skin,
				enemyPart.eyes, enemyPart.top_asset_id,
				enemyPart.weapon1_asset_id, enemyPart.weapon2_asset_id,
				enemyPart.shield_asset_id, enemyPart.helmet_asset_id);

		flMemberDetailCharac.removeAllViews();
		flMemberDetailCharac.addView(enemyCharacter);
		memberDetailName.setText(enemyPart.pseudo);
		memberDetailLevel.setText(getString(R.string.attack_item_level,
				enemyPart.level));
		btnDesignGM.setEnabled(mUserStatus.is_guild_master);

		btnKick.setEnabled(mUserStatus.can_kick_members
				&& enemyPart.can_kick);

		NetworkUtil
				.getUserRights(
						getApplicationContext(),
						enemyPart.enemyId,
						new ResultHandler<GetUserRightsResponse>(new Handler()) {

							@Override
							public void onResponse(GetUserRightsResponse response) {
								super.onResponse(response);
								btnBack.setEnabled(true);
								tbAcceptMembers.setChecked(response.user_rights.accept_members);
								tbKickMembers.setChecked(response.user_rights.kick_members);

								tbEngageWar.setChecked(response.user_rights.engage_wars);
								tbAcceptWar.setChecked(response.user_rights.accept_wars);

								tbEngageQuests.setChecked(response.user_rights.engage_quests);
								tbGiveRights.setChecked(response.user_rights.manage_rights);

								showMembersWait.setVisibility(View.INVISIBLE);
							}
						});
	}

	private void backToMember() {
		backToMember(false);
	}

	/**
	 * Slides back to the list. With true it reloads the list for the user's own guild, which kick
	 * and make-chief use after they succeed.
	 */
	private void backToMember(boolean refreshWithMyGuild) {
		vfMembers.setInAnimation(AnimUtil.inFromLeftAnimation());
		vfMembers.setOutAnimation(AnimUtil.outToRightAnimation());
		vfMembers.setDisplayedChild(0);
		if (refreshWithMyGuild) {
			initShowMembers(findViewById(R.id.guild_members), mUserStatus.guild);
		}
	}
}
