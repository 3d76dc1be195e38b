/*
 * Fills one list row per battle invite with the inviting player's avatar, name, level and whether
 * the invite has been answered. getView reuses a recycled row when the list supplies one and
 * otherwise inflates a new row. The row's child views are looked up once and cached in a
 * ViewWrapper, which is stored as the row's tag so later rebinds skip the lookups.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GetBattleInvitesResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

public class BattleInviteAdapter extends ArrayAdapter<GetBattleInvitesResponse.BattleInviteItem> {
	
	private UserStatus mUserStatus;
	
	public BattleInviteAdapter(Context context,
			List<GetBattleInvitesResponse.BattleInviteItem> objects, UserStatus userStatus) {
		// Passing 0 as the resource id works because getView inflates its own layout instead of
		// relying on ArrayAdapter's default row.
		super(context, 0, objects);
		
		mUserStatus = userStatus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// A row is inflated only when there is none to recycle, and it gets its wrapper tag
			// straight away because the cast below relies on that tag being present.
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.battle_invite_listitem, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		GetBattleInvitesResponse.BattleInviteItem item = getItem(position);
		
		// A recycled row still holds the previous item's avatar, so the frame is emptied before
		// the new CharacterListItemView is added; without this, avatars would pile up.
		wrapper.getAvatar().removeAllViews();
		CharacterListItemView enemyCharacter = new CharacterListItemView(getContext(),
				item.avatar.character, item.avatar.isGirl, 
				item.avatar.humanKind, item.avatar.hair, item.avatar.hairColor,  
				item.avatar.skin, item.avatar.eyes,
				item.avatar.top_asset_id, item.avatar.weapon1_asset_id,  
				item.avatar.weapon2_asset_id, "", item.avatar.helmet_asset_id);
		wrapper.getAvatar().addView(enemyCharacter);
		wrapper.getName().setText(item.avatar.pseudo);
		// A replied invite shows the accepted text, and an unanswered one shows the waiting text.
		wrapper.getStatus().setText(item.replied ? R.string.invite_accepted : R.string.invite_waiting);
		wrapper.getLevel().setText(getContext().getString(R.string.attack_item_level, item.avatar.level));
		
		return convertView;
	}
	/**
	 * Caches the row's child views: each getter calls findViewById only on its first use and
	 * returns the stored view after that.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup vgAvatar;
		private TextView tvName;
		private TextView tvStatus;
		private TextView tvLevel;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		public ViewGroup getAvatar() {
			if (vgAvatar == null) {
				vgAvatar = ((ViewGroup)base.findViewById(R.id.fl_avatar));
			}
			return vgAvatar;
		}
		public TextView getName() {
			if (tvName == null) {
				tvName = ((TextView)base.findViewById(R.id.tv_name));
			}
			return tvName;
		}
		public TextView getStatus() {
			if (tvStatus == null) {
				tvStatus = ((TextView)base.findViewById(R.id.tv_status_value));
			}
			return tvStatus;
		}
		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = ((TextView)base.findViewById(R.id.tv_level));
			}
			return tvLevel;
		}
	}
}
