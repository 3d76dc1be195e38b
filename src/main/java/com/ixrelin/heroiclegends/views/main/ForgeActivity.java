/*
 * Lets the player pick one of their weapons in a horizontal pager, choose one stat to raise by
 * one, optionally add a craft-boost potion, and send a craft request. All state comes from the
 * UserStatus held by the parent MainTabActivity, together with the four per-stat flags and the
 * boost flag; every refresh method reads these. onResume builds the pager and primes the texts,
 * then scroll and selection callbacks feed refreshCraftValues to cross-fade title, success rate
 * and stats. onClick edits the flags, and doCraft leads to a confirmation popup and then
 * NetworkUtil.craftWeapon. CraftWeaponResultHandler copies the returned status into mUserStatus
 * and shows the result popup.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.ForgeItemAdapter;
import com.ixrelin.heroiclegends.dto.CraftWeaponResponse;
import com.ixrelin.heroiclegends.dto.TavernItemPart;
import com.ixrelin.heroiclegends.dto.UserSlotPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.enums.PotionType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.widget.TextViewTransition;
import com.ixrelin.heroiclegends.views.widget.TextViewTransitionRight;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

import java.util.List;

public class ForgeActivity extends TopBarActivity implements OnPageChangeListener, OnClickListener {

	private ViewPager pager;
	/**
	 * Built in onResume and handed to the adapter as the same list, so an index here matches a
	 * pager position.
	 */
	private List<MarketItemVO> weapons;
	private ImageView ivStatStrengthLess, ivStatAgilityLess, ivStatArmorLess, ivStatLifeLess, ivIconPotion;
	private View tvStatStrengthPlus, tvStatAgilityPlus, tvStatArmorPlus, tvStatLifePlus, ibIconPotion, ibCraft;
	private ViewGroup containerStrength, containerAgility, containerArmor, containerLife;
	private TextViewTransitionRight tvtItemTitle, tvtCurrentStrength, tvtCurrentAgility, tvtCurrentArmor, tvtCurrentLife;
	private TextView tvNumRunes, tvNumPotions;
	private TextViewTransition tvtItemRate;
	private UserStatus mUserStatus;
	/**
	 * At most one of these is true, because each stat click in onClick clears the other three.
	 */
	private boolean craftStrength, craftAgility, craftArmor, craftLife;
	/**
	 * Toggled by the potion button and reset after every craft response; when set,
	 * getForgePourcent adds forge_boost_pourc to the rate.
	 */
	private boolean boost = false;
	/**
	 * No code in this class changes it; doCraft compares it with the rune count and the
	 * confirmation text uses it as the plural quantity.
	 */
	private int currentNecessaryRunes = 1;
	/**
	 * Base colour for the "+1" suffix; refreshCraftValues only varies its alpha.
	 */
	private int blue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forge);

		blue = getResources().getColor(R.color.blue_mat);
		// The activity must be hosted inside MainTabActivity; the parent casts here and throughout
		// fail otherwise.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();

		pager = (ViewPager) findViewById(R.id.forge_pager_container);
		tvtItemTitle = (TextViewTransitionRight) findViewById(R.id.tv_itemtitle);
		tvNumRunes = (TextView) findViewById(R.id.tv_numrunes);
		tvNumPotions = (TextView) findViewById(R.id.tv_numpotion);
		tvtItemRate = (TextViewTransition) findViewById(R.id.tvt_rate);
		tvtCurrentStrength = (TextViewTransitionRight) findViewById(R.id.tv_currentstrength);
		tvtCurrentAgility = (TextViewTransitionRight) findViewById(R.id.tv_currentagility);
		tvtCurrentArmor = (TextViewTransitionRight) findViewById(R.id.tv_currentarmor);
		tvtCurrentLife = (TextViewTransitionRight) findViewById(R.id.tv_currentlife);
		tvStatStrengthPlus = findViewById(R.id.tv_statstrengthplus);
		tvStatAgilityPlus = findViewById(R.id.tv_statagilityplus);
		tvStatArmorPlus = findViewById(R.id.tv_statarmorplus);
		tvStatLifePlus = findViewById(R.id.tv_statlifeplus);
		ivStatStrengthLess = (ImageView) findViewById(R.id.iv_statstrengthless);
		ivStatAgilityLess = (ImageView) findViewById(R.id.iv_statagilityless);
		ivStatArmorLess = (ImageView) findViewById(R.id.iv_statarmorless);
		ivStatLifeLess = (ImageView) findViewById(R.id.iv_statlifeless);
		ivIconPotion = (ImageView) findViewById(R.id.iv_iconpotion);
		ibIconPotion = findViewById(R.id.ib_iconpotion);
		containerStrength = (ViewGroup) findViewById(R.id.container_strength);
		containerAgility = (ViewGroup) findViewById(R.id.container_agility);
		containerArmor = (ViewGroup) findViewById(R.id.container_armor);
		containerLife = (ViewGroup) findViewById(R.id.container_life);
		ibCraft = findViewById(R.id.ib_craft);

		containerStrength.setOnClickListener(this);
		containerAgility.setOnClickListener(this);
		containerArmor.setOnClickListener(this);
		containerLife.setOnClickListener(this);
		ibCraft.setOnClickListener(this);
		ibIconPotion.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read again on each resume so the counts and stats use the status object the parent
		// currently returns.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
		refreshNumCraftBoostPotionsAndRunes();

		weapons = ItemProvider.getWeaponsFromUserSlot(getApplicationContext(), mUserStatus.userSlots, false, false, true, true);
		ForgeItemAdapter adapter = new ForgeItemAdapter(this, weapons);
		pager.setAdapter(adapter);
		// With the limit equal to the page count, no weapon page is destroyed while paging.
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dim_96dip));
		pager.setOnPageChangeListener(this);
		pager.setClipChildren(false);

		// Sets the title, rate and stat texts for the first page directly, without waiting for a
		// selection callback.
		onPageSelected(0);

		refreshCraftState();
	}

	/**
	 * Shows the rune count, then scans tavern items for the craft-boost potion; if several entries
	 * match, the last one's count is shown. If none matches, the potion label keeps its old text
	 * but the potion button is disabled.
	 */
	private void refreshNumCraftBoostPotionsAndRunes() {
		int numPotions = 0;

		tvNumRunes.setText(new StringBuilder().append(mUserStatus.runes).toString());
		for (TavernItemPart itemPart : mUserStatus.tavernItems) {
			if (itemPart.potionType == PotionType.craft_boost) {
				numPotions = itemPart.count;
				tvNumPotions.setText(new StringBuilder().append(itemPart.count).toString());
			}
		}
		ibIconPotion.setEnabled(numPotions > 0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) { }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// When position equals the current page, the user is dragging toward the next page: the
		// target is position + 1 and offset grows from 0 to 1. Otherwise position is the page
		// before the current one, so the target is that page and the progress is 1 - offset.
		// Example: current page 2, dragged back so position 1 and offset 0.8 gives progress 0.2.
		if (position == pager.getCurrentItem()) {
			// On the last page there is no next weapon, so only the progress is updated.
			if (position < weapons.size() - 1) {
				tvtItemTitle.setTransitionText(getString(Utils.getTextByName(new StringBuilder().append(weapons.get(position + 1).id).append("title").toString())));
				tvtItemRate.setTransitionText(getString(R.string.forge_successrate_value, getForgePourcent(position + 1)));
				refreshCraftValues(position + 1, false, positionOffset);
			}
			tvtItemTitle.setTransitionCurrentPercent(positionOffset);
			tvtItemRate.setTransitionCurrentPercent(positionOffset);
		} else {
			tvtItemTitle.setTransitionText(getString(Utils.getTextByName(new StringBuilder().append(weapons.get(position).id).append("title").toString())));
			tvtItemRate.setTransitionText(getString(R.string.forge_successrate_value, getForgePourcent(position)));
			tvtItemTitle.setTransitionCurrentPercent(1.0f - positionOffset);
			tvtItemRate.setTransitionCurrentPercent(1.0f - positionOffset);
			refreshCraftValues(position, false, 1.0f - positionOffset);
		}
	}

	/**
	 * Success rate is the slot's own rate plus the boost percentage when boost is on, capped at
	 * 100. Example: rate 85 with boost 20 gives 100; without boost it gives 85.
	 */
	private int getForgePourcent(int pos) {
		MarketItemVO nextMarketItemVO = ((ForgeItemAdapter) pager.getAdapter()).getItems().get(pos);
		int rate = ItemProvider.getSlotPartForMarketItem(getApplicationContext(), nextMarketItemVO.id, mUserStatus.userSlots).rate;
		return Math.min(100, (boost ? mUserStatus.forge_boost_pourc : 0) + rate);
	}

	@Override
	public void onPageSelected(int position) {
		// Guards against a position past the end of the weapon list.
		if (position < weapons.size()) {
			tvtItemTitle.setCurrentText(getString(Utils.getTextByName(new StringBuilder().append(weapons.get(position).id).append("title").toString())));
			tvtItemRate.setCurrentText(getString(R.string.forge_successrate_value, getForgePourcent(position)));
			tvtItemTitle.setTransitionCurrentPercent(0.0f);
			tvtItemRate.setTransitionCurrentPercent(0.0f);
			refreshCraftValues(position, true, 0.0f);
		}
	}

	/**
	 * Shows the minus icon only for the selected stat and hides every plus icon once any stat is
	 * chosen; crafting is enabled only while one is chosen.
	 */
	private void refreshCraftState() {
		ivStatStrengthLess.setVisibility(craftStrength ? View.VISIBLE : View.INVISIBLE);
		ivStatAgilityLess.setVisibility(craftAgility ? View.VISIBLE : View.INVISIBLE);
		ivStatArmorLess.setVisibility(craftArmor ? View.VISIBLE : View.INVISIBLE);
		ivStatLifeLess.setVisibility(craftLife ? View.VISIBLE : View.INVISIBLE);

		boolean selectionDone = craftStrength || craftAgility || craftArmor || craftLife;
		tvStatStrengthPlus.setVisibility(selectionDone ? View.INVISIBLE : View.VISIBLE);
		tvStatAgilityPlus.setVisibility(selectionDone ? View.INVISIBLE : View.VISIBLE);
		tvStatArmorPlus.setVisibility(selectionDone ? View.INVISIBLE : View.VISIBLE);
		tvStatLifePlus.setVisibility(selectionDone ? View.INVISIBLE : View.VISIBLE);

		ibCraft.setEnabled(selectionDone);
	}

	/**
	 * Builds the stats shown for the weapon at itemPos as slot base values plus the item's deltas.
	 * current=true replaces the displayed text; false sets the text being faded in at the given
	 * progress.
	 */
	private void refreshCraftValues(int itemPos, boolean current, float percent) {
		try {
			MarketItemVO marketItemVO = ((ForgeItemAdapter) pager.getAdapter()).getItems().get(itemPos);
			UserSlotPart slotPart = ItemProvider.getSlotPartForMarketItem(getApplicationContext(), marketItemVO.id,
					mUserStatus.userSlots);

			int armor = slotPart.armor;
			int life = slotPart.life;
			int agility = slotPart.agility;
			int strength = slotPart.strength;

			// deltas above 1000 are multipliers of the user's stat, otherwise flat bonuses
			MarketItemVO itemVO = ItemProvider.getItemById(getApplicationContext(), slotPart.contents);
			// Example: deltaArmor 1003 with user armor 10 adds 30, deltaArmor 5 adds 5, and
			// exactly 1000 adds a flat 1000.
			if (itemVO != null) {
				if (itemVO.deltaArmor > 1000)
					armor += mUserStatus.armor * (itemVO.deltaArmor - 1000);
				else
					armor += itemVO.deltaArmor;
				if (itemVO.deltaLife > 1000)
					life += mUserStatus.life * (itemVO.deltaLife - 1000);
				else
					life += itemVO.deltaLife;
				if (itemVO.deltaAgility > 1000)
					agility += mUserStatus.agility * (itemVO.deltaAgility - 1000);
				else
					agility += itemVO.deltaAgility;
				if (itemVO.deltaStrength > 1000)
					strength += mUserStatus.strength * (itemVO.deltaStrength - 1000);
				else
					strength += itemVO.deltaStrength;
			}
			// If the slot's contents do not resolve to an item, no stat text is touched.
			if (itemVO != null) {

				tvtCurrentStrength.setTransitionCurrentPercent(percent);
				tvtCurrentAgility.setTransitionCurrentPercent(percent);
				tvtCurrentArmor.setTransitionCurrentPercent(percent);
				tvtCurrentLife.setTransitionCurrentPercent(percent);

				// The suffix fades out on the current text and fades in on the transition text.
				// Example: progress 0.25 gives alpha 191 when current and 63 for the transition.
				int spanColor = Color.argb((int) (255 * (current ? (1.0f - percent) : percent)), Color.red(blue), Color.green(blue), Color.blue(blue));

				String currentStrength = new StringBuilder().append(strength).toString();
				String currentAgility = new StringBuilder().append(agility).toString();
				String currentArmor = new StringBuilder().append(armor).toString();
				String currentLife = new StringBuilder().append(life).toString();

				if (!craftStrength)
					if (current)
						tvtCurrentStrength.setCurrentText(currentStrength);
					else
						tvtCurrentStrength.setTransitionText(currentStrength);
				else {
					// The colour span runs from the end of the number to the end of the string, so
					// only "+1" is tinted.
					SpannableString spannableStringStrength = new SpannableString(new StringBuilder().append(currentStrength).append("+1").toString());
					spannableStringStrength.setSpan(new ForegroundColorSpan(spanColor), currentStrength.length(), spannableStringStrength.toString().length(), 0);
					if (current)
						tvtCurrentStrength.setCurrentText(spannableStringStrength);
					else
						tvtCurrentStrength.setTransitionText(spannableStringStrength);
				}

				if (!craftAgility)
					if (current)
						tvtCurrentAgility.setCurrentText(currentAgility);
					else
						tvtCurrentAgility.setTransitionText(currentAgility);
				else {
					SpannableString spannableStringAgility = new SpannableString(new StringBuilder().append(currentAgility).append("+1").toString());
					spannableStringAgility.setSpan(new ForegroundColorSpan(spanColor), currentAgility.length(), spannableStringAgility.toString().length(), 0);
					if (current)
						tvtCurrentAgility.setCurrentText(spannableStringAgility);
					else
						tvtCurrentAgility.setTransitionText(spannableStringAgility);
				}

				if (!craftArmor)
					if (current)
						tvtCurrentArmor.setCurrentText(currentArmor);
					else
						tvtCurrentArmor.setTransitionText(currentArmor);
				else {
					SpannableString spannableStringArmor = new SpannableString(new StringBuilder().append(currentArmor).append("+1").toString());
					spannableStringArmor.setSpan(new ForegroundColorSpan(spanColor), currentArmor.length(), spannableStringArmor.toString().length(), 0);
					if (current)
						tvtCurrentArmor.setCurrentText(spannableStringArmor);
					else
						tvtCurrentArmor.setTransitionText(spannableStringArmor);
				}

				if (!craftLife)
					if (current)
						tvtCurrentLife.setCurrentText(currentLife);
					else
						tvtCurrentLife.setTransitionText(currentLife);
				else {
					SpannableString spannableStringLife = new SpannableString(new StringBuilder().append(currentLife).append("+1").toString());
					spannableStringLife.setSpan(new ForegroundColorSpan(spanColor), currentLife.length(), spannableStringLife.toString().length(), 0);
					if (current)
						tvtCurrentLife.setCurrentText(spannableStringLife);
					else
						tvtCurrentLife.setTransitionText(spannableStringLife);
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping a stat toggles it and clears the others, so a second tap on the same stat
		// deselects it.
		switch (v.getId()) {
		case R.id.container_strength:
			craftStrength = !craftStrength;
			craftAgility = craftArmor = craftLife = false;
			break;
		case R.id.container_agility:
			craftAgility = !craftAgility;
			craftStrength = craftArmor = craftLife = false;
			break;
		case R.id.container_armor:
			craftArmor = !craftArmor;
			craftStrength = craftAgility = craftLife = false;
			break;
		case R.id.container_life:
			craftLife = !craftLife;
			craftStrength = craftAgility = craftArmor = false;
			break;
		case R.id.ib_craft:
			doCraft();
			break;
		case R.id.ib_iconpotion:
			// The rate is redrawn at once so the player sees the boosted or unboosted percentage
			// before crafting.
			boost = !boost;
			ivIconPotion.setEnabled(boost);
			tvtItemRate.setCurrentText(getString(R.string.forge_successrate_value, getForgePourcent(pager.getCurrentItem())));
			break;
		default:
			break;
		}
		// Runs after every click so icons, the craft button and the stat texts match the new
		// flags.
		refreshCraftState();
		refreshCraftValues(pager.getCurrentItem(), true, 0.0f);
	}

	/**
	 * Falls through to "life" when no flag is set; it is only reached from the craft button, which
	 * refreshCraftState enables only while one flag is true.
	 */
	private String getCraftType() {
		return craftStrength ? "strength" : craftAgility ? "agility" : craftArmor ? "armor" : "life";
	}

	private void doCraft() {
		// Enough runes leads to the confirmation step; otherwise the player is offered a rune
		// purchase.
		if (mUserStatus.runes >= currentNecessaryRunes)
			showCraftValidationPopup();
		else
			showCraftNotEnoughPopup();
	}

	/**
	 * Shows the parent's out-of-runes popup, whose action asks the parent to buy runes.
	 */
	private void showCraftNotEnoughPopup() {
		((MainTabActivity) getParent()).showNoMorePopup(R.drawable.mkt_item_rune, R.string.popup_nomore_missing_runes,
				R.string.popup_nomore_refill_runes, R.drawable.ach_reward_elx, "10", new OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainTabActivity) getParent()).buySorcererItem(MarketItemType.runes);
					}
				});
	}

	/**
	 * Confirmation dialog for spending currentNecessaryRunes; the parent's dimmed background is
	 * shown with it and hidden on either button.
	 */
	private void showCraftValidationPopup() {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_yes_no, null);
		((TextView) v.findViewById(R.id.text)).setText(getResources().getQuantityString(R.plurals.popup_confirm_craft_item, currentNecessaryRunes, currentNecessaryRunes));
		((MainTabActivity) getParent()).showPopUpBackground();
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		v.findViewById(R.id.btn_no).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});
		v.findViewById(R.id.btn_yes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The craft type and weapon id are read before the flags are cleared below;
				// swapping the order would always send "life".
				NetworkUtil.craftWeapon(getApplicationContext(), getCraftType(), weapons.get(pager.getCurrentItem()).id,
						boost, new CraftWeaponResultHandler(new Handler()));
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
				// The selection is cleared right after sending, without waiting for the response.
				craftStrength = craftAgility = craftArmor = craftLife = false;
				refreshCraftState();
				refreshCraftValues(pager.getCurrentItem(), true, 0.0f);
			}
		});
	}

	/**
	 * A positive gain selects the success title and plural, and any other value selects the
	 * failure texts; gain is also the plural quantity.
	 */
	private void showCraftPopup(int gain) {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_blacksmith, null);

		((TextView) v.findViewById(R.id.tv_title)).setText(gain > 0 ? R.string.forge_popup_ok_title : R.string.forge_popup_ko_title);

		((TextView) v.findViewById(R.id.tv_gain)).setText(getResources().getQuantityString(
				gain > 0 ? R.plurals.forge_popup_ok_gain : R.plurals.forge_popup_ko_gain, gain, gain));

		((TextView) v.findViewById(R.id.tv_stat)).setText(gain > 0 ? "+" + gain : "-" + gain);
		((TextView) v.findViewById(R.id.tv_stat)).setBackgroundResource(gain > 0 ? R.drawable.bksm_removed_stat_icon
				: R.drawable.bksm_add_stat_icon);

		final Dialog dialog = DialogUtil.showCustomDialog(this, v);
		((MainTabActivity) getParent()).showPopUpBackground();

		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainTabActivity) getParent()).hidePopupBackground();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs when the craft request answers; it updates the shared status and resets the screen for
	 * the next craft.
	 */
	class CraftWeaponResultHandler extends ResultHandler<CraftWeaponResponse> {

		public CraftWeaponResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(CraftWeaponResponse response) {
			super.onResponse(response);
			try {
				// Copies the returned status into the existing mUserStatus object, so every method
				// here sees the new runes, potions and slots; a failed copy is ignored and the
				// popup still shows.
				Utils.copy(response.userStatus, mUserStatus);
			} catch (Exception e) {
			}
			showCraftPopup(response.gain);
			refreshNumCraftBoostPotionsAndRunes();
			// Recomputes the user's stats after the copy, before the stat texts are rebuilt below.
			mUserStatus.calcAndFixUserStats(getApplicationContext());
			// Boost is switched off after each craft, so the rate shown next is without it.
			boost = false;
			ivIconPotion.setEnabled(false);
			tvtItemRate.setCurrentText(getString(R.string.forge_successrate_value, getForgePourcent(pager.getCurrentItem())));
			refreshCraftValues(pager.getCurrentItem(), true, 0.0f);
		}
	}
}
