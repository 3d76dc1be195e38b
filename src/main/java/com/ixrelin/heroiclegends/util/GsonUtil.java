/*
 * Supplies lazily built Gson instances, each registering the custom deserializers a given response
 * type needs. Every instance handles Boolean through BooleanDeserializer. The two fab instances
 * split the work so that FabListDeserializer can reparse its inner string without looping back
 * into itself. getObjectFromGsonResource loads a JSON raw resource through the general instance.
 */
package com.ixrelin.heroiclegends.util;

import android.content.Context;
import android.content.res.Resources;

import com.ixrelin.heroiclegends.dto.Base64Image;
import com.ixrelin.heroiclegends.dto.Base64Text;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.BattleKey;
import com.ixrelin.heroiclegends.dto.GetBattlesResponse;
import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.ixrelin.heroiclegends.dto.Loot;
import com.ixrelin.heroiclegends.dto.LootItem;
import com.ixrelin.heroiclegends.dto.SearchEnemiesItemPart;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;

public class GsonUtil {
    private static Gson gson;
    private static Gson gsonSearchEnemies;
    private static Gson gsonGetBattles;
    private static Gson gsonGetBattleList;
    private static Gson gsonGetFabNetwork;
    private static Gson gsonGetFabItem;

    /**
     * General instance: decodes Base64Text values and SearchEnemiesItemPart entries, and is also
     * what getObjectFromGsonResource uses.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer()).registerTypeAdapter(Base64Text.class, new Base64Deserializer())
                    .registerTypeAdapter(SearchEnemiesItemPart.class, new SearchEnemiesItemPartDeserializer()).create();
        }
        return gson;
    }

    /**
     * Like getGson but without the SearchEnemiesItemPart adapter, so those parts are mapped by
     * plain reflection.
     */
    public static Gson getSearchEnemiesGson() {
        if (gsonSearchEnemies == null) {
            gsonSearchEnemies = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer()).registerTypeAdapter(Base64Text.class, new Base64Deserializer()).create();
        }
        return gsonSearchEnemies;
    }

    /**
     * Covers the battles response from its BattleList wrapper down to keys, battles, loot, loot
     * items and Base64 images.
     */
    public static Gson getBattlesGson() {
        if (gsonGetBattles == null) {
            gsonGetBattles = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer()).registerTypeAdapter(GetBattlesResponse.BattleList.class, new BattleListDeserializer())
                    .registerTypeAdapter(BattleKey.class, new BattleKeyDeserializer()).registerTypeAdapter(Battle.class, new BattleDeserializer()).registerTypeAdapter(Loot.class, new LootDeserializer())
                    .registerTypeAdapter(LootItem.class, new LootItemDeserializer()).registerTypeAdapter(Base64Image.class, new Base64ImageDeserializer()).create();
        }
        return gsonGetBattles;
    }

    /**
     * Same adapters as getBattlesGson minus BattleList, for parsing below that wrapper level.
     */
    public static Gson getBattleListGson() {
        if (gsonGetBattleList == null) {
            gsonGetBattleList = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer()).registerTypeAdapter(BattleKey.class, new BattleKeyDeserializer())
                    .registerTypeAdapter(Battle.class, new BattleDeserializer()).registerTypeAdapter(Loot.class, new LootDeserializer()).registerTypeAdapter(LootItem.class, new LootItemDeserializer())
                    .registerTypeAdapter(Base64Image.class, new Base64ImageDeserializer()).create();
        }
        return gsonGetBattleList;
    }

    /**
     * Entry point for the fab response: FNETList goes through FabListDeserializer, which reparses
     * its inner string with getFabItemGson.
     */
    public static Gson getFabNetworkGson() {
        if (gsonGetFabNetwork == null) {
            gsonGetFabNetwork = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                    .registerTypeAdapter(GetFabNetworkResponse.FNETList.class, new FabListDeserializer())
                    .registerTypeAdapter(GetFabNetworkResponse.FabItems.class, new FabItemsDeserializer())
                    .registerTypeAdapter(GetFabNetworkResponse.FabItem.class, new FabItemDeserializer())
                    .registerTypeAdapter(Base64Image.class, new Base64ImageDeserializer()).create();
        }
        return gsonGetFabNetwork;
    }

    /**
     * Omits the FNETList adapter on purpose; that lets FabListDeserializer parse FNETList with it
     * without recursing, while groups and items still use their own deserializers.
     */
    public static Gson getFabItemGson() {
        if (gsonGetFabItem == null) {
            gsonGetFabItem = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanDeserializer())
                    .registerTypeAdapter(GetFabNetworkResponse.FabItems.class, new FabItemsDeserializer())
                    .registerTypeAdapter(GetFabNetworkResponse.FabItem.class, new FabItemDeserializer())
                    .registerTypeAdapter(Base64Image.class, new Base64ImageDeserializer()).create();
        }
        return gsonGetFabItem;
    }

	/**
	 * Sizes the buffer from available() and decodes the bytes with the platform default charset
	 * before parsing with getGson. Any error is logged and gives null, and the stream is closed in
	 * every case.
	 */
	public static <T> T getObjectFromGsonResource(Context context, int resId, Class<T> targetClass) {
		T result = null;
		InputStream in_s = null;
		try {
			Resources res = context.getResources();
			in_s = res.openRawResource(resId);
			byte[] b = new byte[in_s.available()];
			in_s.read(b);
			result = getGson().fromJson(new String(b), targetClass);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in_s != null) {
				try {
					in_s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
