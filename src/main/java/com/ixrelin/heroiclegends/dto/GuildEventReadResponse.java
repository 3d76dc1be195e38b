/*
 * Gson target for the reply after a guild event is read: user_status fills the inner class with
 * the guild number and a GuildInfoPart.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GuildEventReadResponse extends Response {

	/*
	 * Response attributes
	 */

	@SerializedName(value = "user_status")
    public UserStatusGuildEventReadResponse userStatus;

	public class UserStatusGuildEventReadResponse {
		
		@SerializedName(value = "guild")
        public int guild;
		
		/**
		 * GuildInfoPart is itself Parcelable, so this value can be handed on to other Android
		 * components.
		 */
		@SerializedName(value = "guild_info")
		public GuildInfoPart guildInfo;

		UserStatusGuildEventReadResponse() {}
		
        public int getGuild() {
			return guild;
		}

		public void setGuild(int guild) {
			this.guild = guild;
		}

		public GuildInfoPart getGuildInfo() {
			return guildInfo;
		}

		public void setGuildInfo(GuildInfoPart guildInfo) {
			this.guildInfo = guildInfo;
		}

	}

}
