/*
 * Binds a list of enemy entries to the rows of an attack screen. Each row is inflated once, and
 * its child views are cached in a ViewWrapper kept as the row's tag. Every bind fills in the name,
 * level, guild crown and name, online state and a newly built character figure, and sends taps on
 * the figure and buttons to the AttackListener. In tutorial mode an animated arrow is added above
 * the attack button of each newly inflated row. Otherwise the first row may show a dismissible
 * hint, limited by a counter in shared preferences that each construction lowers while it is still
 * positive.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.AttackActivity;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

public class SearchEnemyAdapter extends ArrayAdapter<EnemyPart> {

	/**
	 * Receives the profile, spell, attack and long-press attack callbacks for every row, each with
	 * that row's EnemyPart.
	 */
	private AttackActivity.AttackListener mAttackListener;
	/**
	 * Set once in the constructor, and true only if the stored counter was still positive when
	 * this adapter was built.
	 */
	private boolean showHoldOptions = false;
	/**
	 * When true, new rows get the tutorial arrow and the hold hint is hidden whatever
	 * showHoldOptions says.
	 */
	private boolean mIsTuto;

	public SearchEnemyAdapter(final Context context,
			final int textViewResourceId, final List<EnemyPart> objects,
			final AttackActivity.AttackListener attackListener, final boolean tutoMode) {
		super(context, textViewResourceId, objects);
		mIsTuto = tutoMode;
		mAttackListener = attackListener;
		// The hold hint is shown for a limited number of adapter creations
		int numShowHold = context.getSharedPreferences("prefs", 0).getInt("",
				5);
		// Example: with no stored value the default 5 is read, 4 is written back and the hint
		// shows; once a construction writes 0, later adapters read 0 and skip it.
		if (numShowHold > 0) {
			context.getSharedPreferences("prefs", 0).edit()
					.putInt("", --numShowHold).commit();
			showHoldOptions = true;
		}
	}

	/**
	 * Non-tutorial variant; it still uses up one hint count, because it delegates to the full
	 * constructor.
	 */
	public SearchEnemyAdapter(final Context context,
			final int textViewResourceId, final List<EnemyPart> objects,
			final AttackActivity.AttackListener attackListener) {
		this(context, textViewResourceId, objects, attackListener, false);
	}

	/**
	 * Rows are recycled, so every per-item setting, including hint visibility, listeners, button
	 * state and the character figure, is applied again on each call and not only when a row is
	 * inflated.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.attack_person_item, null);
			convertView.setTag(new ViewWrapper(convertView));

			// The arrow is added only when the row is inflated, so a recycled row keeps the arrow
			// it already has and never gets a second one.
			if (mIsTuto) {
				final ImageView arrow = new ImageView(getContext());
				arrow.setImageResource(R.drawable.tuto_arrow);

				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lParams.addRule(RelativeLayout.ALIGN_LEFT,
						R.id.btn_attack_attack);

				int marginBottom = (int) getContext().getResources()
						.getDimension(R.dimen.dim16dip);
				int marginLeft = (int) getContext().getResources()
						.getDimension(R.dimen.dim30dip);
				// Together with the ABOVE rule, the negative bottom margin pulls the arrow down by
				// the 16dip dimension so it overlaps the attack button; the 30dip left margin
				// shifts it right of the button's left edge.
				lParams.setMargins(marginLeft, 0, 0, -marginBottom);

				lParams.addRule(RelativeLayout.ABOVE, R.id.btn_attack_attack);
				arrow.setLayoutParams(lParams);
				((ViewGroup) convertView).addView(arrow);

				((AnimationDrawable) arrow.getDrawable()).start();
			}
		}

		final ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

		// Only position 0 can show the hint. The else branch hides it on every other row, which
		// matters when a recycled row that showed the hint is rebound elsewhere.
		if (!mIsTuto && showHoldOptions && position == 0) {
			wrapper.getHoldOptions().setVisibility(View.VISIBLE);
			wrapper.getHoldOptions().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Tapping hides only this view; showHoldOptions stays true, so the hint
					// appears again whenever position 0 is bound anew.
					v.setVisibility(View.GONE);
				}
			});
		}
		else {
			wrapper.getHoldOptions().setVisibility(View.GONE);
		}

		final EnemyPart enemyPart = getItem(position);

		wrapper.getName().setText(enemyPart.pseudo);
		wrapper.getLevel().setText(
				getContext().getString(R.string.attack_item_level,
						"" + enemyPart.level));
		// A guild_level of 0 or less shows the transparent image. Otherwise the drawable is looked
		// up by name, so level 3 gives "guild_minicrown_level_3".
		wrapper.getCrown().setImageResource(
				enemyPart.guild_level > 0 ? Utils.getDrawableByName("guild_minicrown_level_" + enemyPart.guild_level) : R.drawable.transparent);
		wrapper.getGuild().setText(
				TextUtils.isEmpty(enemyPart.guild_name) ? "" : enemyPart.guild_name);
		// The online flag is carried as the selected state, so the status view's resources decide
		// how online and offline look.
		wrapper.getBtnStatus().setSelected(enemyPart.online);
		// Clears the figure left by a recycled row before the new one is added, so the container
		// holds exactly one figure.
		wrapper.getEnemyCharac().removeAllViews();

		final CharacterListItemView enemyCharacter = new CharacterListItemView(
				getContext(), enemyPart.character, enemyPart.isGirl,
				enemyPart.humanKind, enemyPart.hair, enemyPart.hairColor,
				enemyPart.skin, enemyPart.eyes, enemyPart.top_asset_id,
				enemyPart.weapon1_asset_id, enemyPart.weapon2_asset_id,
				enemyPart.shield_asset_id, enemyPart.helmet_asset_id);

		wrapper.getEnemyCharac().addView(enemyCharacter);

		wrapper.getEnemyCharac().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mAttackListener.onShowProfile(enemyPart);
			}
		});

		wrapper.getBtnSpell().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mAttackListener.onSpell(enemyPart);
			}
		});

		wrapper.getBtnAttack().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mAttackListener.onAttack(enemyPart);
			}
		});

		// The long-press listener below is attached even when the button is disabled because
		// can_attack is false.
		wrapper.getBtnAttack().setEnabled(enemyPart.can_attack);

		wrapper.getBtnAttack().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				mAttackListener.onAttackKind(enemyPart);
				// Returning true consumes the long press, so the plain attack click does not also
				// fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row; each getter calls findViewById on first use and returns
	 * the stored reference after that.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup enemyCharac;
		private View btnStatus;
		private TextView tvName, tvLevel, tvGuild;
		private ImageView ivCrown;
		private Button btnAttack;
		private Button btnSpell;
		private TextView tvHoldOption;

		public ViewWrapper(final View base) {
			this.base = base;
		}

		public TextView getName() {
			if (tvName == null) {
				tvName = (TextView) base.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		public TextView getHoldOptions() {
			if (tvHoldOption == null) {
				tvHoldOption = (TextView) base.findViewById(R.id.tv_hold);
			}
			return tvHoldOption;
		}

		public TextView getLevel() {
			if (tvLevel == null) {
				tvLevel = (TextView) base.findViewById(R.id.tv_level);
			}
			return tvLevel;
		}

		public ImageView getCrown() {
			if (ivCrown == null) {
				ivCrown = (ImageView) base.findViewById(R.id.iv_crown);
			}
			return ivCrown;
		}

		public TextView getGuild() {
			if (tvGuild == null) {
				tvGuild = (TextView) base.findViewById(R.id.tv_guild);
			}
			return tvGuild;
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

		public View getBtnStatus() {
			if (btnStatus == null) {
				btnStatus = base.findViewById(R.id.iv_player_status);
			}
			return btnStatus;
		}

		public ViewGroup getEnemyCharac() {
			if (enemyCharac == null) {
				enemyCharac = (ViewGroup) base.findViewById(R.id.fl_charac);
			}
			return enemyCharac;
		}
	}
}
