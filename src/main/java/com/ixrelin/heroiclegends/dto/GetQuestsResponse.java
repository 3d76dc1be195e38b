/*
 * Gson target for a list of quests, each decoded into the inner Quests class with its duration,
 * reward, level, validity, location, actions and unlock flag.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.QuestLocation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetQuestsResponse extends Response {

	/* Response attributes */
	
	@SerializedName(value = "quests")
	public List<Quests> quests;
	
	public class Quests {
		
		@SerializedName(value = "id")
		public int id;
		
		@SerializedName(value = "duration")
		public int duration;
		
		@SerializedName(value = "guild_xp_reward")
		public int guild_xp_reward;
		
		@SerializedName(value = "level")
		public int level;
		
		@SerializedName(value = "validity")
		public long validity;
		
		/**
		 * Matched to a QuestLocation constant by name; a value matching no constant becomes null.
		 */
		@SerializedName(value = "location")
		public QuestLocation location;
		
		@SerializedName(value = "levelup")
		public int levelUp;
		
		/**
		 * The JSON key state lands in the field search as raw text.
		 */
		@SerializedName(value = "state")
		public String search;
		
		@SerializedName(value = "actions")
		public List<QuestActionPart> actions;
		
		@SerializedName(value = "unlocked")
		public Boolean unlocked;

		public Quests() {}
		
	}

}
