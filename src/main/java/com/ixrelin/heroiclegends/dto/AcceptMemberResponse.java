/*
 * Gson maps a reply to accepting a guild member onto this class; two negative status constants
 * name its refusals, and the nested "user_status" object carries the guild number and guild info.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class AcceptMemberResponse extends Response
{
	/**
	 * Response codes
	 */
	public static final int RESPONSE_ACCEPT_MEMBER_TOO_MANY = -119;
	public static final int RESPONSE_ACCEPT_MEMBER_GUILD_ENGAGED_WITH_NO_MERC = -122;
	
	
		/**
		 * Null when the JSON has no "user_status" key, because Gson leaves missing fields unset.
		 */
		@SerializedName("user_status")
		public UserStatusAcceptMemberResponse userStatus;

		class UserStatusAcceptMemberResponse
		{
			@SerializedName("guild")
			public int guild;

			@SerializedName("guild_info")
			public GuildInfoPart guildInfo;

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
		}
}
