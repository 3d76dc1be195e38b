/*
 * Gson deserializer turning a JSON string into a Base64Text; any failure, such as a non-string
 * element, yields an empty Base64Text instead of an exception.
 */
package com.ixrelin.heroiclegends.util;

import com.ixrelin.heroiclegends.dto.Base64Text;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class Base64Deserializer implements JsonDeserializer<Base64Text> {
	
	@Override
	public Base64Text deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		try {
			return new Base64Text(json.getAsString());
		} catch (Exception e) {
			// The failure is dropped silently, whereas Base64ImageDeserializer prints the trace.
			return new Base64Text();
		}
	}
}
