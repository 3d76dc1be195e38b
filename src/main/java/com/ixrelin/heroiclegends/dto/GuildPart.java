package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One guild of a search_guilds reply (found_guilds). The keys are those of GuildInfoPart. The two
 * flags are boxed Booleans, so they go through BooleanDeserializer (1 or "y" is true); the rows
 * unbox them, so the reply must send them.
 */
public class GuildPart {

	@SerializedName(value = "id")
	public int id;

	@SerializedName(value = "name")
	public String name;

	@SerializedName(value = "headline")
	public String headline;

	@SerializedName(value = "level")
	public int level;

	@SerializedName(value = "xp")
	public int xp;

	/**
	 * Divides xp for the progress bar, so it must not be 0.
	 */
	@SerializedName(value = "xp_max")
	public int xp_max;

	@SerializedName(value = "nb_members")
	public int members;

	@SerializedName(value = "can_engage")
	public Boolean can_engage;

	@SerializedName(value = "can_join")
	public Boolean can_join;

	public String getName() {
		return name;
	}

	public String getHeadline() {
		return headline;
	}

	public int getLevel() {
		return level;
	}

	public int getMembers() {
		return members;
	}
}
