/*
 * Leaderboard screen with two button rows: a scope row (global, guilds, my guild) and a category
 * row (level, attacks, money, tasks, quests, wars). The scope is kept in mCurrentTarget and the
 * category is passed per request. Every load therefore goes through loadList with the current
 * scope, a server category and an icon type for the rows. Each resume and each scope change
 * returns to the level category. The guilds scope swaps the money and tasks buttons for quests and
 * wars.
 */
package com.ixrelin.heroiclegends.views.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.LeaderboardAdapter;
import com.ixrelin.heroiclegends.dto.GetLeaderboardEntriesResponse;
import com.ixrelin.heroiclegends.enums.LeaderBoardInfoType;
import com.ixrelin.heroiclegends.enums.LeaderboardEntryType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;

public class LeaderBoardActivity extends TopBarActivity implements View.OnClickListener {
	private View btnGuilds;
	private View btnGlobal;
	private View btnMyGuild;
	
	private View btnLevel;
	private View btnAttack;
	private View btnMoney;
	private View btnTasks;
	private View btnQuests;
	private View btnWars;
	
	private TextView tvRankValue;
	private TextView tvLevel;
	
	private ListView lv;
	
	private View waitBar;
	
	/**
	 * Scope sent with each request: empty for global, "guilds" or "myguild". It persists across
	 * category taps.
	 */
	private String mCurrentTarget = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaderboards);
		lv = (ListView)findViewById(R.id.lv);
		waitBar = findViewById(R.id.pgb_items);
		tvRankValue = (TextView)findViewById(R.id.tv_rankvalue);
		tvLevel = (TextView)findViewById(R.id.tv_ranklevel);
		
		btnGlobal = findViewById(R.id.btn_global);
		btnGlobal.setOnClickListener(this);
		btnGuilds = findViewById(R.id.btn_guilds);
		btnGuilds.setOnClickListener(this);
		btnMyGuild = findViewById(R.id.btn_myguild);
		btnMyGuild.setOnClickListener(this);
		
		btnLevel = findViewById(R.id.btn_level);
		btnLevel.setOnClickListener(this);
		btnAttack = findViewById(R.id.btn_attack);
		btnAttack.setOnClickListener(this);
		btnMoney = findViewById(R.id.btn_money);
		btnMoney.setOnClickListener(this);
		btnQuests = findViewById(R.id.btn_quests);
		btnQuests.setOnClickListener(this);
		btnWars = findViewById(R.id.btn_wars);
		btnWars.setOnClickListener(this);
		btnTasks = findViewById(R.id.btn_tasks);
		btnTasks.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resume always restores the default view: global scope, level category, with money and
		// tasks shown.
		btnLevel.setSelected(true);
		btnAttack.setSelected(false);
		btnMoney.setSelected(false);
		btnTasks.setSelected(false);
		btnQuests.setSelected(false);
		btnWars.setSelected(false);
		
		mCurrentTarget = "";
		btnGlobal.setSelected(true);
		btnGuilds.setSelected(false);
		btnMyGuild.setSelected(false);
		
		btnMoney.setVisibility(View.VISIBLE);
		btnTasks.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE, so hidden buttons keep their place in the row.
		btnQuests.setVisibility(View.INVISIBLE);
		btnWars.setVisibility(View.INVISIBLE);
		
		loadList(LeaderBoardInfoType.level, LeaderboardEntryType.none);
	}
	
	private void loadList(LeaderBoardInfoType type, final LeaderboardEntryType imgType) {
		// The wait bar and the parent's popup background stay up until the response arrives and
		// hides both.
		waitBar.setVisibility(View.VISIBLE);
		((MainTabActivity)getParent()).showPopUpBackground();
		
		NetworkUtil.getLeaderboardEntries(getApplicationContext(), mCurrentTarget, type, new ResultHandler<GetLeaderboardEntriesResponse>(new Handler()) {
			@Override
			public void onResponse(GetLeaderboardEntriesResponse response) {
				((MainTabActivity)getParent()).hidePopupBackground();
				waitBar.setVisibility(View.INVISIBLE);
				// range is shown as the rank value, and level is shown through the guild_level
				// string.
				tvRankValue.setText(String.valueOf(response.leaderboard.range));
				tvLevel.setText(getString(R.string.guild_level, response.leaderboard.level));
				// imgType is the LeaderboardEntryType the adapter uses to pick each row's icon.
				lv.setAdapter(new LeaderboardAdapter(getApplicationContext(), R.layout.leaderboard_listitem, response.leaderboard.lbEntries, imgType));
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// All category buttons are cleared first so exactly one ends up selected; the scope
		// buttons change only in the scope cases.
		btnLevel.setSelected(false);
		btnAttack.setSelected(false);
		btnMoney.setSelected(false);
		btnTasks.setSelected(false);
		btnQuests.setSelected(false);
		btnWars.setSelected(false);
		switch(view.getId()) {
		case R.id.btn_global:
			mCurrentTarget = "";
			btnGlobal.setSelected(true);
			btnGuilds.setSelected(false);
			btnMyGuild.setSelected(false);
			
			btnMoney.setVisibility(View.VISIBLE);
			btnTasks.setVisibility(View.VISIBLE);
			btnQuests.setVisibility(View.INVISIBLE);
			btnWars.setVisibility(View.INVISIBLE);
			
			btnLevel.setSelected(true);
			loadList(LeaderBoardInfoType.level, LeaderboardEntryType.none);
			break;
		case R.id.btn_guilds:
			// Guild ranking offers quests and wars instead of money and tasks.
			mCurrentTarget = "guilds";
			btnGuilds.setSelected(true);
			btnGlobal.setSelected(false);
			btnMyGuild.setSelected(false);
			
			btnMoney.setVisibility(View.INVISIBLE);
			btnTasks.setVisibility(View.INVISIBLE);
			btnQuests.setVisibility(View.VISIBLE);
			btnWars.setVisibility(View.VISIBLE);
			
			btnLevel.setSelected(true);
			loadList(LeaderBoardInfoType.level, LeaderboardEntryType.none);
			break;
		case R.id.btn_myguild:
			// The my-guild scope uses the same category set as global.
			mCurrentTarget = "myguild";
			btnGuilds.setSelected(false);
			btnMyGuild.setSelected(true);
			btnGlobal.setSelected(false);
			
			btnMoney.setVisibility(View.VISIBLE);
			btnTasks.setVisibility(View.VISIBLE);
			btnQuests.setVisibility(View.INVISIBLE);
			btnWars.setVisibility(View.INVISIBLE);
			
			btnLevel.setSelected(true);
			loadList(LeaderBoardInfoType.level, LeaderboardEntryType.none);
			break;
		case R.id.btn_level:
			// Category taps keep mCurrentTarget. For example, attacks under the guilds scope loads
			// attack ranks for that scope with sword icons.
			btnLevel.setSelected(true);
			loadList(LeaderBoardInfoType.level, LeaderboardEntryType.none);
			break;
		case R.id.btn_attack:
			btnAttack.setSelected(true);
			loadList(LeaderBoardInfoType.attacks, LeaderboardEntryType.sword);
			break;
		case R.id.btn_money:
			btnMoney.setSelected(true);
			loadList(LeaderBoardInfoType.money, LeaderboardEntryType.money);
			break;
		case R.id.btn_quests:
			btnQuests.setSelected(true);
			// Quests and tasks share the task icon; attacks and wars share the sword icon.
			loadList(LeaderBoardInfoType.quests, LeaderboardEntryType.task);
			break;
		case R.id.btn_tasks:
			btnTasks.setSelected(true);
			loadList(LeaderBoardInfoType.tasks, LeaderboardEntryType.task);
			break;
		case R.id.btn_wars:
			btnWars.setSelected(true);
			loadList(LeaderBoardInfoType.wars, LeaderboardEntryType.sword);
			break;
		}
	}
}
