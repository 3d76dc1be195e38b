/*
 * Gson-mapped reply to a request to join a battle. It adds two things to the shared Response
 * fields: the joined battle under "cur_battle", and a "user_status" object with the engaged battle
 * ids and a guild number.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JoinBattleResponse extends Response {

    /**
     * Value of the inherited code field named for the case where joining is allowed. It is
     * negative, like the other codes declared next to it.
     */
    public static final int JOINBATTLERESPONSE_CAN_JOIN = -132;

    @SerializedName("cur_battle")
    public GetActiveBattlesResponse.ActiveBattle curBattle;

    class UserStatusJoinBattleResponse {
        @SerializedName("engaged_battles")
        public List<String> engagedBattles;
        @SerializedName("guild")
        public int guild;
        public int getGuild() {
            return guild;
        }

        public void setGuild(int guild) {
            this.guild = guild;
        }
        public List<String> getEngagedBattles() {
            return engagedBattles;
        }

        public void setEngagedBattles(List<String> engagedBattles) {
            this.engagedBattles = engagedBattles;
        }
    }

    @SerializedName("user_status")
    public UserStatusJoinBattleResponse userStatus;

}
