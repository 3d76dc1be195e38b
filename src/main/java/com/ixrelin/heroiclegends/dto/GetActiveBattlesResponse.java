/*
 * Parses a list of battles, each with player counts, life and armor values and status flags, next
 * to a user_status block holding the guild id, battle keys and engaged battle ids. ActiveBattle
 * exposes only public fields, while the status class adds getters and setters. Both lists are
 * null, not empty, if their keys are missing.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetActiveBattlesResponse extends Response {

    @SerializedName("active_battles")
    public List<ActiveBattle> activeBattles;

    @SerializedName("user_status")
    public UserStatusGetActiveBattlesResponse userStatus;

    public class ActiveBattle {

        @SerializedName("num_id")
        public int num_id;

        @SerializedName("type")
        public String type;

        @SerializedName("creator_id")
        public int creator_id;

        @SerializedName("guild_id")
        public int guild_id;

        @SerializedName("creator")
        public String creator;

        @SerializedName("max_players")
        public int max_players;

        @SerializedName("nb_players")
        public int nb_players;

        /**
         * life, max_life, time, armor and max_armor are longs and are stored as sent, with no
         * check that life stays within max_life.
         */
        @SerializedName("life")
        public long life;

        @SerializedName("max_life")
        public long max_life;

        @SerializedName("time")
        public long time;

        @SerializedName("armor")
        public long armor;

        @SerializedName("max_armor")
        public long max_armor;

        @SerializedName("engaged")
        public Boolean engaged;

        @SerializedName("invited")
        public Boolean invited;

        /**
         * guild_battle and public map to isGuild and isPublic; the second needs a different name
         * because public is a Java keyword.
         */
        @SerializedName("guild_battle")
        public Boolean isGuild;

        @SerializedName("public")
        public Boolean isPublic;

        @SerializedName("finished")
        public Boolean finished;

        @SerializedName("can_join")
        public Boolean can_join;
    }

    /**
     * Package-private, unlike the other nested types here, so code outside this package can read
     * the public userStatus field but cannot name its type.
     */
    class UserStatusGetActiveBattlesResponse {

        @SerializedName("guild")
        public int guild;

        @SerializedName("battle_keys")
        public List<BattleKey> battleKeys;

        @SerializedName("engaged_battles")
        public List<String> engagedBattles;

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

        public List<BattleKey> getBattleKeys() {
            return battleKeys;
        }

        public void setBattleKeys(List<BattleKey> battleKeys) {
            this.battleKeys = battleKeys;
        }
    }

}
