/*
 * Maps quest locations to two string forms. Gson reads and writes the hyphenated names given by
 * @SerializedName, toString returns that same hyphenated form, and toDrawableString returns an
 * underscore form. For example, MONSTER_CAVE gives "monster-cave" and "monster_cave".
 */
package com.ixrelin.heroiclegends.enums;

import com.google.gson.annotations.SerializedName;

public enum QuestLocation {
	@SerializedName("dark-forest")
	DARK_FOREST,
	@SerializedName("monster-cave")
	MONSTER_CAVE,
	@SerializedName("skull-quest")
	SKULL_QUEST,
	@SerializedName("new-lands")
	NEW_LANDS,
	@SerializedName("forbidden-cave")
	FORBIDDEN_CAVE,
	@SerializedName("hell")
	HELL,
	@SerializedName("in-the-deep")
	IN_THE_DEEP;
	
	/**
	 * Returns the hyphenated name with underscores instead, so "in-the-deep" becomes
	 * "in_the_deep"; a new constant needs a case here or it gets "".
	 */
	public String toDrawableString() {
		switch (this) {
		case DARK_FOREST:
			return "dark_forest";
			
		case HELL:
			return "hell";
			
		case FORBIDDEN_CAVE:
			return "forbidden_cave";
			
		case IN_THE_DEEP:
			return "in_the_deep";
			
		case MONSTER_CAVE:
			return "monster_cave";
			
		case NEW_LANDS:
			return "new_lands";
			
		case SKULL_QUEST:
			return "skull_quest";
			
		default:
			break;
		}
		return "";
	}
	
	@Override
	public String toString() {
		
		switch (this) {
		case DARK_FOREST:
			return "dark-forest";
			
		case HELL:
			return "hell";
			
		case FORBIDDEN_CAVE:
			return "forbidden-cave";
			
		case IN_THE_DEEP:
			return "in-the-deep";
			
		case MONSTER_CAVE:
			return "monster-cave";
			
		case NEW_LANDS:
			return "new-lands";
			
		case SKULL_QUEST:
			return "skull-quest";

		default:
			break;
		}
		return "";
	}
}
