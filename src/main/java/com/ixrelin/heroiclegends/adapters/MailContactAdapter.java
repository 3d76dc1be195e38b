/*
 * Binds the mail contact list. Each row shows a contact's pseudo, last message, unread count and
 * avatar, plus action buttons. A long click puts that single row into an advanced state, which
 * hides its Go button and shows Block or Unblock and Delete; a plain click on any row clears that
 * state. Button presses are passed to a MailGoListener together with the row's contact. The
 * advanced position is shared adapter state, and every change to it rebinds all visible rows
 * through notifyDataSetChanged.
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
import com.ixrelin.heroiclegends.views.main.MailActivity;
import com.ixrelin.heroiclegends.views.widget.SimpleCharacterListItemView;

import java.util.List;

public class MailContactAdapter extends ArrayAdapter<ContactInfoPart> {
	private MailActivity.MailGoListener mGoListener;
	/**
	 * Position of the row in advanced mode, or -1 when no row is.
	 */
	private int mCurrentAdvancedItemPosition = -1;

	public MailContactAdapter(Context context, int textViewResourceId,
			List<ContactInfoPart> objects,
			MailActivity.MailGoListener goListener) {
		super(context, textViewResourceId, objects);
		mGoListener = goListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.mail_mb_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final ContactInfoPart contactInfoPart = getItem(position);

		// Listeners are set again on every bind because recycled rows would otherwise keep the
		// position captured for an earlier item. Returning true consumes the long click.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MailContactAdapter.this.setAdvancedItem(position);
				return true;
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MailContactAdapter.this.setAdvancedItem(-1);
			}
		});
		
		
		wrapper.getName().setText(contactInfoPart.pseudo);
		wrapper.getContent().setText(contactInfoPart.lastMsg.toString());
		// The unread badge is hidden when the count is zero. Its text is still set, so it is
		// correct when the badge shows again.
		wrapper.getNumMails().setVisibility(
				contactInfoPart.unread == 0 ? View.INVISIBLE : View.VISIBLE);
		wrapper.getNumMails().setText(String.valueOf(contactInfoPart.unread));

		// The avatar container is emptied on each bind because a recycled row still holds the
		// avatar of the contact it showed before, and a new avatar view is added below.
		wrapper.getCharac().removeAllViews();

		// A contact whose pseudo is exactly "Admin" gets a fixed avatar image instead of a
		// character built from appearance fields.
		if ("Admin".equals(contactInfoPart.pseudo)) {
			ImageView imageView = new ImageView(getContext());
			imageView
					.setImageResource(R.drawable.glob_avatar_admin_rotat);
			wrapper.getCharac().addView(imageView);
		} else {
			SimpleCharacterListItemView characterListItemView = new SimpleCharacterListItemView(
					getContext(), contactInfoPart.character,
					contactInfoPart.is_girl, contactInfoPart.humanKind,
					contactInfoPart.hair, contactInfoPart.hair_color,
					contactInfoPart.skin, contactInfoPart.eyes,
					contactInfoPart.top);
			wrapper.getCharac().addView(characterListItemView);
		}

		
		// Each button listener captures this row's contact, so it is set again on every bind for
		// the same reason as the row listeners.
		wrapper.getButtonGo().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoListener.onMailGo(contactInfoPart);
			}
		});
		
		wrapper.getButtonBlock().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoListener.onMailBlock(contactInfoPart);
			}
		});
		
		wrapper.getButtonUnblock().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoListener.onMailUnblock(contactInfoPart);
			}
		});
		
		wrapper.getButtonDelete().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGoListener.onMailDelete(contactInfoPart);
			}
		});
		
		// Go and the action buttons swap places. In the advanced row Go is hidden, Block shows
		// only for an unblocked contact and Unblock only for a blocked one, so at most one of
		// those two is visible at a time.
		wrapper.getButtonGo().setVisibility(
				position == mCurrentAdvancedItemPosition ? View.INVISIBLE
						: View.VISIBLE);

		wrapper.getButtonBlock().setVisibility(
				position == mCurrentAdvancedItemPosition && !contactInfoPart.isBlocked ? View.VISIBLE
						: View.INVISIBLE);
		
		wrapper.getButtonUnblock().setVisibility(
				position == mCurrentAdvancedItemPosition && contactInfoPart.isBlocked ? View.VISIBLE
						: View.INVISIBLE);
		
		// The enabled state follows canBlock even while the button is hidden, so it is already
		// right when the row becomes advanced.
		wrapper.getButtonBlock().setEnabled(contactInfoPart.canBlock);

		wrapper.getButtonDelete().setVisibility(
				position == mCurrentAdvancedItemPosition? View.VISIBLE
						: View.INVISIBLE);
		wrapper.getButtonDelete().setEnabled(contactInfoPart.canDelete);

		// Frame and background alternate by position: index 0 uses the odd frame and odd colour,
		// and index 1 uses the even ones.
		wrapper.getCharacBackground()
				.setImageResource(
						position % 2 == 0 ? R.drawable.mb_frame_odd
								: R.drawable.mb_frame_even);

		convertView.setBackgroundColor(getContext().getResources().getColor(
				position % 2 == 0 ? R.color.bg_odd : R.color.bg_even));
		
		return convertView;
	}
	
	/**
	 * Only one position is stored, so passing a position makes that row the only advanced one, and
	 * passing -1 collapses every row.
	 */
	public void setAdvancedItem(int position){
		mCurrentAdvancedItemPosition = position;
		notifyDataSetChanged();
	}

	class ViewWrapper {
		private View base;
		private TextView tvName, tvContent, tvNumMail;
		private View ibGo, ibBlock, ibUnblock, ibDelete;
		private ViewGroup charac;
		private ImageView characBg;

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
				tvContent = (TextView) base.findViewById(R.id.tv_mail);
			}
			return tvContent;
		}

		public TextView getNumMails() {
			if (tvNumMail == null) {
				tvNumMail = (TextView) base.findViewById(R.id.tv_nummails);
			}
			return tvNumMail;
		}

		public View getButtonGo() {
			if (ibGo == null) {
				ibGo = base.findViewById(R.id.btn_go);
			}
			return ibGo;
		}

		public View getButtonBlock() {
			if (ibBlock == null) {
				ibBlock = base.findViewById(R.id.btn_block);
			}
			return ibBlock;
		}

		public View getButtonUnblock() {
			if (ibUnblock == null) {
				ibUnblock = base.findViewById(R.id.btn_unblock);
			}
			return ibUnblock;
		}

		public View getButtonDelete() {
			if (ibDelete == null) {
				ibDelete = base.findViewById(R.id.btn_delete);
			}
			return ibDelete;
		}

		public ViewGroup getCharac() {
			if (charac == null) {
				charac = (ViewGroup) base.findViewById(R.id.fl_charac);
			}
			return charac;
		}

		public ImageView getCharacBackground() {
			if (characBg == null) {
				characBg = (ImageView) base.findViewById(R.id.charac_bg);
			}
			return characBg;
		}

	}
}
