/*
 * Gson-mapped reply to leaving a guild. The "user_status" object holds a guild number and a
 * GuildInfoPart, the same shape as in KickMemberResponse.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class QuitGuildResponse extends Response {

    /**
     * Code value named for the case where the guild master cannot leave.
     */
    public static final int RESPONSE_QUIT_GUILD_MASTER_CANT_QUIT = -121;

    public class UserStatusQuitGuildResponse {
        @SerializedName("guild")
        public int guild;
        @SerializedName("guild_info")
        public GuildInfoPart guildInfo;

        /**
         * Package-private constructor. As a non-static inner class, each instance needs an
         * enclosing QuitGuildResponse.
         */
        UserStatusQuitGuildResponse() {}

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
    public QuitGuildResponse.UserStatusQuitGuildResponse userStatus;

}
