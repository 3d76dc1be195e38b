/*
 * Binds guild entries to list rows, inflating each row once and keeping a ViewWrapper of its child
 * views in the row's tag. Each bind writes the name, headline, level, pluralised member count and
 * crown. The declare-war button is enabled only when both the listed guild and the user's own
 * guild allow engaging. Taps on the declare-war and members buttons go to the
 * GuildListActionListener with that row's GuildPart.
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
import com.ixrelin.heroiclegends.dto.GuildPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.GuildActivity;

import java.util.List;

public class SearchGuildAdapter extends ArrayAdapter<GuildPart> {

	private GuildActivity.GuildListActionListener mActionListener;
	/**
	 * Read on every bind for the user's own guild engage flag, so its guildInfo must be present
	 * whenever a row is bound.
	 */
	private UserStatus mUserStatus;
	
	@SuppressWarnings("unused")
	private boolean mIsTuto;

	public SearchGuildAdapter(final Context context, final int textViewResourceId,
			final List<GuildPart> objects, final GuildActivity.GuildListActionListener actionListener, final UserStatus userStatus) {
		super(context, textViewResourceId, objects);
		mActionListener = actionListener;
		mUserStatus = userStatus;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.guild_listitem, null);
			convertView.setTag(new ViewWrapper(convertView));

		}

		// The wrapper is the one attached when this row view was first inflated, possibly for a
		// different position.
		final ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final GuildPart guildPart = getItem(position);

		wrapper.getName().setText(guildPart.getName());
		wrapper.getHeadline().setText(guildPart.getHeadline());
		wrapper.getLevel().setText(getContext().getString(R.string.guild_level, guildPart.getLevel()));
		// The member count is passed twice: once to choose the locale's plural form and once as
		// the format argument that fills the text.
		wrapper.getNumMembers().setText(getContext().getResources().getQuantityString(R.plurals.guild_members, 
				guildPart.getMembers(), guildPart.getMembers()));
		// Unlike the enemy list, there is no check for level 0 or below; the drawable name is
		// always built from the level, so level 2 gives "guild_minicrown_level_2".
		wrapper.getCrown().setImageResource(Utils.getDrawableByName("guild_minicrown_level_" + guildPart.level));
		// Both the listed guild and the user's guild must allow engaging; if either flag is false,
		// the button is disabled.
		wrapper.getBtnDeclareWar().setEnabled((guildPart.can_engage && mUserStatus.guildInfo.can_engage));
		
		// Listeners are replaced on each bind so a recycled row reports the guild now at its
		// position; a disabled button does not deliver the click.
		wrapper.getBtnDeclareWar().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActionListener.onDeclareWar(guildPart);
			}
		});
		
		wrapper.getBtnMembers().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActionListener.onShowMembers(guildPart);
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views, each looked up with findViewById the first time its getter is
	 * called and reused afterwards.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvName, tvHeadline, tvLevel, tvNum;
		private ImageView ivCrown;
		private View btnMembers;
		private View btnDeclareWar;

		public ViewWrapper(final View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.tv_guildname);
			}

			return tvName;
		}

		public TextView getHeadline() {
			if (tvHeadline == null) {
				tvHeadline = (TextView) base.findViewById(R.id.tv_guildheadline);
			}

			return tvHeadline;
		}

		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = (TextView) base.findViewById(R.id.tv_level);
			}

			return tvLevel;
		}

		public TextView getNumMembers() {
			if (tvNum == null) {
				tvNum = (TextView) base.findViewById(R.id.tv_num);
			}

			return tvNum;
		}

		public ImageView getCrown() {
			if (ivCrown == null) {
				ivCrown = (ImageView) base.findViewById(R.id.iv_crown);
			}
			return ivCrown;
		}

		public View getBtnMembers() {
			if (btnMembers == null) {
				btnMembers = base.findViewById(R.id.ib_members);
			}
			return btnMembers;
		}

		public View getBtnDeclareWar() {
			if (btnDeclareWar == null) {
				btnDeclareWar = base.findViewById(R.id.ib_declarewars);
			}
			return btnDeclareWar;
		}
	}
}
