/*
 * Supplies the game's catalogue data: tasks per job, market and sorcerer items, spells and monster
 * battles. Tasks and market items are parsed from raw JSON resources on first use and then held in
 * static caches that every later call reads and updates. The asynchronous methods each start a
 * plain thread and hand their list to a ResultHandler. The battle list instead arrives through
 * NetworkUtil and fills a name-to-battle map. Every accessor that reads battleList directly needs
 * loadBattleList to have delivered its response first.
 */
package com.ixrelin.heroiclegends.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.Base64Image;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.BattleKey;
import com.ixrelin.heroiclegends.dto.BattleKeyUserStatus;
import com.ixrelin.heroiclegends.dto.GetBattlesResponse;
import com.ixrelin.heroiclegends.dto.TaskMasteryPart;
import com.ixrelin.heroiclegends.dto.UserSlotPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.Job;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.GsonUtil;
import com.ixrelin.heroiclegends.util.ImageCache;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.MarketItemVO;
import com.ixrelin.heroiclegends.vo.SorcererItemVO;
import com.ixrelin.heroiclegends.vo.SpellVO;
import com.ixrelin.heroiclegends.vo.TaskVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemProvider {

	/**
	 * Parsed market lists keyed by raw resource id. The map object is also the lock that
	 * loadMarketItems takes, so only one thread parses a given resource.
	 */
	static Map<Integer, List<MarketItemVO>> marketItemsFromRaw = new HashMap<Integer, List<MarketItemVO>>();
	/**
	 * Holds only successful lookups from getItemById. Ids that are not found are searched again on
	 * every call.
	 */
	private static Map<String, MarketItemVO> idToMarketItem = Collections.synchronizedMap(new HashMap<String, MarketItemVO>());
	/**
	 * Filled once from R.raw.task together with jobToTasks. The TaskVO objects are shared across
	 * calls, so their masteryPercent is overwritten each time getTasks runs.
	 */
	private static List<TaskVO> tasks;
	private static Map<Job, List<TaskVO>> jobToTasks = new HashMap<Job, List<TaskVO>>();
	private static Map<Integer, String> sorcererStrings = new HashMap<Integer, String>();
	private static HashMap<String, Battle> monsterBattleMap;
	private static GetBattlesResponse.BattleList battleList;


	/**
	 * Returns the given job's tasks with requiredLevel <= currentLevel, each stamped with the
	 * user's mastery percent and sorted by TaskVO's own ordering. The job must have at least one
	 * task in the resource, because the job's list is read from jobToTasks without a null check. A
	 * null masteryPart leaves every percent at 0.
	 */
	public static List<TaskVO> getTasks(Context context, List<TaskMasteryPart> masteryPart, Job job, int currentLevel) {
		if (tasks == null || jobToTasks == null) {
			// Parsing happens only on the first call. After that the same list and groups are
			// reused, and each task is appended to the list for its job.
			tasks = GsonUtil.getObjectFromGsonResource(context, R.raw.task, Tasks.class).tasks;
			for (TaskVO task : tasks) {
				if (!jobToTasks.containsKey(task.job)) {
					jobToTasks.put(task.job, new ArrayList<TaskVO>());
				}
				jobToTasks.get(task.job).add(task);
			}
		}
		
		// When masteryPart holds two entries with the same taskId, the later one wins.
		Map<String, TaskMasteryPart> taskToMasteryMap = new HashMap<>();
		if (masteryPart != null) {
			for (TaskMasteryPart taskMasteryPart : masteryPart) {
				taskToMasteryMap.put(taskMasteryPart.taskId, taskMasteryPart);
			}
		}
		
		List<TaskVO> currentJobAllTasks = jobToTasks.get(job);
		List<TaskVO> currentJobTasks = new ArrayList<TaskVO>();
		for (TaskVO taskVO : currentJobAllTasks) {
			if (taskVO.requiredLevel <= currentLevel) {
				currentJobTasks.add(taskVO);
			}
		}
		
		for (TaskVO taskVO : currentJobTasks) {
			if (taskToMasteryMap.containsKey(taskVO.taskId)) {
				taskVO.masteryPercent = taskToMasteryMap.get(taskVO.taskId).percent;
			} else {
				// Resetting to 0 is required because the TaskVO was shared with earlier calls and
				// may still carry a previous user's or level's percent.
				taskVO.masteryPercent = 0;
			}
		}
		
		Collections.sort(currentJobTasks);
		return currentJobTasks;
	}
	
	/**
	 * With currentLevel 0 this returns the cached list itself, unfiltered and in resource order,
	 * so callers must not modify it. Any other level yields a new list of non-rare items whose
	 * reqLevel is at most currentLevel, in reverse resource order. For example, resource items at
	 * levels 1, 3 and 9 with currentLevel 5 give the level 3 item followed by the level 1 item.
	 */
	public static List<MarketItemVO> getItemMarkets(Context context, int raw, int currentLevel) {

		List<MarketItemVO> items = loadMarketItems(context, raw);
		List<MarketItemVO> res = new ArrayList<MarketItemVO>();
		if (currentLevel != 0) {
			for (MarketItemVO itemVO : items) {
				if (itemVO.reqLevel <= currentLevel && !itemVO.isRare) {
					res.add(itemVO);
				}
			}

			Collections.reverse(res);
			items = res;
		}

		return items;
	}

	/**
	 * Parses the raw resource once and keeps the list; the lock lets the market threads and the
	 * main thread share the cache.
	 */
	private static List<MarketItemVO> loadMarketItems(Context context, int raw) {
		synchronized (marketItemsFromRaw) {
			if (!marketItemsFromRaw.containsKey(raw)) {
				List<MarketItemVO> items = GsonUtil.getObjectFromGsonResource(context, raw, MarketItems.class).items;
				marketItemsFromRaw.put(raw, items);
			}
			return marketItemsFromRaw.get(raw);
		}
	}

	/**
	 * Background version of getItemMarkets, run on a new thread. Each kept item also goes through
	 * loadItemIntoCache, so its title, stat text and image are ready when the handler receives the
	 * list. The filtered list is sorted rather than reversed. setResult is called from the worker
	 * thread.
	 */
	public static void getItemMarketsAsync(final Context context, final int raw, final int currentLevel, final ResultHandler<List<MarketItemVO>> resultHandler) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// short pause before loading the raw items
					sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<MarketItemVO> items;
				items = loadMarketItems(context, raw);
				List<MarketItemVO> res = new ArrayList<MarketItemVO>();
				if (currentLevel != 0) {
					for (MarketItemVO itemVO : items) {
						if (itemVO.reqLevel <= currentLevel && !itemVO.isRare) {
							res.add(itemVO);
							loadItemIntoCache(context, itemVO);
						}
					}

					// The specials list is ordered by the first letter of the id: "b" items come
					// before everything, "w" items come next, and "s" items come after "b" and
					// "w". A "w" item compared against a different letter is placed after it when
					// it is a shield. Items sharing a first letter are
					// ordered by price, highest first, and among "w" items helmets come before the
					// rest.
					if (raw == R.raw.specials) {
						Collections.sort(res, new Comparator<MarketItemVO>() {
							@Override
							public int compare(MarketItemVO o1, MarketItemVO o2) {

								boolean h1 =  o1.isHelmet != null &&  o1.isHelmet;
								boolean h2 =  o2.isHelmet != null &&  o2.isHelmet;
								boolean s1 =  o1.isShield != null &&  o1.isShield ;
								boolean s2 =  o2.isShield != null &&  o2.isShield ;

								// Same first letter: among "w" items a helmet beats a non-helmet,
								// and otherwise price decides.
								if (o1.id.charAt(0) == o2.id.charAt(0)) {
									if (o1.id.startsWith("w")) {
										if (h1 && !h2)
											return -1;
										if (h2 && !h1)
											return 1;
									}
									// When both items cost no coins, elixirs decide, highest
									// first. For example, 0 coins and 30 elixirs sorts before 0
									// coins and 12 elixirs. An item with coins compared against
									// one without goes by the coin branch below, so the coin-free
									// item sorts after it.
									if (o1.costMoney == 0 && o2.costMoney == 0) {
										if (o1.costElixirs == o2.costElixirs)
											return 0;
										return (o1.costElixirs < o2.costElixirs) ? 1 : -1;
									}
									if (o1.costMoney == o2.costMoney)
										return 0;
									return (o1.costMoney < o2.costMoney) ? 1 : -1;
								} else if (o2.id.startsWith("w") && s2) {
									return -1;
								} else if (o1.id.startsWith("b")) {
									return -1;
								} else if (o1.id.startsWith("w")) {
									if (s1)
										return 1;
									return o2.id.startsWith("b") ? 1 : -1;
								} else if (o1.id.startsWith("s")) {
									if (o2.id.startsWith("b") || o2.id.startsWith("w"))
										return 1;
									return -1;
								}
								// Reached only when o1 starts with none of "b", "w" or "s", and it
								// then goes after o2.
								return 1;
							}
						});
					} else {
						// Ordering for every resource except specials: coin price highest first,
						// with elixir price deciding only when both coin prices are 0. Equal
						// prices keep their filtered order because Collections.sort is stable.
						Collections.sort(res, new Comparator<MarketItemVO>() {
							@Override
							public int compare(MarketItemVO o1, MarketItemVO o2) {
								if (o1.costMoney == 0 && o2.costMoney == 0) {
									if (o1.costElixirs == o2.costElixirs)
										return 0;
									return (o1.costElixirs < o2.costElixirs) ? 1 : -1;
								}
								if (o1.costMoney == o2.costMoney)
									return 0;
								return (o1.costMoney < o2.costMoney) ? 1 : -1;
							}
						});
					}

					resultHandler.setResult(res);
				} else {
					// Level 0 hands back the cached list without loading items into the image
					// cache.
					resultHandler.setResult(items);
				}
			}
		};

		thread.start();
	}

	/**
	 * Builds the fixed sorcerer shop list on a new thread. The viking horn is listed only when
	 * hide_vikhorn is false, the guild rune only when guild_rune is true, and the apprentice pack
	 * only when apprentice_timeout > 0. mUserStatus.promoStatus must have at least seven
	 * characters, because characters 1 to 6 are read.
	 */
	public static void getItemSorcerer(final Context context, final UserStatus mUserStatus, final ResultHandler<List<SorcererItemVO>> resultHandler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<SorcererItemVO> itemVOs = new ArrayList<SorcererItemVO>();

				itemVOs.add(new SorcererItemVO(MarketItemType.inergia, R.drawable.mkt_item_full_inergia_refill, getSorcererString(context, R.string.mkt_item_full_inergia_refilltitle),
						getSorcererString(context, R.string.mkt_item_full_inergia_refilldesc), 10, 0.0f));
				itemVOs.add(new SorcererItemVO(MarketItemType.bravery, R.drawable.mkt_item_full_bravery_refill, getSorcererString(context, R.string.mkt_item_full_bravery_refilltitle),
						getSorcererString(context, R.string.mkt_item_full_bravery_refilldesc), 10, 0.0f));

				// This description takes a formatted argument, so it goes through
				// context.getString directly instead of the string cache.
				itemVOs.add(new SorcererItemVO(MarketItemType.coins, R.drawable.mkt_item_special_coins, getSorcererString(context, R.string.mkt_item_special_coinstitle), context
						.getString(R.string.mkt_item_special_coinsdesc, Utils.formatPrice(mUserStatus.market_coins_gain)), 35, 0.0f));

				itemVOs.add(new SorcererItemVO(MarketItemType.skill, R.drawable.mkt_item_skill_points_reset, getSorcererString(context, R.string.mkt_item_skill_points_resettitle),
						getSorcererString(context, R.string.mkt_item_skill_points_resetdesc), 100, 0.0f));

				itemVOs.add(new SorcererItemVO(MarketItemType.chips, R.drawable.mkt_item_chips_pack, getSorcererString(context, R.string.mkt_item_chips_packtitle), getSorcererString(context,
						R.string.mkt_item_chips_packdesc), 10, 0.0f));

				if (!mUserStatus.hide_vikhorn) {
					itemVOs.add(new SorcererItemVO(MarketItemType.viking, R.drawable.mkt_item_viking_horn, getSorcererString(context, R.string.mkt_item_viking_horntitle), getSorcererString(context,
							R.string.mkt_item_viking_horndesc), 1, 0.0f));
				}

				itemVOs.add(new SorcererItemVO(MarketItemType.armorbook, R.drawable.mkt_item_armor_book, getSorcererString(context, R.string.mkt_item_armor_booktitle), getSorcererString(context,
						R.string.mkt_item_armor_bookdesc), 50, 0.0f, true, false));

				itemVOs.add(new SorcererItemVO(MarketItemType.lifebook, R.drawable.mkt_item_life_book, getSorcererString(context, R.string.mkt_item_life_booktitle), getSorcererString(context,
						R.string.mkt_item_life_bookdesc), 50, 0.0f, false, true));

				if (mUserStatus.guild_rune) {
					itemVOs.add(new SorcererItemVO(MarketItemType.guildrune, R.drawable.mkt_item_guild_rune, getSorcererString(context, R.string.mkt_item_guild_runetitle), getSorcererString(
							context, R.string.mkt_item_guild_runedesc), 40, 0.0f));
				}

				itemVOs.add(new SorcererItemVO(MarketItemType.classItem, R.drawable.mkt_item_class_change, getSorcererString(context, R.string.mkt_item_class_changetitle), getSorcererString(context,
						R.string.mkt_item_class_changedesc), 20, 0.0f));

				itemVOs.add(new SorcererItemVO(MarketItemType.runes, R.drawable.mkt_item_rune, getSorcererString(context, R.string.mkt_item_runetitle), getSorcererString(context,
						R.string.mkt_item_runedesc), 10, 0.0f));

				itemVOs.add(new SorcererItemVO(MarketItemType.pet_a101, R.drawable.a101_anim1_1, getSorcererString(context, R.string.a101_anim1_1title), getSorcererString(context,
						R.string.a101_anim1_1desc), 8, 0.0f, 3, "a101"));

				itemVOs.add(new SorcererItemVO(MarketItemType.pet_a102, R.drawable.a102_anim1_1, getSorcererString(context, R.string.a102_anim1_1title), getSorcererString(context,
						R.string.a102_anim1_1desc), 10, 0.0f, 7, "a102"));

				itemVOs.add(new SorcererItemVO(MarketItemType.pet_a103, R.drawable.a103_anim1_1, getSorcererString(context, R.string.a103_anim1_1title), getSorcererString(context,
						R.string.a103_anim1_1desc), 6, 0.0f, 3, "a103"));

				itemVOs.add(new SorcererItemVO(MarketItemType.pet_a104, R.drawable.a104_anim1_1, getSorcererString(context, R.string.a104_anim1_1title), getSorcererString(context,
						R.string.a104_anim1_1desc), 6, 0.0f, 3, "a104"));

				if (mUserStatus.apprentice_timeout > 0) {
					itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_apprentice_pack_elixir, getSorcererString(context, R.string.mkt_item_apprentice_pack_elixirtitle), getSorcererString(
							context, R.string.mkt_item_apprentice_pack_elixirdesc), 0, 4.99f, "com.ixrelin.heroic_legends.pack8"));
				}

				// Position 1 of promoStatus picks both the pack product id, via getPromoPack with
				// index 1, and the promo value passed to the item. The larger packs below use
				// positions 2 to 6 the same way.
				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_mini_pack_elixir, getSorcererString(context, R.string.mkt_item_mini_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 2.99f, getPromoPack("com.ixrelin.heroic_legends.pack2", mUserStatus.promoStatus.charAt(1), 1),
						mUserStatus.promoStatus.charAt(1)));

				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_small_pack_elixir, getSorcererString(context, R.string.mkt_item_small_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 4.99f, getPromoPack("com.ixrelin.heroic_legends.pack3", mUserStatus.promoStatus.charAt(2), 2),
						mUserStatus.promoStatus.charAt(2)));

				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_medium_pack_elixir, getSorcererString(context, R.string.mkt_item_medium_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 9.99f, getPromoPack("com.ixrelin.heroic_legends.pack4", mUserStatus.promoStatus.charAt(3), 3),
						mUserStatus.promoStatus.charAt(3)));

				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_large_pack_elixir, getSorcererString(context, R.string.mkt_item_large_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 24.99f, getPromoPack("com.ixrelin.heroic_legends.pack5", mUserStatus.promoStatus.charAt(4), 4),
						mUserStatus.promoStatus.charAt(4)));

				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_big_pack_elixir, getSorcererString(context, R.string.mkt_item_big_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 49.99f, getPromoPack("com.ixrelin.heroic_legends.pack6", mUserStatus.promoStatus.charAt(5), 5),
						mUserStatus.promoStatus.charAt(5)));

				itemVOs.add(new SorcererItemVO(R.drawable.mkt_item_giant_pack_elixir, getSorcererString(context, R.string.mkt_item_giant_pack_elixirtitle), getSorcererString(context,
						R.string.mkt_item_pack_elixirdesc), 0, 99.99f, getPromoPack("com.ixrelin.heroic_legends.pack7", mUserStatus.promoStatus.charAt(6), 6),
						mUserStatus.promoStatus.charAt(6)));

				// Price text and drawable are filled after all items exist, from each item's
				// costElixirs and drawableId, so every entry gets both whichever constructor built
				// it.
				for (SorcererItemVO sorcererItemVO : itemVOs) {
					sorcererItemVO.costElixirText = context.getString(R.string.market_sorcerer_priceelixir, sorcererItemVO.costElixirs);
					sorcererItemVO.drawable = context.getResources().getDrawable(sorcererItemVO.drawableId);
				}

				resultHandler.setResult(itemVOs);
			}

			// Picks a promotional product id from the promo character and the pack index, falling
			// back to defaultPack. For example, '4' with index 2 gives packpromo3, while '4' with
			// index 5, or any character other than '3', '4' or '5', keeps defaultPack.
			private String getPromoPack(String defaultPack, char promoChar, int index) {
				if (promoChar == '3') {
					switch (index) {
					case 3:
						return "com.ixrelin.heroic_legends.packpromo1";
					case 4:
						return "com.ixrelin.heroic_legends.packpromo2";
					case 1:
						return "com.ixrelin.heroic_legends.packpromo5";
					}
				} else if (promoChar == '4') {
					switch (index) {
					case 3:
						return "com.ixrelin.heroic_legends.packpromo4";
					case 2:
						return "com.ixrelin.heroic_legends.packpromo3";
					case 4:
						return "com.ixrelin.heroic_legends.packpromo6";
					}
				} else if (promoChar == '5') {
					switch (index) {
					case 3:
						return "com.ixrelin.heroic_legends.packpromo7";
					case 4:
						return "com.ixrelin.heroic_legends.packpromo8";
					case 5:
						return "com.ixrelin.heroic_legends.packpromo9";
					case 6:
						return "com.ixrelin.heroic_legends.packpromo10";
					}
				}
				return defaultPack;
			}
		};
		thread.start();
	}

	/**
	 * Caches resource strings by id for the life of the process. The method is synchronized on the
	 * class because several sorcerer threads can fill the map at once.
	 */
	private static synchronized String getSorcererString(Context context, int id) {
		if (!sorcererStrings.containsKey(id)) {
			sorcererStrings.put(id, context.getString(id));
		}
		return sorcererStrings.get(id);
	}

	/**
	 * Fills up to three stat label and value pairs from the positive deltas, in the fixed order
	 * life, agility, strength, armor, bravery, mana, inergia. Each stat takes the first free slot,
	 * except that a stat past the third overwrites slot 3. For example, positive agility, armor,
	 * mana and inergia give agility, armor and inergia. It then sets the title and caches the
	 * item's bitmap under its id.
	 */
	static void loadItemIntoCache(Context context, MarketItemVO itemVO) {
		String charac1 = "";
		String charac2 = "";
		String charac3 = "";
		String charac1Value = "";
		String charac2Value = "";
		String charac3Value = "";
		if (itemVO.deltaLife > 0) {
			charac1 = context.getString(R.string.market_itemcharac_life);
			charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaLife);
		}
		if (itemVO.deltaAgility > 0) {
			// Agility can only land in slot 1 or 2, since at most life precedes it.
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_agility);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaAgility);

			} else {
				charac2 = context.getString(R.string.market_itemcharac_agility);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaAgility);
			}
		}
		if (itemVO.deltaStrength > 0) {
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_strength);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaStrength);
			} else if (TextUtils.isEmpty(charac2)) {
				charac2 = context.getString(R.string.market_itemcharac_strength);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaStrength);
			} else {
				charac3 = context.getString(R.string.market_itemcharac_strength);
				charac3Value = "+" + Utils.getDeltaValue(itemVO.deltaStrength);

			}
		}

		if (itemVO.deltaArmor > 0) {
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_armor);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaArmor);
			} else if (TextUtils.isEmpty(charac2)) {
				charac2 = context.getString(R.string.market_itemcharac_armor);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaArmor);
			} else {
				charac3 = context.getString(R.string.market_itemcharac_armor);
				charac3Value = "+" + Utils.getDeltaValue(itemVO.deltaArmor);

			}
		}

		if (itemVO.deltaBravery > 0) {
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_bravery);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaBravery);

			} else if (TextUtils.isEmpty(charac2)) {
				charac2 = context.getString(R.string.market_itemcharac_bravery);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaBravery);
			} else {
				charac3 = context.getString(R.string.market_itemcharac_bravery);
				charac3Value = "+" + Utils.getDeltaValue(itemVO.deltaBravery);
			}
		}

		if (itemVO.deltaMana > 0) {
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_mana);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaMana);
			} else if (TextUtils.isEmpty(charac2)) {
				charac2 = context.getString(R.string.market_itemcharac_mana);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaMana);
			} else {
				charac3 = context.getString(R.string.market_itemcharac_mana);
				charac3Value = "+" + Utils.getDeltaValue(itemVO.deltaMana);

			}
		}

		if (itemVO.deltaInergia > 0) {
			if (TextUtils.isEmpty(charac1)) {
				charac1 = context.getString(R.string.market_itemcharac_inergia);
				charac1Value = "+" + Utils.getDeltaValue(itemVO.deltaInergia);
			} else if (TextUtils.isEmpty(charac2)) {
				charac2 = context.getString(R.string.market_itemcharac_inergia);
				charac2Value = "+" + Utils.getDeltaValue(itemVO.deltaInergia);
			} else {
				charac3 = context.getString(R.string.market_itemcharac_inergia);
				charac3Value = "+" + Utils.getDeltaValue(itemVO.deltaInergia);
			}
		}

		itemVO.charac1 = charac1;
		itemVO.charac2 = charac2;
		itemVO.charac3 = charac3;
		itemVO.charac1Value = charac1Value;
		itemVO.charac2Value = charac2Value;
		itemVO.charac3Value = charac3Value;
		itemVO.title = context.getString(Utils.getTextByName(itemVO.id + "title"));
		Utils.getTextByName(itemVO.id + "title");
		String key = itemVO.id+"";

		// The image is decoded only when absent from the cache. Only BitmapDrawable results are
		// stored, and a missing drawable resource is logged and skipped.
		if (!ImageCache.getInstance().contains(key)) {
			int resourceId = Utils.getDrawableByName(key);
			try {
				Drawable d = context.getResources().getDrawable(resourceId);
				if (d != null && d instanceof BitmapDrawable){
					ImageCache.getInstance().addBitmapToMemoryCache(key, ((BitmapDrawable) d).getBitmap());
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches only the resource chosen by the id's first letter, using the unfiltered cached
	 * list. Unlike getItemById it has no specials fallback and no id cache. The handler gets null
	 * when nothing matches.
	 */
	public static void getItemByIdAsync(final Context context, final String itemId, final ResultHandler<MarketItemVO> resultHandler) {
		new Thread() {
			@Override
			public void run() {
				int raw = getMarketItemResourceDirectory(itemId);
				List<MarketItemVO> items = getItemMarkets(context, raw, 0);
				for (MarketItemVO marketItemVO : items) {
					if (itemId.equals(marketItemVO.id)) {
						resultHandler.setResult(marketItemVO);
						return;
					}
				}

				resultHandler.setResult(null);
			}

		}.start();
	}

	/**
	 * Looks first in idToMarketItem, then in the resource chosen by the id's prefix, then in
	 * specials. Any exception during the search, such as a failed resource load, is swallowed and
	 * the result is null. Misses are not cached.
	 */
	public static MarketItemVO getItemById(Context context, String itemId) {
		MarketItemVO marketItemVO;
		if (idToMarketItem.containsKey(itemId)) {
			marketItemVO = idToMarketItem.get(itemId);
		} else {
			try {
				int raw = getMarketItemResourceDirectory(itemId);
				List<MarketItemVO> items = getItemMarkets(context, raw, 0);
				for (MarketItemVO marketItemVO1 : items) {
					if (itemId.equals(marketItemVO1.id)) {
						idToMarketItem.put(itemId, marketItemVO1);
						return marketItemVO1;
					}
				}
				List<MarketItemVO> specials = getItemMarkets(context, R.raw.specials, 0);
				for (MarketItemVO marketItemVO1 : specials) {
					if (itemId.equals(marketItemVO1.id)) {
						idToMarketItem.put(itemId, marketItemVO1);
						return marketItemVO1;
					}
				}

			} catch (Exception e) {
			}
			marketItemVO = null;
		}

		return marketItemVO;
	}

	private static int getMarketItemResourceDirectory(String itemId) {

		// Maps the id's first letter to its raw resource. For example, "p12" maps to R.raw.pants.
		// Letters outside h, b, p, s, w, t, a and r give -1.
		return itemId.startsWith("h") ? R.raw.top : itemId.startsWith("b") ? R.raw.base : itemId.startsWith("p") ? R.raw.pants : itemId.startsWith("s") ? R.raw.shoes : itemId.startsWith("w") ? R.raw.weapons
				: itemId.startsWith("t") ? R.raw.task : itemId.startsWith("a") ? R.raw.animal : itemId.startsWith("r") ? R.raw.rare : -1;
	}

	/**
	 * Resolves the slot entries whose contents start with "w" and keeps those that pass every
	 * enabled filter. Each remove flag drops items having that property. A null isSpecial,
	 * isHelmet or isShield flag counts as false, so such an item is kept.
	 */
	public static List<MarketItemVO> getWeaponsFromUserSlot(Context context, List<UserSlotPart> slot, boolean removeShield, boolean removeHelmet, boolean removeDeltaValues, boolean removeSpecial) {
		List<MarketItemVO> res = new ArrayList<MarketItemVO>();
		for (UserSlotPart userSlotPart : slot) {
			if (userSlotPart.contents.startsWith("w")) {
				MarketItemVO itemVO = ItemProvider.getItemById(context, userSlotPart.contents);

				if (itemVO != null && (!removeSpecial || itemVO.isSpecial == null || !itemVO.isSpecial) && (!removeDeltaValues || !isDelta(itemVO)) && (!removeHelmet || itemVO.isHelmet == null || !itemVO.isHelmet)
						&& (!removeShield || itemVO.isShield == null || !itemVO.isShield)) {
					res.add(itemVO);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the first slot whose contents equal itemId, or null when no slot matches.
	 */
	public static UserSlotPart getSlotPartForMarketItem(Context mContext, String itemId, List<UserSlotPart> userSlot) {
		for (UserSlotPart userSlotPart : userSlot) {
			if (itemId.equals(userSlotPart.contents)) {
				return userSlotPart;
			}
		}
		return null;
	}

	/**
	 * True when any of agility, armor, strength or life exceeds 1000. For example, deltaArmor 1500
	 * makes an item count. Mana, bravery and inergia are not checked.
	 */
	private static boolean isDelta(MarketItemVO itemVO) {
		return itemVO.deltaAgility > 1000 || itemVO.deltaArmor > 1000 || itemVO.deltaStrength > 1000 || itemVO.deltaLife > 1000;
	}

	/**
	 * Same resolution as getWeaponsFromUserSlot with a single filter. When removeHelmetAndShield
	 * is set, any item flagged as helmet or as shield is dropped.
	 */
	public static List<MarketItemVO> getTavernItems(Context context, List<UserSlotPart> slot, boolean removeHelmetAndShield) {
		List<MarketItemVO> res = new ArrayList<MarketItemVO>();
		for (UserSlotPart userSlotPart : slot) {
			if (userSlotPart.contents.startsWith("w")) {
				MarketItemVO itemVO = ItemProvider.getItemById(context, userSlotPart.contents);

				if (itemVO != null
						&& (!removeHelmetAndShield
						|| ((itemVO.isHelmet == null || !itemVO.isHelmet) && (itemVO.isShield == null || !itemVO.isShield)))) {
					res.add(itemVO);
				}
			}
		}
		return res;
	}

	/**
	 * The five base spells are always included. The extras are matched by substring, so any entry
	 * in specialSpells that contains "iron" adds the iron spell.
	 */
	public static List<SpellVO> getSpells(Context context, String specialSpells) {
		List<SpellVO> res = new ArrayList<SpellVO>();
		res.add(new SpellVO(R.drawable.spel_claws, R.drawable.spel_title_claws, context.getString(R.string.spel_claws_desc), 25, false, "claws"));
		res.add(new SpellVO(R.drawable.spel_arrows, R.drawable.spel_title_arrows, context.getString(R.string.spel_arrows_desc), 25, false, "arrows"));
		res.add(new SpellVO(R.drawable.spel_tornado, R.drawable.spel_title_tornado, context.getString(R.string.spel_tornado_desc), 25, false, "tornado"));
		res.add(new SpellVO(R.drawable.spel_aura, R.drawable.spel_title_aura, context.getString(R.string.spel_aura_desc), 30, true, "aura"));
		res.add(new SpellVO(R.drawable.spel_lava, R.drawable.spel_title_lava, context.getString(R.string.spel_lava_desc), 30, true, "lava"));
		
		if (specialSpells != null) {
			if (specialSpells.contains("life-regen")) {
				res.add(new SpellVO(R.drawable.spel_life_regen, R.drawable.spel_title_life_regen, context.getString(R.string.spel_regen_desc), 40, true, "life-regen"));
			}
			if (specialSpells.contains("eagle")) {
				res.add(new SpellVO(R.drawable.spel_eagle, R.drawable.spel_title_eagle, context.getString(R.string.spel_eagle_desc), 40, true, "eagle"));
			}
			if (specialSpells.contains("sword")) {
				res.add(new SpellVO(R.drawable.spel_sword, R.drawable.spel_title_sword, context.getString(R.string.spel_sword_desc), 32, true, "sword"));
			}
			if (specialSpells.contains("hawk")) {
				res.add(new SpellVO(R.drawable.spel_hawk, R.drawable.spel_title_hawk, context.getString(R.string.spel_hawk_desc), 32, true, "hawk"));
			}
			if (specialSpells.contains("iron")) {
				res.add(new SpellVO(R.drawable.spel_iron, R.drawable.spel_title_iron, context.getString(R.string.spel_iron_desc), 50, false, "iron"));
			}
		}
		return res;
	}
	
	/**
	 * All six market spells are always listed. The first argument marks them as owned from
	 * specialSpells, and a null value marks none as owned.
	 */
	public static List<SpellVO> getMarketSpells(Context context, String specialSpells) {
		List<SpellVO> res = new ArrayList<SpellVO>();
		res.add(new SpellVO(false, R.drawable.spel_mana_refill, R.drawable.spel_title_mana_refill, context.getString(R.string.spel_mana_refill), 5, "mana-refill"));
		res.add(new SpellVO(specialSpells == null ? false: specialSpells.contains("sword"), R.drawable.spel_sword, R.drawable.spel_title_sword, context.getString(R.string.spel_sword_desc), 18, "sword"));
		res.add(new SpellVO(specialSpells == null ? false: specialSpells.contains("hawk"), R.drawable.spel_hawk, R.drawable.spel_title_hawk, context.getString(R.string.spel_hawk_desc), 18, "hawk"));
		res.add(new SpellVO(specialSpells == null ? false: specialSpells.contains("iron"), R.drawable.spel_iron, R.drawable.spel_title_iron, context.getString(R.string.spel_iron_desc), 22, "iron"));
		res.add(new SpellVO(specialSpells == null ? false: specialSpells.contains("eagle"), R.drawable.spel_eagle, R.drawable.spel_title_eagle, context.getString(R.string.spel_eagle_desc), 15, "eagle"));
		res.add(new SpellVO(specialSpells != null? specialSpells.contains("life-regen"):false, R.drawable.spel_life_regen, R.drawable.spel_title_life_regen, context.getString(R.string.spel_regen_desc), 12, "life-regen"));
		return res;
	}
	
	/**
	 * Requests the battle list and, on response, replaces battleList and builds a fresh name map.
	 * The Handler is created on the calling thread, so the call needs a thread that has a Looper.
	 */
	public static void loadBattleList(final Context context) {
		NetworkUtil.loadBattles(context, new ResultHandler<GetBattlesResponse.BattleList>(new Handler()) {			
			@Override
			public void onResponse(GetBattlesResponse.BattleList batList) {
				ItemProvider.battleList = batList;
				ItemProvider.monsterBattleMap = new HashMap<String, Battle>();
				for (Battle battle : battleList.battles) {
					// A later battle with the same name replaces the earlier entry in the map,
					// though both stay in battleList.
					ItemProvider.monsterBattleMap.put(battle.name, battle);
					// Characters other than ASCII letters and digits are stripped from the name.
					// For example, "Fire Drake-2" gives the file battle_FireDrake2pngmini.png in
					// the app's files directory.
					String baseFileName = "battle_" + battle.name.replaceAll("[^a-zA-Z0-9]", "");

					battle.pngMini = new Base64Image(new File(context.getFilesDir(), baseFileName + "pngmini.png"));
				}
			}
		});		
	}
	
	/**
	 * Returns null both before the battle list has loaded and for unknown names.
	 */
	public static Battle getMonsterBattle(String name) {
		return monsterBattleMap != null ? monsterBattleMap.get(name) : null;
	}

	/**
	 * Returns the first key status with this name, or null. userStatus.battleKeys must not be
	 * null.
	 */
	public static BattleKeyUserStatus getKeyOwned(UserStatus userStatus, String key) {
		for (BattleKeyUserStatus battleKeyUserStatus : userStatus.battleKeys) {
			if (key.equals(battleKeyUserStatus.name)) {
				return battleKeyUserStatus;
			}
		}
		return null;
	}
	
	/**
	 * Returns false until loadBattleList has delivered its response.
	 */
	public static boolean hasMonsterBattle(String name) {
		return monsterBattleMap != null ? monsterBattleMap.containsKey(name) : false;
	}

	/**
	 * Call only after the battle list has loaded. battleList stays null until then.
	 */
	public static List<BattleKey> getMonsterBattleKeys() {	
		return battleList.keys;
	}

	public static List<Battle> getMonsterBattles() {
		return ItemProvider.battleList.battles;
	}

	/**
	 * Holds the shape Gson fills from a market raw resource: a single items array.
	 */
	class MarketItems {
		List<MarketItemVO> items;
	}

	/**
	 * Holds the shape Gson fills from R.raw.task: a single tasks array.
	 */
	private class Tasks {
		List<TaskVO> tasks;
	}
}
