package com.ixrelin.heroiclegends.util;

import android.text.TextUtils;

import com.ixrelin.heroiclegends.dto.SearchEnemiesItemPart;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class SearchEnemiesItemPartDeserializer implements JsonDeserializer<SearchEnemiesItemPart> {

	/**
	 * The part is either an object or a JSON string holding one; it is parsed with
	 * getSearchEnemiesGson, which lacks this adapter, so it does not come back here. An empty
	 * string, an array, false or a failed parse gives null.
	 */
	@Override
	public SearchEnemiesItemPart deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			if (json.isJsonObject()) {
				return GsonUtil.getSearchEnemiesGson().fromJson(json, SearchEnemiesItemPart.class);
			}
			if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
				String str = json.getAsString();
				return TextUtils.isEmpty(str) ? null : GsonUtil.getSearchEnemiesGson().fromJson(str, SearchEnemiesItemPart.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
