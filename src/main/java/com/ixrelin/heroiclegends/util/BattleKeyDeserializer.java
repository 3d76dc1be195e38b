/*
 * Builds a BattleKey from a JSON object. The name is not localized, text and title come from the
 * _en or _fr field chosen by the default locale, and three images go through
 * Base64ImageDeserializer. Any exception is printed and null is returned.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.BattleKey;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

class BattleKeyDeserializer implements JsonDeserializer<BattleKey> {
	
	@Override
	public BattleKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// This is the same locale test as in BattleDeserializer: only fr_FR or bare fr select
			// the French fields.
			String lang = "_en";
			if (Locale.FRANCE.equals(Locale.getDefault()) || Locale.FRENCH.equals(Locale.getDefault()))
				lang = "_fr";
			
			JsonObject data = json.getAsJsonObject();
			return new BattleKey(
					data.get("name").getAsString(),
					data.get("text" + lang).getAsString(),
					data.get("title" + lang).getAsString(),
					new Base64ImageDeserializer().deserialize(data.get("png"), typeOfT, context),
					new Base64ImageDeserializer().deserialize(data.get("png_mini"), typeOfT, context),
					new Base64ImageDeserializer().deserialize(data.get("png_quest_reward"), typeOfT, context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
