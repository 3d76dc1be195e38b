/*
 * Gson target for a war report. The war_report object fills WarReport, which holds both sides'
 * ids, names, levels and gained xp plus a list of WarMember rows, each tagged with the Side it
 * fought on. The state and side strings are matched to the Status and Side constants by name, so
 * the lowercase constant names must equal the JSON values.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNewWarReportResponse extends Response {
	
	@SerializedName(value = "war_report")
	public WarReport warReport;

	/**
	 * Gson turns a state string matching no constant into null rather than failing.
	 */
	public enum Status {

		closed, running
	}

	public enum Side {

		attacker, defender
	}

	public class WarReport {
		
		/**
		 * Boxed, so a missing war_id stays null, while the int fields below fall back to 0.
		 */
		@SerializedName(value = "war_id")
		public Integer war_id;
		
		@SerializedName(value = "attacker_id")
		public int attackerId;
		
		@SerializedName(value = "attacker_name")
		public String attackerName;
		
		@SerializedName(value = "attacker_level")
		public int attackerLevel;
		
		@SerializedName(value = "defender_id")
		public int defenderId;
		
		@SerializedName(value = "defender_name")
		public String defenderName;
		
		@SerializedName(value = "defender_level")
		public int defenderLevel;

		@SerializedName(value = "state")
		public Status state;
		
		@SerializedName(value = "time_left")
		public long timeLeft;
		
		@SerializedName(value = "attacker_gained_xp")
		public int attackerGainedXp;
		
		@SerializedName(value = "defender_gained_xp")
		public int defenderGainedXp;
		
		@SerializedName(value = "war_members")
		public List<WarMember> warMembers;

		public class WarMember {
			
			@SerializedName(value = "name")
			public String name;
			
			@SerializedName(value = "side")
			public Side side;
			
			@SerializedName(value = "fights_won")
			public int fightsWon;
			
			@SerializedName(value = "fights_lost")
			public int fightsLost;
			
			@SerializedName(value = "money")
			public int money;
			
			/**
			 * Kept as a String, unlike the int money field, so it holds the reward text as sent.
			 */
			@SerializedName(value = "money_reward")
			public String moneyReward;
			
			@SerializedName(value = "gain_xp")
			public int gainXp;

			public WarMember() {}
			
		}
		
		public WarReport() {}
		
	}

}
