/*
 * Lists guilds a player may join. Each row shows the guild's name, headline, level, member count
 * and a crown image picked by level. The Join and Members buttons forward that row's GuildPart to
 * the GuildListJoinActionListener. Rows are recycled, and a ViewWrapper tag caches their child
 * views.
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
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.GuildActivity;

import java.util.List;

public class JoinGuildAdapter extends ArrayAdapter<GuildPart> {
	/**
	 * Receives the join and show-members clicks for every row.
	 */
	private GuildActivity.GuildListJoinActionListener mActionListener;

	public JoinGuildAdapter(Context context, int textViewResourceId,
			List<GuildPart> objects, GuildActivity.GuildListJoinActionListener actionListener) {
		super(context, textViewResourceId, objects);
		mActionListener = actionListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is supplied; otherwise its tagged
		// ViewWrapper is reused.
		if (convertView == null ) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.guild_listitem_join, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		final ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final GuildPart guildPart = getItem(position);
		wrapper.getName().setText(guildPart.getName());
		wrapper.getHeadline().setText(guildPart.getHeadline());
		// The level is passed as a format argument of the guild_level string.
		wrapper.getLevel().setText(getContext().getString(R.string.guild_level,  guildPart.getLevel()));
		wrapper.getNumMembers().setText(
				getContext().getResources().getQuantityString(R.plurals.guild_members, guildPart.getMembers(), guildPart.getMembers()));
		// The drawable name is built from the level, so level 3 looks up
		// "guild_minicrown_level_3".
		wrapper.getCrown().setImageResource(Utils.getDrawableByName("guild_minicrown_level_" + guildPart.level));
		// The click listener is attached even when can_join is false. A disabled button delivers
		// no clicks, so onJoin fires only for joinable guilds.
		wrapper.getBtnJoin().setEnabled(guildPart.can_join);
		wrapper.getBtnJoin().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mActionListener.onJoin(guildPart);
				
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
	 * Caches child views per row. Each getter calls findViewById once and keeps the result for
	 * later binds.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvName;
		private TextView tvHeadline;
		private TextView tvLevel;
		private TextView tvNum;
		private ImageView ivCrown;
		private View btnMembers;
		private View btnJoin;

		public ViewWrapper(View base) {
			super();
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView)base.findViewById(R.id.tv_guildname);
			}
			return tvName;
		}
		
		public TextView getHeadline() {
			if (tvHeadline == null) {
				tvHeadline = (TextView)base.findViewById(R.id.tv_guildheadline);
			}
			return tvHeadline;
		}
		
		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = (TextView)base.findViewById(R.id.tv_level);
			}
			return tvLevel;
		}
		
		public TextView getNumMembers() {
			if (tvNum == null) {
				tvNum = (TextView)base.findViewById(R.id.tv_num);
			}
			return tvNum;
		}
		
		public ImageView getCrown() {
			if (ivCrown == null) {
				ivCrown = (ImageView)base.findViewById(R.id.iv_crown);
			}
			return ivCrown;
		}
		
		public View getBtnMembers() {
			if (btnMembers == null) {
				btnMembers = base.findViewById(R.id.ib_members);
			}
			return btnMembers;
		}
		
		public View getBtnJoin() {
			if (btnJoin == null) {
				btnJoin = base.findViewById(R.id.ib_join);
			}
			return btnJoin;
		}
	}
}
