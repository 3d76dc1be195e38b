/*
 * Screen hosted by a MainTabActivity parent that pages through enemy search results, shows attack
 * and spell news, and sends attacks to the server. onResume calls showAttack(true), which resets
 * the page and calls searchEnemies; SearchEnemiesResult then fills lvAttack with an adapter whose
 * AttackListener routes row actions to spells, the special attack popup or a plain attack. Each
 * attack goes through NetworkUtil.doAttack, and DoAttackResponse resolves it on the UI thread.
 * attackPending blocks a second attack while one is in flight, and ignoreResume keeps the current
 * list when coming back from the spell list. Every getParent() call is cast to MainTabActivity, so
 * the activity only works inside that parent.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.NewsAttackAdapter;
import com.ixrelin.heroiclegends.adapters.NewsSpellAdapter;
import com.ixrelin.heroiclegends.adapters.SearchEnemyAdapter;
import com.ixrelin.heroiclegends.dto.DoAttackWonLostResponse;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.GetAttackNewsResponse;
import com.ixrelin.heroiclegends.dto.GetSpellNewsResponse;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SearchEnemiesResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.AttackType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.Constants;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.List;

public class AttackActivity extends TopBarActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private Button btnPrevious, btnNext, btnAttackBack, btnNews, btnSearch;
	/**
	 * Page count parsed from the last search response; Next moves forward only while currentPage
	 * is below it.
	 */
	public int maxPage;
	public int currentPage = 0;
	private EditText etSearch;
	private ViewGroup pgbItems;
	private UserStatus mUserStatus;
	private TextView headerNews;

	private View llNewsbar, btnNewsSpell, btnNewsAttack;

	private ListView lvAttack, lvNews;
	private static final int REQUEST_CHOOSE_SPELL = 3;

	/**
	 * Cached news lists; they stay null until the first news response arrives, and while null the
	 * matching show method leaves lvNews hidden.
	 */
	protected List<EnemyPart> mAttackNews;
	protected List<EnemyPart> mSpellNews;
	
	/**
	 * Set when an attack request is sent and cleared in DoAttackResponse, so taps before the reply
	 * send nothing.
	 */
	protected boolean attackPending;
	private EnemyPart mCurrentEnemyPart;
	/**
	 * Set just before opening the spell list so the next onResume keeps the current search instead
	 * of reloading it.
	 */
	protected boolean ignoreResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attack);

		pgbItems = (ViewGroup) findViewById(R.id.pgb_items);
		lvAttack = (ListView) findViewById(R.id.lv_attack);
		// Calls blockValuesRefresh(true) only while the list is flinging; any other scroll state
		// releases it.
		lvAttack.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					blockValuesRefresh(true);
					break;
				default:
					blockValuesRefresh(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		lvNews = (ListView) findViewById(R.id.lv_news);
		llNewsbar = findViewById(R.id.ll_newsbar);
		btnNewsAttack = findViewById(R.id.btn_news_attack);
		btnNewsSpell = findViewById(R.id.btn_news_spell);

		etSearch = (EditText) findViewById(R.id.et_search_enemies);
		btnSearch = (Button) findViewById(R.id.btn_search_player);
		btnPrevious = (Button) findViewById(R.id.btn_attack_previous);
		btnNext = (Button) findViewById(R.id.btn_attack_next);
		btnNews = (Button) findViewById(R.id.btn_attack_new);
		btnAttackBack = (Button) findViewById(R.id.btn_attack_back);

		btnSearch.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		btnAttackBack.setOnClickListener(this);
		btnNewsAttack.setOnClickListener(this);
		btnNewsSpell.setOnClickListener(this);

		// The status object is read from the parent here and again on every resume, so attack
		// results update the parent's current instance.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();

		Utils.addHeaderListText(this, getString(R.string.attack_explanation), lvAttack);
		// Only the news header TextView is kept, because showAttackNews and showSpellNews swap its
		// text when the tab changes.
		headerNews = Utils.addHeaderListText(this, getString(R.string.attack_news_attack_explanation), lvNews);
		
		// Runs on a background thread and requests guild_minicrown_level_1 through
		// guild_minicrown_level_19; the loop stops before 20.
		new Thread() {
			public void run() {
				// preload drawables..
				for (int i = 1; i < 20; i++)
					Utils.getDrawableByName("guild_minicrown_level_" + i);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
		// The flag lasts for one resume only: it is cleared here, so any later resume reloads page
		// 0 with an empty search.
		if (!ignoreResume)
			showAttack(true);
		else
			// this is used to keep the current state after a spell done
			ignoreResume = false;
	}

	private void searchEnemies() {
		lvAttack.setVisibility(View.INVISIBLE);
		pgbItems.setVisibility(View.VISIBLE);

		// The Handler is created on the UI thread, so SearchEnemiesResult can update views when
		// the reply arrives.
		NetworkUtil.searchEnemies(getApplicationContext(), etSearch.getText().toString(), currentPage, new SearchEnemiesResult(
				new Handler()));

	}

	class SearchEnemiesResult extends ResultHandler<SearchEnemiesResponse> {

		public SearchEnemiesResult(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(SearchEnemiesResponse response) {
			super.onResponse(response);
			// A null response or a nonzero code goes to onError, which only shows the list again
			// and keeps the old adapter and page values.
			if (response != null && response.code == 0) {
				// Both values arrive as strings and go through Integer.parseInt, which throws on
				// non-numeric text.
				currentPage = Integer.parseInt(response.searchEnemies.pageNum);
				maxPage = Integer.parseInt(response.searchEnemies.nbPages);
				lvAttack.setVisibility(View.VISIBLE);
				pgbItems.setVisibility(View.INVISIBLE);
				lvAttack.setAdapter(new SearchEnemyAdapter(AttackActivity.this, R.layout.attack_person_item,
						response.searchEnemies.enemies, new AttackListener() {

							@Override
							public void onSpell(EnemyPart enemyPart) {
								mCurrentEnemyPart = enemyPart;
								ignoreResume = true;
								((MainTabActivity) getParent()).goToSpellList(mCurrentEnemyPart);
							}

							@Override
							public void onAttackKind(EnemyPart enemyPart) {
								// The list stays disabled until the popup's close button or a
								// refused attack re-enables it, or DoAttackResponse does.
								lvAttack.setEnabled(false);
								showSpecialAttackPopup(enemyPart, false);
							}

							@Override
							public void onAttack(EnemyPart enemyPart) {
								if (attackPending)
									return;

								// needShowNoMoreAttack is passed 1 for a plain attack; the request
								// is sent only when it returns false.
								if (!((MainTabActivity) getParent()).needShowNoMoreAttack(1)) {
									pgbItems.setVisibility(View.VISIBLE);
									lvAttack.setEnabled(false);
									lvNews.setEnabled(false);
									attackPending = true;
									NetworkUtil.doAttack(getApplicationContext(), null, enemyPart.enemyId, new DoAttackResponse(new Handler(),
											false));
								}
							}

							@Override
							public void onShowProfile(EnemyPart enemyPart) {
								((MainTabActivity) getParent()).showPlayerProfilePopup(enemyPart);
							}
						}, mUserStatus.do_tuto));

			} else {
				onError();
			}
		}

		@Override
		public void onError() {
			lvAttack.setVisibility(View.VISIBLE);
			pgbItems.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The three buttons are enabled at bravery 2, 3 and 5, and the same values go to
	 * needShowNoMoreAttack. For example, bravery 3 enables aggress and hurt but not assail.
	 */
	private void showSpecialAttackPopup(final EnemyPart enemyPart, final boolean fromNews) {

		final View v = LayoutInflater.from(this).inflate(R.layout.popup_chooseaction, null);
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);

		((TextView) v.findViewById(R.id.title)).setText(getString(R.string.popup_choose_attack_title, enemyPart.pseudo));

		final View agress = v.findViewById(R.id.ib_aggress);
		final View hurt = v.findViewById(R.id.ib_hurt);
		final View assail = v.findViewById(R.id.ib_assail);

		// A bravery of 4 enables aggress and hurt; assail needs 5.
		agress.setEnabled(mUserStatus.bravery >= 2);
		hurt.setEnabled(mUserStatus.bravery >= 3);
		assail.setEnabled(mUserStatus.bravery >= 5);

		((MainTabActivity) getParent()).showPopUpBackground();

		v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				lvAttack.setEnabled(true);
				lvNews.setEnabled(true);
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});

		// If an attack is already pending, the tap still closes the popup, but the lists stay as
		// they are.
		agress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!attackPending)
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(2)) {
						attackPending = true;
						NetworkUtil.doAttack(getApplicationContext(), AttackType.aggress, enemyPart.enemyId, new DoAttackResponse(new Handler(),
								fromNews));
					} else {
						lvAttack.setEnabled(true);
						lvNews.setEnabled(true);
					}
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});

		hurt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!attackPending)
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(3)) {
						NetworkUtil.doAttack(getApplicationContext(), AttackType.gash, enemyPart.enemyId, new DoAttackResponse(new Handler(),
								fromNews));
						attackPending = true;
					} else {
						lvAttack.setEnabled(true);
						lvNews.setEnabled(true);
					}
				((MainTabActivity) getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});

		assail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!attackPending)
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(5)) {
						NetworkUtil.doAttack(getApplicationContext(), AttackType.assail, enemyPart.enemyId, new DoAttackResponse(new Handler(),
								fromNews));
						attackPending = true;
					} else {
						lvAttack.setEnabled(true);
						lvNews.setEnabled(true);
					}
				((MainTabActivity) getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});

	}

	/**
	 * fromNews is stored for each request, but onResponse does not read it.
	 */
	class DoAttackResponse extends ResultHandler<Response> {

		private boolean fromNews;

		public DoAttackResponse(Handler handler, boolean fromNews) {
			super(handler);
			this.fromNews = fromNews;
		}

		@Override
		public void onResponse(Response response) {
			super.onResponse(response);
			// The pending flag, the progress view and both lists are reset before the code is
			// checked, so every reply unlocks the screen, including codes with no case below.
			attackPending = false;
			pgbItems.setVisibility(View.INVISIBLE);
			lvAttack.setEnabled(true);
			lvNews.setEnabled(true);
			switch (response.code) {

			case Constants.DO_ATTACK_RESPONSE_WON:
				// Only the won and lost codes are cast to DoAttackWonLostResponse, which carries
				// the updated user status.
				onAttackWonLost((DoAttackWonLostResponse) response, true);
				break;
			case Constants.DO_ATTACK_RESPONSE_LOST:
				onAttackWonLost((DoAttackWonLostResponse) response, false);
				break;
			case Constants.DO_ATTACK_RESPONSE_MISSING_LIFE:
				DialogUtil.showSimpleDialog(AttackActivity.this, R.string.empty, R.string.attack_enemynomorelife,
						new DialogUtil.OnPopupCloseListener() {

							@Override
							public boolean onClose() {
								return false;
							}
						});
				break;
			case Constants.DO_ATTACK_RESPONSE_INCOMPATIBLE:
				DialogUtil.showSimpleDialog(AttackActivity.this, R.string.empty, R.string.attack_incompatible, new DialogUtil.OnPopupCloseListener() {

					@Override
					public boolean onClose() {
						return false;
					}
				});
				break;
			case Constants.DO_ATTACK_RESPONSE_NO_MORE_LIFE:
				((MainTabActivity) getParent()).needShowNoMoreAttack(500);
				break;
			case Constants.DO_ATTACK_RESPONSE_INVISIBLE:
				DialogUtil.showSimpleDialog(AttackActivity.this, R.string.empty, R.string.attack_invisible, new DialogUtil.OnPopupCloseListener() {

					@Override
					public boolean onClose() {
						return false;
					}
				});
				break;
			}
		}
	}

	private void onAttackWonLost(final DoAttackWonLostResponse response, boolean win) {
		// The field is not reassigned. Utils.copy gets the response status and the existing
		// mUserStatus, which is then recalculated before the result popup opens.
		Utils.copy(response.userStatus, mUserStatus);
		mUserStatus.calcAndFixUserStats(getApplicationContext());
		((MainTabActivity) getParent()).showAttackResultPopup(response, win);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_player:
			// A search started from news mode first restores the search layout that showNews hid
			// and disabled.
			if (btnNews.isSelected()) {
				btnNews.setSelected(false);
				btnPrevious.setEnabled(true);
				btnNext.setEnabled(true);
				lvAttack.setVisibility(View.VISIBLE);
				lvNews.setVisibility(View.INVISIBLE);
				llNewsbar.setVisibility(View.INVISIBLE);
			}
			// A new search always starts from page 0; the server's reply then sets the real page
			// and page count.
			currentPage = 0;
			Utils.hideSoftKeyboard(this, etSearch);
			searchEnemies();
			break;
		case R.id.btn_attack_previous:
			if (currentPage > 0) {
				currentPage--;
				Utils.hideSoftKeyboard(this, etSearch);
				searchEnemies();
			}
			break;
		case R.id.btn_attack_next:
			// With maxPage 3 and currentPage 2, Next searches page 3; at 3 it does nothing.
			if (currentPage < maxPage) {
				currentPage++;
				Utils.hideSoftKeyboard(this, etSearch);
				searchEnemies();
			}
			break;
		case R.id.btn_attack_back:
			// Back restores the search layout without a network call, so the previous results
			// stay.
			showAttack(false);
			break;
		case R.id.btn_attack_new:
			showNews();
			break;
		case R.id.btn_news_attack:
			if (!btnNewsAttack.isSelected()) {
				btnNewsAttack.setSelected(true);
				btnNewsSpell.setSelected(false);
				showAttackNews();
			}
			break;
		case R.id.btn_news_spell:
			if (!btnNewsSpell.isSelected()) {
				btnNewsSpell.setSelected(true);
				btnNewsAttack.setSelected(false);
				showSpellNews();
			}
			break;
		}

	}

	/**
	 * loadContent is true only from onResume; it clears the search text and reloads page 0. During
	 * the tutorial the search field is disabled.
	 */
	private void showAttack(boolean loadContent) {
		btnNews.setSelected(false);
		btnNews.setVisibility(View.VISIBLE);
		btnAttackBack.setVisibility(View.INVISIBLE);
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
		lvAttack.setVisibility(View.VISIBLE);
		lvNews.setVisibility(View.INVISIBLE);
		llNewsbar.setVisibility(View.INVISIBLE);
		if (loadContent) {
			etSearch.setEnabled(!mUserStatus.do_tuto);
			etSearch.setText("");
			currentPage = 0;
			searchEnemies();
		}
	}

	/**
	 * Both news lists are requested, and the attack tab is selected right away. On the first open
	 * the caches are null, so the list stays hidden until loadAttackNews' reply redraws it. Later
	 * opens show the cached lists while the fresh ones load.
	 */
	private void showNews() {
		btnNews.setSelected(true);
		btnNews.setVisibility(View.INVISIBLE);
		btnAttackBack.setVisibility(View.VISIBLE);

		btnPrevious.setEnabled(false);
		btnNext.setEnabled(false);

		llNewsbar.setVisibility(View.VISIBLE);
		btnNewsAttack.setSelected(true);
		btnNewsSpell.setSelected(false);
		lvAttack.setVisibility(View.INVISIBLE);
		lvNews.setVisibility(View.VISIBLE);

		loadAttackNews();
		loadSpellNews();

		showAttackNews();
	}

	private void loadSpellNews() {
		NetworkUtil.getSpellNews(getApplicationContext(), new ResultHandler<GetSpellNewsResponse>(new Handler()) {

			@Override
			public void onResponse(GetSpellNewsResponse response) {
				super.onResponse(response);
				// The reply is always cached but only drawn if the spell tab is still selected;
				// switching tabs later draws it from the cache.
				mSpellNews = response.spellNews;
				if (btnNewsSpell.isSelected())
					showSpellNews();
			}
		});
	}

	private void showSpellNews() {
		// The list is hidden first so that, while mSpellNews is null, nothing is shown.
		lvNews.setVisibility(View.INVISIBLE);

		if (mSpellNews != null) {
			headerNews.setText(R.string.attack_news_spell_explanation);
			lvNews.setVisibility(View.VISIBLE);
			// In this listener only onSpell and onShowProfile act; the attack callbacks are empty.
			lvNews.setAdapter(new NewsSpellAdapter(this, mSpellNews, new AttackListener() {

				@Override
				public void onSpell(EnemyPart enemyPart) {
					mCurrentEnemyPart = enemyPart;
					ignoreResume = true;
					((MainTabActivity) getParent()).goToSpellList(mCurrentEnemyPart);
				}

				@Override
				public void onAttackKind(EnemyPart enemyPart) {

				}

				@Override
				public void onAttack(EnemyPart enemyPart) {

				}

				@Override
				public void onShowProfile(EnemyPart enemyPart) {
					((MainTabActivity) getParent()).showPlayerProfilePopup(enemyPart);
				}
			}, mUserStatus));
		}
	}

	private void loadAttackNews() {
		NetworkUtil.getAttackNews(getApplicationContext(), new ResultHandler<GetAttackNewsResponse>(new Handler()) {

			@Override
			public void onResponse(GetAttackNewsResponse response) {
				super.onResponse(response);
				// The reply is always cached but only drawn if the attack tab is still selected.
				mAttackNews = response.attackNews;
				if (btnNewsAttack.isSelected())
					showAttackNews();
			}
		});
	}

	private void showAttackNews() {
		lvNews.setVisibility(View.INVISIBLE);

		if (mAttackNews != null) {
			headerNews.setText(R.string.attack_news_attack_explanation);
			lvNews.setVisibility(View.VISIBLE);
			lvNews.setAdapter(new NewsAttackAdapter(this, mAttackNews, new AttackListener() {

				@Override
				public void onSpell(EnemyPart enemyPart) {

				}

				@Override
				public void onAttackKind(EnemyPart enemyPart) {
					lvNews.setEnabled(false);
					showSpecialAttackPopup(enemyPart, false);
				}

				@Override
				public void onAttack(EnemyPart enemyPart) {
					// No popup is involved here: once the tap passes the pending and
					// needShowNoMoreAttack checks, the news list is disabled and the request is
					// sent.
					if (attackPending)
						return;
					if (!((MainTabActivity) getParent()).needShowNoMoreAttack(1)) {
						lvNews.setEnabled(false);
						pgbItems.setVisibility(View.VISIBLE);
						NetworkUtil.doAttack(getApplicationContext(), null, enemyPart.enemyId, new DoAttackResponse(new Handler(), false));
						attackPending = true;
					}
				}

				@Override
				public void onShowProfile(EnemyPart enemyPart) {
					((MainTabActivity) getParent()).showPlayerProfilePopup(enemyPart);
				}
			}, mUserStatus));
		}
	}

	/**
	 * Callbacks the list adapters call for actions on a row's enemy; each screen decides which
	 * ones do anything.
	 */
	public interface AttackListener {
		public void onSpell(EnemyPart enemyPart);

		public void onAttack(EnemyPart enemyPart);

		public void onAttackKind(EnemyPart enemyPart);

		public void onShowProfile(EnemyPart enemyPart);
	}
}
