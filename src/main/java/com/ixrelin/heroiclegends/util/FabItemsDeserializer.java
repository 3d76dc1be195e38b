/*
 * Turns one JSON group into a FabItems object: a title picked by device language plus its list of
 * items, which are parsed by the FabItem deserializer. Any failure is logged and null is returned.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

class FabItemsDeserializer implements JsonDeserializer<GetFabNetworkResponse.FabItems> {

	public GetFabNetworkResponse.FabItems deserialize(JsonElement element, Type arg1, JsonDeserializationContext context) throws JsonParseException {
		GetFabNetworkResponse.FabItems fabItems = null;
		try {
			String lang = "_en";
			// Only fr_FR and plain fr select the French title; fr_CA, for example, matches neither
			// and reads "title_en".
			if (Locale.FRANCE.equals(Locale.getDefault()) || Locale.FRENCH.equals(Locale.getDefault())) {
				lang = "_fr";
			}
			JsonObject obj = element.getAsJsonObject();
			// The TypeToken keeps the ArrayList element type so that getFabItemGson applies
			// FabItemDeserializer to each array element.
			Type type = new TypeToken<ArrayList<GetFabNetworkResponse.FabItem>>() {
			}.getType();
			fabItems = new GetFabNetworkResponse().new FabItems(
					obj.get("title" + lang).getAsString(),
					(ArrayList<GetFabNetworkResponse.FabItem>) GsonUtil.getFabItemGson().fromJson(obj.get("items").getAsJsonArray(), type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fabItems;
	}
}
