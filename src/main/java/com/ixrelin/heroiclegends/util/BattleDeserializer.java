/*
 * Builds a Battle from one JSON object, reading a localized title, numeric limits, loot and two
 * images. Loot is parsed with the separate battles Gson, and images go through
 * Base64ImageDeserializer. Any missing field or wrong type is caught and printed, and the method
 * then returns null instead of throwing a parse exception.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.Loot;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

class BattleDeserializer implements JsonDeserializer<Battle> {
	
	@Override
	public Battle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			// The suffix picks title_fr for France or plain French locales and title_en otherwise;
			// fr_CA equals neither, so it gets _en.
			String lang = "_en";
			if (Locale.FRANCE.equals(Locale.getDefault()) || Locale.FRENCH.equals(Locale.getDefault()))
				lang = "_fr";
			
			JsonObject data = json.getAsJsonObject();
			
			Type lootType = new TypeToken<ArrayList<Loot>>(){}.getType();
			// data.get returns null for an absent key, so a missing loot array throws here and the
			// whole battle becomes null.
			ArrayList<Loot> lootList = GsonUtil.getBattlesGson().fromJson(data.get("loot").getAsJsonArray(), lootType);
			
			Battle battle = new Battle(
					lootList,
					data.get("title" + lang).getAsString(),
					data.get("life").getAsLong(),
					data.get("req_battle_points").getAsLong(),
					data.get("max_players").getAsInt(),
					data.get("time").getAsLong(),
					data.get("armor").getAsLong(),
					data.get("req_level").getAsInt(),
					new Base64ImageDeserializer().deserialize(data.get("png_mini"),
							typeOfT, context),
					new Base64ImageDeserializer().deserialize(data.get("png"),	typeOfT, context),
					data.get("req_key_name").getAsString(),
					data.get("name").getAsString(),
					data.get("req_keys").getAsInt());
			return battle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
