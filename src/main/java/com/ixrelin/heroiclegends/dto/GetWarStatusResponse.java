/*
 * Gson target for a war's status, with the caller's guild figures and the rival's side by side:
 * name, level, member counts, activity, fights won and lost, money and xp, plus the remaining
 * time. It has no nested objects and no logic.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GetWarStatusResponse extends Response {
	
	@SerializedName(value = "guild_id")
	public int guild_id;
	
	@SerializedName(value = "name")
	public String name;
	
	@SerializedName(value = "rival_guild_id")
	public int rival_guild_id;
	
	@SerializedName(value = "rival_name")
	public String rival_name;
	
	@SerializedName(value = "rival_level")
	public int rival_level;
	
	@SerializedName(value = "rival_money")
	public int rival_money;
	
	@SerializedName(value = "nb_members")
	public int nb_members;
	
	@SerializedName(value = "rival_nb_members")
	public int rival_nb_members;
	
	@SerializedName(value = "level")
	public int level;
	
	@SerializedName(value = "xp")
	public int xp;
	
	@SerializedName(value = "active_members")
	public int active_members;
	
	@SerializedName(value = "fights_won")
	public int fights_won;
	
	@SerializedName(value = "fights_lost")
	public int fights_lost;
	
	/**
	 * money is a long while rival_money is an int, so the two amounts are decoded with different
	 * ranges.
	 */
	@SerializedName(value = "money")
	public long money;
	
	@SerializedName(value = "rival_xp")
	public int rival_xp;
	
	@SerializedName(value = "rival_active_members")
	public int rival_active_members;
	
	@SerializedName(value = "rival_fights_won")
	public int rival_fights_won;
	
	@SerializedName(value = "rival_fights_lost")
	public int rival_fights_lost;
	
	/**
	 * Held as an int, unlike the long time_left in the war report.
	 */
	@SerializedName(value = "time_left")
	public int time_left;

	public GetWarStatusResponse() {}

}
