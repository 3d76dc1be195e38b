/*
 * Gson target for the tournament list. Each element of tournaments becomes a Tournament holding
 * its level and user limits, round timing, buy-in and pot figures, current round and team, state,
 * and nested reward and round lists. Fields are public and read directly; no logic runs on them.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.WarState;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTournamentsResponse extends Response {
	
	@SerializedName(value = "tournaments")
	public List<Tournament> tournaments;

	public class Tournament {

		@SerializedName(value = "id")
		public int id;
		
		@SerializedName(value = "title")
		public String title;
		
		/**
		 * A state string matching no WarState constant decodes to null.
		 */
		@SerializedName(value = "state")
		public WarState state;
		
		@SerializedName(value = "min_level")
		public int min_level;
		
		@SerializedName(value = "max_level")
		public int max_level;
		
		@SerializedName(value = "min_users")
		public int min_users;
		
		@SerializedName(value = "max_users")
		public int max_users;
		
		@SerializedName(value = "nb_rounds")
		public int nb_rounds;
		
		@SerializedName(value = "round_duration")
		public int round_duration;
		
		@SerializedName(value = "pause_duration")
		public int pause_duration;
		
		@SerializedName(value = "buyin")
		public int buyin;
		
		@SerializedName(value = "pot_size")
		public int pot_size;
		
		@SerializedName(value = "reward_pot")
		public int reward_pot;
		
		@SerializedName(value = "cur_round")
		public int cur_round;
		
		@SerializedName(value = "cur_team")
		public int cur_team;
		
		/**
		 * Both date and time are long, so values past the int range still fit.
		 */
		@SerializedName(value = "date")
		public long date;
		
		@SerializedName(value = "time")
		public long time;
		
		@SerializedName(value = "end_registration")
		public int end_registration;
		
		/**
		 * Boxed flags stay null when the key is missing, unlike the int fields, which fall back to
		 * 0.
		 */
		@SerializedName(value = "paused")
		public Boolean paused;
		
		@SerializedName(value = "registered")
		public Boolean registered;
		
		@SerializedName(value = "tourn_rewards")
		public List<TournamentRewardPart> tournRewards;
		
		@SerializedName(value = "tourn_rounds")
		public List<TournamentRoundPart> tournRounds;

		public Tournament() {}
		
	}

}
