/*
 * Chat tab hosted inside MainTabActivity, which owns the three message lists; the activity only
 * shows one of them through a ChatAdapter and asks the parent to post. onResume reads the user
 * status and picks the channel, showChannel builds an adapter on the parent's list, and while the
 * tab is resumed a "refresh_chat" broadcast makes the adapter re-read that list and scroll to the
 * end.
 */
package com.ixrelin.heroiclegends.views.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.ChatAdapter;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.ChatMessageVO;

import java.util.ArrayList;

/**
 * Chat tab: the village, guild and team channels that MainTabActivity keeps, and a field to post
 * to the shown channel. Sent messages are not added here: they appear when the chat relay echoes
 * them back and MainTabActivity sends "refresh_chat".
 */
public class ChatActivity extends TopBarActivity implements View.OnClickListener {

	private View btnVillage;
	private View btnGuild;
	private View btnTeam;
	private ListView lvChat;
	private EditText etMessage;

	private ChatAdapter mAdapter;
	private UserStatus mUserStatus;
	/**
	 * Channel that sendMessage posts to; M, G and C are village, guild and team as wired in
	 * onClick.
	 */
	private ChatMessageVO.ChatType mCurrentType = ChatMessageVO.ChatType.M;

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while paused are missed;
	 * the next onResume rebuilds the adapter from the current list.
	 */
	private BroadcastReceiver refreshChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		btnVillage = findViewById(R.id.btn_chat_village);
		btnVillage.setOnClickListener(this);
		btnGuild = findViewById(R.id.btn_chat_guild);
		btnGuild.setOnClickListener(this);
		btnTeam = findViewById(R.id.btn_chat_team);
		btnTeam.setOnClickListener(this);

		lvChat = (ListView) findViewById(R.id.lv_chat);
		etMessage = (EditText) findViewById(R.id.et_chat);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Works only because the tab runs as a child activity of MainTabActivity; started any
		// other way, this cast throws.
		MainTabActivity mainTabActivity = (MainTabActivity) getParent();
		mUserStatus = mainTabActivity.getUserStatus();

		// The guild channel exists only for a player in a guild.
		boolean inGuild = mUserStatus.guild != 0;
		btnGuild.setVisibility(inGuild ? View.VISIBLE : View.GONE);

		// The tab opens on the village channel, or on the guild channel when goToChatGuild asked
		// for it.
		showChannel(mainTabActivity.mShowChatGuild && inGuild ? ChatMessageVO.ChatType.G : ChatMessageVO.ChatType.M);
		// The flag is one-shot: cleared after use so a later resume opens on the village channel
		// again.
		mainTabActivity.mShowChatGuild = false;

		registerReceiver(refreshChatReceiver, new IntentFilter("refresh_chat"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume; unregistering a receiver that is not registered
		// throws.
		unregisterReceiver(refreshChatReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_chat_village:
			showChannel(ChatMessageVO.ChatType.M);
			break;

		case R.id.btn_chat_guild:
			showChannel(ChatMessageVO.ChatType.G);
			break;

		case R.id.btn_chat_team:
			showChannel(ChatMessageVO.ChatType.C);
			break;

		case R.id.btn_chat_send:
			sendMessage();
			break;

		default:
			break;
		}
	}

	private void showChannel(ChatMessageVO.ChatType type) {
		mCurrentType = type;

		btnVillage.setSelected(type == ChatMessageVO.ChatType.M);
		btnGuild.setSelected(type == ChatMessageVO.ChatType.G);
		btnTeam.setSelected(type == ChatMessageVO.ChatType.C);

		// refreshList only notifies this adapter, so new messages appear only if the parent
		// appends them to the same list object passed here.
		mAdapter = new ChatAdapter(this, getChannelList(type), mUserStatus);
		lvChat.setAdapter(mAdapter);
		scrollToLast();
	}

	private ArrayList<ChatMessageVO> getChannelList(ChatMessageVO.ChatType type) {
		MainTabActivity mainTabActivity = (MainTabActivity) getParent();
		switch (type) {
		case G:
			return mainTabActivity.getListChatGuild();
		case C:
			return mainTabActivity.getListChatTeam();
		// Any other type, M included, falls back to the village list.
		default:
			return mainTabActivity.getListChatVillage();
		}
	}

	private void refreshList() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			scrollToLast();
		}
	}

	private void scrollToLast() {
		// Skipped on an empty list, where the last index would be -1.
		if (mAdapter.getCount() > 0) {
			lvChat.setSelection(mAdapter.getCount() - 1);
		}
	}

	/**
	 * An empty text (or only spaces) sends nothing.
	 */
	private void sendMessage() {
		// Trimmed so spaces-only input counts as empty; the trimmed text is also what gets posted.
		String text = etMessage.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}

		((MainTabActivity) getParent()).postChatMessage(mCurrentType, text);
		// Cleared right after the hand-off, without waiting for the relay to echo the message.
		etMessage.setText("");
		Utils.hideSoftKeyboard(this, etMessage);
	}
}
