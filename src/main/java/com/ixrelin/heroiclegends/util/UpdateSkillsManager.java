/*
 * Builds the skill popup from one inflated layout and a local points array, one slot per stat in
 * the order of the id arrays. A +/- click that passes its check changes one slot and runs the
 * refresh runnable, which recomputes the total placed and updates the labels and which buttons are
 * enabled. Confirm sends the array to the server only when at least one point was placed, then
 * closes the dialog and the tab's dim background.
 */
package com.ixrelin.heroiclegends.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.ChangeSkillResponse;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.views.main.MainTabActivity;

/**
 * Popup that lets the player spread skill points over inergia, bravery, armor, agility and
 * strength with +/- buttons. Confirming sends the points placed on each stat to change_skills; the
 * caller's handler applies the reply.
 */
public class UpdateSkillsManager {

	/**
	 * Indexes into points and the three id arrays, so every array must list the stats in this same
	 * order.
	 */
	private static final int INERGIA = 0;
	private static final int BRAVERY = 1;
	private static final int ARMOR = 2;
	private static final int AGILITY = 3;
	private static final int STRENGTH = 4;

	/**
	 * Parallel arrays: index i of each belongs to the same stat.
	 */
	private static final int[] VALUE_IDS = { R.id.tv_skill_inergia, R.id.tv_skill_bravery, R.id.tv_skill_armor, R.id.tv_skill_agility, R.id.tv_skill_strength };
	private static final int[] PLUS_IDS = { R.id.btn_skill_inergia_plus, R.id.btn_skill_bravery_plus, R.id.btn_skill_armor_plus, R.id.btn_skill_agility_plus, R.id.btn_skill_strength_plus };
	private static final int[] MINUS_IDS = { R.id.btn_skill_inergia_minus, R.id.btn_skill_bravery_minus, R.id.btn_skill_armor_minus, R.id.btn_skill_agility_minus, R.id.btn_skill_strength_minus };

	public static void affectSkillPoints(final Activity host, final MainTabActivity tab, final int numPoints, final ResultHandler<ChangeSkillResponse> handler) {
		final View v = LayoutInflater.from(host).inflate(R.layout.popup_updateskills, null);
		// Points placed per stat during this popup only; they start at 0 each time the popup
		// opens.
		final int[] points = new int[VALUE_IDS.length];

		final Runnable refresh = new Runnable() {
			@Override
			public void run() {
				int placed = placed(points);
				((TextView) v.findViewById(R.id.tv_skillpoints_left)).setText(host.getString(R.string.updateskills_left, numPoints - placed));
				for (int i = 0; i < VALUE_IDS.length; i++) {
					((TextView) v.findViewById(VALUE_IDS[i])).setText(String.valueOf(points[i]));
					// With 3 points to give and 3 placed, every + is disabled; each - stays
					// enabled only while its own stat holds points.
					v.findViewById(PLUS_IDS[i]).setEnabled(placed < numPoints);
					v.findViewById(MINUS_IDS[i]).setEnabled(points[i] > 0);
				}
				v.findViewById(R.id.btn_confirm).setEnabled(placed > 0);
			}
		};

		for (int i = 0; i < VALUE_IDS.length; i++) {
			final int stat = i;
			v.findViewById(PLUS_IDS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Re-checked here as well as through setEnabled, so the total placed can never
					// exceed numPoints.
					if (placed(points) < numPoints) {
						points[stat]++;
						refresh.run();
					}
				}
			});
			v.findViewById(MINUS_IDS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (points[stat] > 0) {
						points[stat]--;
						refresh.run();
					}
				}
			});
		}
		// Run once before showing so the first state is right: all values 0, every - and confirm
		// disabled, + enabled only when numPoints is above 0.
		refresh.run();

		final Dialog dialog = DialogUtil.showCustomDialog(host, v);
		tab.showPopUpBackground();

		v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				tab.hidePopupBackground();
			}
		});
		v.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (placed(points) == 0) {
					return;
				}
				// Sends the points added to each stat, not new totals; the dialog closes without
				// waiting, and the reply goes to handler.
				NetworkUtil.changeSkill(host.getApplicationContext(), points[INERGIA], points[BRAVERY], points[ARMOR], points[AGILITY], points[STRENGTH], handler);
				dialog.dismiss();
				tab.hidePopupBackground();
			}
		});
	}

	/**
	 * Total placed across all stats; numPoints minus this is the count shown as left.
	 */
	private static int placed(int[] points) {
		int sum = 0;
		for (int p : points) {
			sum += p;
		}
		return sum;
	}
}
