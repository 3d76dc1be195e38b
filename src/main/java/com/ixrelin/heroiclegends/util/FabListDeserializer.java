/*
 * Handles a fab list sent as a JSON string that itself contains JSON: the string is parsed a
 * second time into FNETList. An empty string yields null.
 */
package com.ixrelin.heroiclegends.util;

import android.text.TextUtils;

import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class FabListDeserializer implements JsonDeserializer<GetFabNetworkResponse.FNETList> {

	public GetFabNetworkResponse.FNETList deserialize(JsonElement element, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {
		GetFabNetworkResponse.FNETList fNETList = null;
		try {
			String jsonString = element.getAsString();
			// getFabItemGson has no FNETList adapter, so this inner parse maps FNETList by
			// reflection and does not come back into this deserializer.
			fNETList = TextUtils.isEmpty(jsonString) ? null : GsonUtil.getFabItemGson().fromJson(jsonString, GetFabNetworkResponse.FNETList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fNETList;
	}
}
