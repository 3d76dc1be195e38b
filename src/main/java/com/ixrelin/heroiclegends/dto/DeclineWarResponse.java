/*
 * Reply to declining a war. It uses the same guild and guild_info keys under user_status as
 * DeclineMemberResponse, but in a separate class.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class DeclineWarResponse extends Response{

	@SerializedName("user_status")
	public UserStatusDeclineWarResponse userStatus;
	
	
	
	class UserStatusDeclineWarResponse{
		/**
		 * guild is an int and reads 0 when its key is absent; guildInfo stays null instead.
		 */
		@SerializedName("guild")
		public int guild;
		@SerializedName("guild_info")
		public GuildInfoPart guildInfo;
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
