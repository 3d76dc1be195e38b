/*
 * Gson-mapped reply to removing a guild member. Its "user_status" object carries a guild number
 * and a GuildInfoPart after the kick.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class KickMemberResponse extends Response {

    public class UserStatusKickMemberResponse {
        @SerializedName("guild")
        public int guild;
        @SerializedName("guild_info")
        public GuildInfoPart guildInfo;

        /**
         * Package-private no-argument constructor. As a non-static inner class, each instance
         * still belongs to an enclosing KickMemberResponse.
         */
        UserStatusKickMemberResponse() {}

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

    @SerializedName("user_status")
    public UserStatusKickMemberResponse userStatus;

}
