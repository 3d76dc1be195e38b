/*
 * Guild-joining screen that inflates its layout, finds the guild list view and refreshes the user
 * status from the parent MainTabActivity on every resume.
 */
package com.ixrelin.heroiclegends.views.main;

import android.os.Bundle;
import android.widget.ListView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;

public class GuildJoinActivity extends TopBarActivity {
	private ListView lvGuild;
	private UserStatus mUserStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guild_join);
		lvGuild = (ListView)findViewById(R.id.lv_guild);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUserStatus = ((MainTabActivity)(getParent())).getUserStatus();
	}
}
