/*
 * Builds one linked-app entry from a JSON object, reading its icon, name, scheme, app id, title
 * and download URL. A missing field or a wrong type makes the whole entry come back as null
 * instead of throwing.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.GetFabNetworkResponse;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class FabItemDeserializer implements JsonDeserializer<GetFabNetworkResponse.FabItem> {

	public GetFabNetworkResponse.FabItem deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		GetFabNetworkResponse.FabItem fabItem = null;
		try {
			JsonObject obj = element.getAsJsonObject();
			// FabItem is an inner class, so a throwaway GetFabNetworkResponse instance is needed
			// as its enclosing instance.
			fabItem = new GetFabNetworkResponse().new FabItem(
					new Base64ImageDeserializer().deserialize(obj.get("icon_png"), typeOfT, context),
					new Base64ImageDeserializer().deserialize(obj.get("icon_png"), typeOfT, context),
					obj.get("icon_name").getAsString(),
					obj.get("scheme").getAsString(),
					obj.get("app_id").getAsString(),
					obj.get("title").getAsString(),
					obj.get("url_download").getAsString(),
					new BooleanDeserializer().deserialize(obj.get("open_in_app"), typeOfT, context));
		} catch (Exception e) {
			// Failures are only logged; the caller gets null and can end up with a null element in
			// its item list.
			e.printStackTrace();
		}
		return fabItem;
	}
}
