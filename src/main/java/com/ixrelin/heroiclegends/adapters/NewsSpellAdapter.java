/*
 * Fills one row per spell cast by another player, taken from an EnemyPart. A row shows when the
 * spell started, a description naming the caster and the spell, and either how long the spell
 * still runs or a message that it is over. Both times are formatted against the time held in the
 * shared UserStatus. The profile button hands the row's EnemyPart to the AttackListener; only
 * onShowProfile is called from this adapter.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.AttackActivity;

import java.util.List;

public class NewsSpellAdapter extends ArrayAdapter<EnemyPart> {

	private AttackActivity.AttackListener mAttackListener;
	private UserStatus mUserStatus;

	public NewsSpellAdapter(Context context, List<EnemyPart> objects, AttackActivity.AttackListener attackListener, UserStatus userStatus) {
		// Passes 0 as the layout id because getView inflates R.layout.attack_news_spell itself.
		super(context, 0, objects);
		mAttackListener = attackListener;
		mUserStatus = userStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.attack_news_spell, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final EnemyPart enemyPart = getItem(position);

		wrapper.getTime().setText(Utils.formatTimeAgo(getContext(), mUserStatus.time, enemyPart.spell_start));
		wrapper.getDescription().setText(getContext().getString(R.string.attack_news_spell_desc, enemyPart.pseudo + "", enemyPart.spell_name));
		// A spell_time of 0 selects the fixed "over" message; any other value is formatted against
		// mUserStatus.time, the same way as the start time.
		wrapper.getChrono().setText(enemyPart.spell_time == 0 ? getContext().getString(R.string.attack_news_spell_chrono_over) : Utils.formatTimeAgo(getContext(), mUserStatus.time, enemyPart.spell_time));

		// Set on every bind so a click reports this row's EnemyPart even when the view was
		// recycled from another position.
		wrapper.getProfile().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAttackListener.onShowProfile(enemyPart);
			}
		});

		return convertView;
	}

	/**
	 * Caches the four child views on first request, so each lookup happens once per inflated row.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvDescription;
		private TextView tvTime;
		private TextView tvChrono;
		private View ibProfile;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getTime() {
			if (this.tvTime == null) {
				this.tvTime = (TextView) this.base.findViewById(R.id.tv_time);
			}
			return this.tvTime;
		}

		public TextView getDescription() {
			if (this.tvDescription == null) {
				this.tvDescription = (TextView) this.base.findViewById(R.id.tv_description);
			}
			return this.tvDescription;
		}

		public TextView getChrono() {
			if (this.tvChrono == null) {
				this.tvChrono = (TextView) this.base.findViewById(R.id.tv_chrono);
			}
			return this.tvChrono;
		}

		public View getProfile() {
			if (this.ibProfile == null) {
				this.ibProfile = this.base.findViewById(R.id.ib_profile);
			}
			return this.ibProfile;
		}

	}
}
