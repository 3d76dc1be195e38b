/*
 * Reply to guild creation. It holds three negative result codes for failed attempts and, on
 * success, a user_status block with elixirs, the guild number, the master flag, guild info and
 * stat_guild_size.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class CreateGuildResponse extends Response{
	/**
	 * -110 is also CreateUserResponse's bad-pseudo code, so a code only has meaning next to the
	 * request that produced it.
	 */
	public static final int RESPONSE_CREATE_GUILD_BAD_NAME = -110;
	public static final int RESPONSE_CREATE_GUILD_NAME_ALREADY_EXIST = -115;
	public static final int RESPONSE_CREATE_GUILD_MISSING_REQUIRE = -116;
	
	@SerializedName("user_status")
	public UserStatusCreateGuildResponse userStatus;

	public class UserStatusCreateGuildResponse{
		@SerializedName("elixirs")
		public int elixirs;
		@SerializedName("guild")
		public int guild;
		/**
		 * is_guild_master is a boxed Boolean and stays null when its key is missing, unlike the
		 * int fields here, which default to 0.
		 */
		@SerializedName("is_guild_master")
		public Boolean is_guild_master;
		@SerializedName("guild_info")
		public GuildInfoPart guildInfo;
		@SerializedName("stat_guild_size")
		public int stat_guild_size;
		UserStatusCreateGuildResponse() {
		}
		public int getElixirs() {
			return elixirs;
		}
		public void setElixirs(int elixirs) {
			this.elixirs = elixirs;
		}
		public int getGuild() {
			return guild;
		}
		public void setGuild(int guild) {
			this.guild = guild;
		}
		public Boolean getIs_guild_master() {
			return is_guild_master;
		}
		public void setIs_guild_master(Boolean is_guild_master) {
			this.is_guild_master = is_guild_master;
		}
		public GuildInfoPart getGuildInfo() {
			return guildInfo;
		}
		public void setGuildInfo(GuildInfoPart guildInfo) {
			this.guildInfo = guildInfo;
		}
		public int getStat_guild_size() {
			return stat_guild_size;
		}
		public void setStat_guild_size(int stat_guild_size) {
			this.stat_guild_size = stat_guild_size;
		}
		
		
	}
	
}
