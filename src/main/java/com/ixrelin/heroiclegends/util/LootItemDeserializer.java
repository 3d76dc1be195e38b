/*
 * Gson adapter that turns one loot item object into a LootItem with texts in the device language,
 * reusing LootDeserializer.getString for the key fallbacks.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.LootItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

class LootItemDeserializer implements JsonDeserializer<LootItem> {

	/**
	 * Reads "icon", "text_en"/"text_fr" and "title_en"/"title_fr" (falling back to "text" and
	 * "title"). Missing values give "", so icon is never null.
	 */
	@Override
	public LootItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// Only a default locale of exactly fr_FR or bare fr reads the _fr keys; fr_CA and
			// every other locale read _en.
			String lang = "_en";
			if (Locale.FRANCE.equals(Locale.getDefault()) || Locale.FRENCH.equals(Locale.getDefault()))
				lang = "_fr";

			JsonObject data = json.getAsJsonObject();
			// icon has no language variant, so the empty suffix looks up "icon" itself.
			return new LootItem(
					LootDeserializer.getString(data, "icon", ""),
					LootDeserializer.getString(data, "text", lang),
					LootDeserializer.getString(data, "title", lang));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when parsing threw, for example when json is not an object, so a bad entry
		// becomes a blank item instead of failing the whole reply.
		return new LootItem("", "", "");
	}
}
