/*
 * Builds leaderboard rows that show rank, avatar, name, damage dealt, level and, optionally, a
 * reward. The withReward flag given at construction picks one of two row layouts and decides
 * whether the reward field is filled. The flag does not change after construction, so every row
 * the list hands back for reuse has the layout its wrapper was built for. The rank is derived from
 * the row's position, so it follows the order of the list as given.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GetBattleLeaderboardResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

public class BattleLeaderboardAdapter extends ArrayAdapter<GetBattleLeaderboardResponse.BattleLeaderboardItem> {
	
	private UserStatus mUserStatus;
	
	/**
	 * When true, rows use the reward layout and show each item's reward. It is set only in the
	 * constructor.
	 */
	private boolean mWithReward;
	
	public BattleLeaderboardAdapter(Context context,
			List<GetBattleLeaderboardResponse.BattleLeaderboardItem> objects, UserStatus userStatus, boolean withReward) {
		super(context, 0, objects);
		
		mUserStatus = userStatus;
		mWithReward = withReward;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// The layout is chosen only at inflation time; a recycled row keeps the layout it was
			// first inflated with.
			convertView = LayoutInflater.from(getContext()).inflate(
					mWithReward ? R.layout.battle_leaderboard_listitem_reward : R.layout.battle_leaderboard_listitem, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		GetBattleLeaderboardResponse.BattleLeaderboardItem item = getItem(position);
		
		// Empties the frame before adding the new avatar, because a recycled row still holds the
		// previous player's character view.
		wrapper.getAvatar().removeAllViews();
		CharacterListItemView enemyCharacter = new CharacterListItemView(getContext(),
				item.avatar.character, item.avatar.isGirl, 
				item.avatar.humanKind, item.avatar.hair, item.avatar.hairColor,  
				item.avatar.skin, item.avatar.eyes,
				item.avatar.top_asset_id, item.avatar.weapon1_asset_id,  
				item.avatar.weapon2_asset_id, "", item.avatar.helmet_asset_id);
		wrapper.getAvatar().addView(enemyCharacter);
		// The rank is the position plus one, so position 0 shows "1." and position 4 shows "5.".
		wrapper.getRank().setText(String.valueOf(position+1)+".");
		wrapper.getName().setText(item.avatar.pseudo);
		wrapper.getDamages().setText(String.valueOf(item.damages));
		// The reward field is filled only in reward mode; otherwise getReward is never called, so
		// its lookup never runs against the plain layout.
		if (mWithReward) {
			wrapper.getReward().setText(item.reward);
		}
		wrapper.getLevel().setText(getContext().getString(R.string.attack_item_level, item.avatar.level));
		
		return convertView;
	}
	/**
	 * Holds the row's views, and each getter calls findViewById only on its first use.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup vgAvatar;
		private TextView tvRank;
		private TextView tvName;
		private TextView tvDamages;
		private TextView tvReward;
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
		public TextView getRank() {
			if (tvRank == null) {
				tvRank = ((TextView)base.findViewById(R.id.tv_rank));
			}
			return tvRank;
		}
		public TextView getName() {
			if (tvName == null) {
				tvName = ((TextView)base.findViewById(R.id.tv_name));
			}
			return tvName;
		}
		public TextView getDamages() {
			if (tvDamages == null) {
				tvDamages = ((TextView)base.findViewById(R.id.tv_damages_value));
			}
			return tvDamages;
		}
		public TextView getReward() {
			if (tvReward == null) {
				tvReward = ((TextView)base.findViewById(R.id.tv_reward_value));
			}
			return tvReward;
		}
		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = ((TextView)base.findViewById(R.id.tv_level));
			}
			return tvLevel;
		}
	}
}
