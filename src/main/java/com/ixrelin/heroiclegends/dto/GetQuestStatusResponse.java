/*
 * Gson target whose user_status object carries the player's guild number and current quest as a
 * CurQuestPart, reached through plain getters and setters.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GetQuestStatusResponse extends Response {

	/* Error codes */

	public static final int RESPONSE_ACCEPT_WAR_ALREADY_ENGAGED = -117;

	/* Response attributes */

	@SerializedName(value = "user_status")
	public UserStatusGetQuestStatusResponse userStatus;

	public class UserStatusGetQuestStatusResponse {
		
		@SerializedName(value = "guild")
        public int guild;
		
		@SerializedName(value = "cur_quest")
		public CurQuestPart currentQuest;

		/**
		 * Package-private, so only code in this package can create it directly.
		 */
		UserStatusGetQuestStatusResponse() {}
		
        public int getGuild() {
			return guild;
		}

		public void setGuild(int guild) {
			this.guild = guild;
		}

		public CurQuestPart getCurrentQuest() {
			return currentQuest;
		}

		public void setCurrentQuest(CurQuestPart currentQuest) {
			this.currentQuest = currentQuest;
		}

	}

}
