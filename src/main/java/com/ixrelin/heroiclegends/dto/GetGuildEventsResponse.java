/*
 * Reads a user_status block with the guild id and a GuildInfoPart, each with a getter and a setter
 * that read or replace the field directly.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GetGuildEventsResponse extends Response {

    @SerializedName("user_status")
    public UserStatusGetGuildEventsResponse userStatus;

    public class UserStatusGetGuildEventsResponse {

        @SerializedName("guild")
        public int guild;

        /**
         * Null when the guild_info key is missing.
         */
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
