/*
 * Binds the messages of one conversation. Each message is classed as the user's own, the contact's
 * or an admin's, and that class is reported as the row's view type so the list only recycles a row
 * for a message of the same class. The avatar is added to a row only when it is inflated, which
 * relies on that matching. Name, relative time and content are set on every bind. A long click on
 * a row reveals its Delete button, which passes the message to the MailListener and then collapses
 * the row.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.ContactInfoPart;
import com.ixrelin.heroiclegends.dto.MessagePart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.MailActivity;
import com.ixrelin.heroiclegends.views.widget.SimpleCharacterListItemView;

import java.util.List;

public class MailDetailAdapter extends ArrayAdapter<MessagePart> {

	/**
	 * View type codes. They must stay within 0 to getViewTypeCount() - 1.
	 */
	private final int ME = 0, HIM = 1, ADMIN = 2;
	private UserStatus mUserStatus;
	private ContactInfoPart mContactInfoPart;
	private MailActivity.MailListener mMailListener;
	private int mCurrentAdvancedItemPosition = -1;

	public MailDetailAdapter(Context context, int textViewResourceId,
			List<MessagePart> objects, UserStatus userStatus,
			ContactInfoPart contactInfoPart, MailActivity.MailListener mailListener) {
		super(context, textViewResourceId, objects);
		mUserStatus = userStatus;
		mContactInfoPart = contactInfoPart;
		mMailListener = mailListener;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct codes that getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		MessagePart messagePart = getItem(position);
		// The "Admin" check comes first, so an admin message is never classed as the user's own
		// even if the sender id matches. Otherwise a fromUser equal to the user's num_id means ME,
		// and anything else means HIM.
		return "Admin".equals(messagePart.pseudo) ? ADMIN
				: messagePart.fromUser == mUserStatus.num_id ? ME : HIM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.mail_detail_item, null);
			convertView.setTag(new ViewWrapper(convertView));

			// The avatar is built once for each inflated row, and a recycled row keeps it. This is
			// correct because rows are recycled only within the same view type, and every HIM row
			// shows the same contact.
			ViewGroup frameLayout = (ViewGroup) convertView
					.findViewById(R.id.fl_charac);
			frameLayout.addView(getCharacterView(position));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final MessagePart messagePart = getItem(position);

		// The elapsed time is measured against the time held in the user status, not against the
		// device clock.
		wrapper.getTime().setText(
				Utils.formatTimeAgo(getContext(), mUserStatus.time,
						messagePart.datetime));
		// The user's own messages show the user's current pseudo instead of the pseudo stored on
		// the message.
		wrapper.getName().setText(
				mUserStatus.num_id == messagePart.fromUser ? mUserStatus.pseudo
						: messagePart.pseudo);
		wrapper.getContent().setText(messagePart.message.toString());

		wrapper.getButtonDelete().setVisibility(
				position == mCurrentAdvancedItemPosition ? View.VISIBLE
						: View.INVISIBLE);
		
		wrapper.getButtonDelete()
				.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// After the listener handles the deletion, the advanced state is cleared
						// so no row keeps its Delete button shown.
						mMailListener.onMailDelete(messagePart);
						setAdvancedItem(-1);
					}
				});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MailDetailAdapter.this.setAdvancedItem(position);
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MailDetailAdapter.this.setAdvancedItem(-1);
			}
		});

		return convertView;
	}

	/**
	 * Builds the avatar for the row's view type: the user's own appearance for ME, the contact's
	 * stored appearance for HIM, and a fixed image for ADMIN. getItemViewType returns only these
	 * three codes, so the default branch is not reached.
	 */
	private View getCharacterView(int position) {
		View view = null;
		switch (getItemViewType(position)) {
		case ME:
			view = new SimpleCharacterListItemView(getContext(),
					mUserStatus.character, mUserStatus.is_girl,
					mUserStatus.humanKind, mUserStatus.hair,
					mUserStatus.hair_color, mUserStatus.skin, mUserStatus.eyes,
					mUserStatus.top_asset_id);
			break;
		case ADMIN:
			view = new ImageView(getContext());
			((ImageView) view).setImageResource(R.drawable.glob_avatar_admin);
			break;
		case HIM:
			view = new SimpleCharacterListItemView(getContext(),
					mContactInfoPart.character, mContactInfoPart.is_girl,
					mContactInfoPart.humanKind, mContactInfoPart.hair,
					mContactInfoPart.hair_color, mContactInfoPart.skin,
					mContactInfoPart.eyes, mContactInfoPart.top);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Same single-row rule as the contact list: a position makes that row the only one showing
	 * Delete, and -1 hides Delete everywhere, with all visible rows rebound.
	 */
	public void setAdvancedItem(int position) {
		mCurrentAdvancedItemPosition = position;
		notifyDataSetChanged();
	}

	class ViewWrapper {
		private View base;
		private TextView tvName, tvContent, tvTime;
		private View ibDelete;
		private ViewGroup charac;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		public TextView getContent() {
			if (tvContent == null) {
				tvContent = (TextView) base.findViewById(R.id.tv_content);
			}
			return tvContent;
		}

		public View getButtonDelete() {
			if (ibDelete == null) {
				ibDelete = base.findViewById(R.id.btn_delete);
			}
			return ibDelete;
		}

		public TextView getTime() {
			if (tvTime == null) {
				tvTime = (TextView) base.findViewById(R.id.tv_time);
			}
			return tvTime;
		}

		public ViewGroup getCharac() {
			if (charac == null) {
				charac = (ViewGroup) base.findViewById(R.id.fl_charac);
			}
			return charac;
		}
	}
}
