/*
 * Reads a battle list that arrives as a JSON string holding further JSON, and parses that inner
 * text with the dedicated battle-list Gson. An empty string, or any failure, yields null.
 */
package com.ixrelin.heroiclegends.util;

import android.text.TextUtils;

import com.ixrelin.heroiclegends.dto.GetBattlesResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class BattleListDeserializer implements JsonDeserializer<GetBattlesResponse.BattleList> {
	
	@Override
	public GetBattlesResponse.BattleList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			String str = json.getAsString();
			return TextUtils.isEmpty(str) ? null : GsonUtil.getBattleListGson().fromJson(str, GetBattlesResponse.BattleList.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
