package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a leaderboard ("lb_entries"): the player's or guild's name and the ranked value.
 */
public class LbEntryPart {

	@SerializedName(value = "pseudo")
	public String pseudo;

	/**
	 * Kept as text: it is shown as is, and parsed as a long only for money boards, so a money value
	 * must be a whole number.
	 */
	@SerializedName(value = "value")
	public String value;

}
