package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.Loot;
import com.ixrelin.heroiclegends.dto.LootItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

class LootDeserializer implements JsonDeserializer<Loot> {

	/**
	 * Reads "title_en"/"title_fr" (falling back to "title"), "chances" and the "items" array. A
	 * missing title or list gives an empty one, so a loot entry is never null for the battle
	 * screen.
	 */
	@Override
	public Loot deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			String lang = "_en";
			if (Locale.FRANCE.equals(Locale.getDefault()) || Locale.FRENCH.equals(Locale.getDefault()))
				lang = "_fr";

			JsonObject data = json.getAsJsonObject();

			ArrayList<LootItem> items = null;
			if (data.has("items") && data.get("items").isJsonArray()) {
				Type lootItemType = new TypeToken<ArrayList<LootItem>>(){}.getType();
				items = GsonUtil.getBattlesGson().fromJson(data.get("items").getAsJsonArray(), lootItemType);
			}
			if (items == null)
				items = new ArrayList<LootItem>();

			int chance = data.has("chances") && !data.get("chances").isJsonNull() ? data.get("chances").getAsInt() : 0;

			return new Loot(items, getString(data, "title", lang), chance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Loot(new ArrayList<LootItem>(), "", 0);
	}

	/**
	 * Value of key + lang, else of the plain key, else "".
	 */
	static String getString(JsonObject data, String key, String lang) {
		JsonElement e = data.get(key + lang);
		if (e == null || e.isJsonNull())
			e = data.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
