/*
 * Binds player entries to the rows of a guild-member list, inflating each row once and caching its
 * views in a ViewWrapper tag. Each bind sets the name, level, online state and a newly built
 * character figure. It also wires profile, spell, edit, attack and long-press callbacks to the
 * GuildPersonListener. It then uses the UserStatus to choose whether the row offers edit, attack
 * or neither. The choice checks the user's own id first, then guild membership, then everyone
 * else, so the row for the current user never reaches the same-guild branch.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.views.main.GuildActivity;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

public class SearchMemberGuildAdapter extends ArrayAdapter<EnemyPart> {

	private GuildActivity.GuildPersonListener mListener;
	/**
	 * Read on every bind for the user's numeric id, guild, and guild-master and rights-management
	 * flags.
	 */
	private UserStatus mUserStatus;
	
	public SearchMemberGuildAdapter(final Context context, final int textViewResourceId,
			final List<EnemyPart> objects, final GuildActivity.GuildPersonListener attackListener, final UserStatus userStatus) {
		super(context, textViewResourceId, objects);
		mListener = attackListener;
		mUserStatus = userStatus;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.guild_person_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		final ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		final EnemyPart enemyPart = getItem(position);

		wrapper.getName().setText(enemyPart.pseudo);
		wrapper.getLevel().setText(
				getContext().getString(R.string.attack_item_level,
						"" + enemyPart.level));

		final CharacterListItemView enemyCharacter = new CharacterListItemView(
				getContext(), enemyPart.character, enemyPart.isGirl,
				enemyPart.humanKind, enemyPart.hair, enemyPart.hairColor,
				enemyPart.skin, enemyPart.eyes, enemyPart.top_asset_id,
				enemyPart.weapon1_asset_id, enemyPart.weapon2_asset_id,
				enemyPart.shield_asset_id, enemyPart.helmet_asset_id);

		// Removes the figure of the previously bound player from a recycled row, so only the new
		// figure is shown.
		wrapper.getEnemyCharac().removeAllViews();
		
		// The online flag is carried as the selected state, and the status view's resources render
		// the difference.
		wrapper.getStatus().setSelected(enemyPart.online);

		wrapper.getEnemyCharac().addView(enemyCharacter);

		wrapper.getEnemyCharac().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mListener.onShowProfile(enemyPart);
			}
		});

		wrapper.getBtnSpell().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mListener.onSpell(enemyPart);
			}
		});

		// Edit and attack listeners are always attached; the visibility rules below decide which
		// button the user can actually reach.
		wrapper.getBtnEdit().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mListener.onEdit(enemyPart);
			}
		});
		
		wrapper.getBtnAttack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mListener.onAttack(enemyPart);
			}
		});

		wrapper.getBtnAttack().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				mListener.onAttackKind(enemyPart);
				// Consumes the long press so a normal attack click does not follow it.
				return true;
			}
		});

		// Own entry: no edit, attack disabled; same guild: edit only; otherwise: attack only
		if (mUserStatus.num_id == enemyPart.enemyId) {
			// This branch comes first because the user's own entry would also match the same-guild
			// test; here the attack button is visible but disabled, and edit is hidden.
			wrapper.getBtnEdit().setVisibility(View.INVISIBLE);
			wrapper.getBtnAttack().setVisibility(View.VISIBLE);
			wrapper.getBtnAttack().setEnabled(false);
		}
		else if (mUserStatus.guild == enemyPart.guild) {
			// INVISIBLE keeps the hidden button's space in the layout, so rows line up whichever
			// button is shown.
			wrapper.getBtnEdit().setVisibility(View.VISIBLE);
			wrapper.getBtnAttack().setVisibility(View.INVISIBLE);
			// Same-guild members can be edited only by a guild master or a user with rights
			// management; for anyone else the button is visible but disabled.
			wrapper.getBtnEdit().setEnabled(mUserStatus.is_guild_master || mUserStatus.can_manage_rights);
		}
		else {
			wrapper.getBtnEdit().setVisibility(View.INVISIBLE);
			wrapper.getBtnAttack().setVisibility(View.VISIBLE);
			// Players outside the user's guild get an attack button that is enabled only when the
			// entry's can_attack flag is true.
			wrapper.getBtnAttack().setEnabled(enemyPart.can_attack);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views, looking each up with findViewById on its first request and
	 * returning the cached reference afterwards.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup enemyCharac;
		private View ibStatus;
		private TextView tvName, tvLevel;
		private Button btnAttack;
		private Button btnSpell;
		private View btnEdit;

		public ViewWrapper(final View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.tv_name);
			}

			return tvName;
		}

		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = (TextView) base.findViewById(R.id.tv_level);
			}

			return tvLevel;
		}

		public Button getBtnSpell() {
			if (btnSpell == null) {
				btnSpell = (Button) base.findViewById(R.id.btn_attack_spell);
			}
			return btnSpell;
		}

		public Button getBtnAttack() {
			if (btnAttack == null) {
				btnAttack = (Button) base.findViewById(R.id.btn_attack_attack);
			}
			return btnAttack;
		}

		public View getBtnEdit() {
			if (btnEdit == null) {
				btnEdit = base.findViewById(R.id.btn_edit);
			}
			return btnEdit;
		}
		
		public ViewGroup getEnemyCharac() {
			if (enemyCharac == null) {
				enemyCharac = (ViewGroup) base.findViewById(R.id.fl_charac);
			}
			return enemyCharac;
		}
		
		public View getStatus() {
			if (ibStatus == null) {
				ibStatus = base.findViewById(R.id.iv_player_status);
			}
			return ibStatus;
		}
	}
}
