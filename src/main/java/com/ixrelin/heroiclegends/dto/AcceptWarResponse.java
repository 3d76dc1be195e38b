/*
 * Gson maps a reply to accepting a guild war onto this class; the nested "user_status" carries the
 * guild number, the guild info and the "in_war_with" value, and one negative constant marks the
 * already-engaged refusal.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class AcceptWarResponse extends Response
{
	/**
	 * Response codes
	 */
	public static final int RESPONSE_ACCEPT_WAR_ALREADY_ENGAGED = -117;
	
	@SerializedName("user_status")
	public UserStatusAcceptWarResponse userStatus;
	
	class UserStatusAcceptWarResponse
	{
		@SerializedName("guild")
		public int guild;

		@SerializedName("guild_info")
		public GuildInfoPart guildInfo;
		
		/**
		 * Stays 0 when the key is absent, since Gson leaves an unset int field at its default.
		 */
		@SerializedName("in_war_with")
		public int in_war_with;

		public int getGuild()
		{
			return guild;
		}

		public void setGuild(int guild)
		{
			this.guild = guild;
		}

		public GuildInfoPart getGuildInfo()
		{
			return guildInfo;
		}

		public void setGuildInfo(GuildInfoPart guildInfo)
		{
			this.guildInfo = guildInfo;
		}

		public int getIn_war_with()
		{
			return in_war_with;
		}

		public void setIn_war_with(int in_war_with)
		{
			this.in_war_with = in_war_with;
		}
	}
}
