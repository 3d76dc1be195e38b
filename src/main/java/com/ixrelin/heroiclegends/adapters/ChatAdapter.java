/*
 * Renders chat messages. Each row draws the sender's character in a frame, then shows the sender's
 * name, the message text and how long ago it was sent. The age text comes from
 * Utils.formatTimeAgo, which is given the user status time and the message date. Row child views
 * are cached in a ViewWrapper stored as the row's tag.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.widget.CharacterChatItemView;
import com.ixrelin.heroiclegends.vo.ChatMessageVO;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessageVO> {
	
	private UserStatus mUserStatus;

	public ChatAdapter(Context context, List<ChatMessageVO> objects, UserStatus userStatus) {
		super(context, 0, objects);
		
		mUserStatus = userStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		final ChatMessageVO chatMessageVO = getItem(position);
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		// A recycled row still holds the previous sender's character view, so the frame has to be
		// empty before the new one is added.
		wrapper.getFrameCharac().removeAllViews();
		
		wrapper.getFrameCharac().removeAllViews();
		// The character is drawn from the appearance fields carried by the message itself, not
		// from the current user's status.
		CharacterChatItemView chatCharacter = new CharacterChatItemView(getContext(),
				chatMessageVO.character, chatMessageVO.isGirl, chatMessageVO.mHumanKind, 
				chatMessageVO.hairType, chatMessageVO.hairColor,
				chatMessageVO.skinColor, chatMessageVO.eyesType,
				chatMessageVO.topAssetId, chatMessageVO.helmetId);
		wrapper.getFrameCharac().addView(chatCharacter);
		
		// The from field is shown as the sender's pseudonym.
		wrapper.getPseudo().setText(chatMessageVO.from);
		wrapper.getMessage().setText(chatMessageVO.text);
		// Age is measured from mUserStatus.time rather than the device clock, both in seconds.
		wrapper.getTime().setText(Utils.formatTimeAgo(getContext(), 
				mUserStatus.time, chatMessageVO.date.getTime() / 1000));
		
		return convertView;
	}
	/**
	 * Holds the row's frame and text views, each looked up with findViewById on its first use
	 * only.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup flCharac;
		private TextView tvPseudo;
		private TextView tvMessage;
		private TextView tvTime;

		public ViewWrapper(View base) {
			this.base = base;
		}
		public ViewGroup getFrameCharac() {
			if (flCharac == null) {
				flCharac = ((ViewGroup)base.findViewById(R.id.fl_charac));
			}
			return flCharac;
		}
		public TextView getPseudo() {
			if (tvPseudo == null) {
				tvPseudo = ((TextView)base.findViewById(R.id.tv_pseudo));
			}
			return tvPseudo;
		}
		public TextView getMessage() {
			if (tvMessage == null) {
				tvMessage = ((TextView)base.findViewById(R.id.tv_message));
			}
			return tvMessage;
		}
		public TextView getTime() {
			if (tvTime == null) {
				tvTime = ((TextView)base.findViewById(R.id.tv_time));
			}
			return tvTime;
		}
	}
}
