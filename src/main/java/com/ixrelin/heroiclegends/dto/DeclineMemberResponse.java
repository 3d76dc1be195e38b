/*
 * Reply to declining a guild member, giving the guild number and guild info under user_status.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class DeclineMemberResponse extends Response{

    @SerializedName("user_status")
    public UserStatusDeclineMemberResponse userStatus;


    /**
     * Package-private inner class, so code outside this package can read userStatus but cannot
     * name its type.
     */
    class UserStatusDeclineMemberResponse{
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
