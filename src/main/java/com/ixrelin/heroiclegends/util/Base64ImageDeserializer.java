/*
 * Gson deserializer building a Base64Image from a JSON string; the battle and battle-key
 * deserializers call it directly for their image fields. On failure it prints the trace and
 * returns an empty Base64Image.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.Base64Image;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class Base64ImageDeserializer implements JsonDeserializer<Base64Image> {

	@Override
	public Base64Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			return new Base64Image(json.getAsString());
		} catch (Exception e) {
			e.printStackTrace();
			return new Base64Image();
		}
	}
}
