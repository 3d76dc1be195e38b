/*
 * Gson target for the summon monster reply: user_status carries guild, engaged_battles as strings
 * and battle_keys as BattleKeyUserStatus entries, each with a plain getter and setter.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO Summon Monster Response
 */
public class SummonMonsterResponse extends Response {
    @SerializedName("user_status")
    public UserStatusSummonMonsterResponse userStatus;

    /**
     * Holds -130; it is static but not final, so it is no compile-time constant, can't serve as a
     * switch case label, and can be reassigned by any code.
     */
    public static int SUMMON_MONSTER_TOO_ENGAGEMENTS = -130;

    public class UserStatusSummonMonsterResponse {
        @SerializedName("guild")
        public int guild;
        @SerializedName("engaged_battles")
        public List<String> engagedBattles;
        /**
         * Both lists stay null when their keys are missing, and the getters return the stored
         * lists themselves, not copies.
         */
        @SerializedName("battle_keys")
        public List<BattleKeyUserStatus> battleKeys;

        UserStatusSummonMonsterResponse() {

        }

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

        public List<BattleKeyUserStatus> getBattleKeys() {
            return battleKeys;
        }

        public void setBattleKeys(List<BattleKeyUserStatus> battleKeys) {
            this.battleKeys = battleKeys;
        }
    }

}
