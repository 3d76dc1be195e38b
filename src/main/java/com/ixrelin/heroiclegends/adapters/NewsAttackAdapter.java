/*
 * Renders one row per recorded attack described by an EnemyPart. A row shows how long ago the
 * attack happened, a won or lost title and description, the life and armor lost, the enemy's
 * online state and a drawing of the enemy character. A tap on the drawing opens the enemy's
 * profile, a tap on the attack button starts an attack and a long press asks for the kind of
 * attack, all through the AttackListener given to the constructor. Rows are recycled, and each
 * caches its child views in a ViewWrapper tag.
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
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.AttackActivity;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

public class NewsAttackAdapter extends ArrayAdapter<EnemyPart> {

	private AttackActivity.AttackListener mAttackListener;
	private UserStatus mUserStatus;

	public NewsAttackAdapter(Context context, List<EnemyPart> objects, AttackActivity.AttackListener attackListener, UserStatus userStatus) {
		// Passes 0 as the layout id because getView inflates R.layout.attack_news_atk itself and
		// never falls back to ArrayAdapter's default row.
		super(context, 0, objects);
		mAttackListener = attackListener;
		mUserStatus = userStatus;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.attack_news_atk, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final EnemyPart enemyPart = getItem(position);

		// The age compares atk_time with the time held in UserStatus; the device clock is not read
		// here.
		wrapper.getTime().setText(Utils.formatTimeAgo(getContext(), mUserStatus.time, enemyPart.atk_time));
		wrapper.getTitle().setText(enemyPart.atk_won ? R.string.attack_news_attack_won_title : R.string.attack_news_attack_lost_title);
		// The description's second argument is the total damage, life plus armor: atk_life 30 and
		// atk_armor 20 give 50.
		wrapper.getDescription().setText(getContext().getString(enemyPart.atk_won ? R.string.attack_news_attack_won_desc : R.string.attack_news_attack_lost_desc, enemyPart.pseudo + "", enemyPart.atk_life + enemyPart.atk_armor));
		wrapper.getGainTitle().setText(enemyPart.atk_won ? R.string.attack_news_attack_won_gain : R.string.attack_news_attack_lost_gain);
		// The gain title's text is set in both cases, but the title is shown only for lost
		// attacks.
		wrapper.getGainTitle().setVisibility(enemyPart.atk_won ? View.GONE : View.VISIBLE);
		// The selected state follows the online flag, so a state-list drawable on the status view
		// can change how it looks.
		wrapper.getBtnStatus().setSelected(enemyPart.online);

		// Clearing first keeps a recycled row from stacking the previous enemy's drawing under the
		// new one.
		wrapper.getEnemyCharac().removeAllViews();
		CharacterListItemView enemyCharacter = new CharacterListItemView(getContext(), enemyPart.character, enemyPart.isGirl, enemyPart.humanKind, enemyPart.hair, enemyPart.hairColor, enemyPart.skin, enemyPart.eyes, enemyPart.top_asset_id,
				enemyPart.weapon1_asset_id, enemyPart.weapon2_asset_id, enemyPart.shield_asset_id, enemyPart.helmet_asset_id);

		wrapper.getEnemyCharac().addView(enemyCharacter);
		wrapper.getEnemyCharac().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAttackListener.onShowProfile(enemyPart);
			}
		});

		// The listeners are replaced on every bind so they refer to this row's EnemyPart, not one
		// that a recycled row showed earlier.
		wrapper.getBtnAttack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAttackListener.onAttack(enemyPart);
			}
		});
		wrapper.getBtnAttack().setEnabled(enemyPart.can_attack);
		
		wrapper.getBtnAttack().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mAttackListener.onAttackKind(enemyPart);
				// Returning true marks the long press as handled, so the ordinary click is not
				// also delivered when the finger lifts.
				return true;
			}
		});

		// Lost armor and life appear only for lost attacks, with a minus sign in front: atk_armor
		// 20 reads as -20.
		wrapper.getArmorText().setVisibility(enemyPart.atk_won ? View.GONE : View.VISIBLE);
		wrapper.getArmorText().setText("-" + String.valueOf(enemyPart.atk_armor));
		wrapper.getLifeText().setVisibility(enemyPart.atk_won ? View.GONE : View.VISIBLE);
		wrapper.getLifeText().setText("-" + String.valueOf(enemyPart.atk_life));

		return convertView;
	}

	/**
	 * Caches each child lookup on first use, so a recycled row finds its views without another
	 * findViewById.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvTitle;
		private TextView tvDescription;
		private TextView tvTime;
		private TextView tvGainTitle;
		private TextView tvLife;
		private TextView tvArmor;
		private ViewGroup gainBox;
		private Button btnAttack;
		private View btnStatus;
		private ViewGroup enemyCharac;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public ViewGroup getEnemyCharac() {
			if (this.enemyCharac == null) {
				this.enemyCharac = (ViewGroup) this.base.findViewById(R.id.fl_charac);
			}
			return this.enemyCharac;
		}

		public TextView getTitle() {
			if (this.tvTitle == null) {
				this.tvTitle = (TextView) this.base.findViewById(R.id.tv_title);
			}
			return this.tvTitle;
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

		public TextView getGainTitle() {
			if (this.tvGainTitle == null) {
				this.tvGainTitle = (TextView) this.base.findViewById(R.id.tv_gaintitle);
			}
			return this.tvGainTitle;
		}

		public ViewGroup getGainContainer() {
			if (this.gainBox == null) {
				this.gainBox = (ViewGroup) this.base.findViewById(R.id.ll_gain);
			}
			return this.gainBox;
		}

		public Button getBtnAttack() {
			if (this.btnAttack == null) {
				this.btnAttack = (Button) this.base.findViewById(R.id.btn_attackback);
			}
			return this.btnAttack;
		}

		public View getBtnStatus() {
			if (this.btnStatus == null) {
				this.btnStatus = this.base.findViewById(R.id.iv_player_status);
			}
			return this.btnStatus;
		}

		public TextView getArmorText() {
			if (this.tvArmor == null) {
				this.tvArmor = (TextView) this.base.findViewById(R.id.tv_armor_lost);
			}
			return this.tvArmor;
		}

		public TextView getLifeText() {
			if (this.tvLife == null) {
				this.tvLife = (TextView) this.base.findViewById(R.id.tv_life_lost);
			}
			return this.tvLife;
		}
	}
}
