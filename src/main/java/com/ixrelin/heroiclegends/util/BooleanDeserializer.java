/*
 * Reads a Boolean from JSON 1 or "y"; other numbers, such as 0, give false.
 */
package com.ixrelin.heroiclegends.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class BooleanDeserializer implements JsonDeserializer<Boolean> {
	
	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		try {
			return json.getAsInt()==1;
		} catch (Exception e) {
			// getAsInt throws for text like "y", so text lands here; the match is case-sensitive,
			// so "Y" gives false.
			return json.getAsString().equals("y");
		}
	}
}
