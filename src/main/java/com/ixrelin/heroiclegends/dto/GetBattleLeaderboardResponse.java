/*
 * Holds a battle's leaderboard rows, each with num, damages, a reward string and an avatar,
 * together with their battle_id.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBattleLeaderboardResponse extends Response {

    @SerializedName("battle_id")
    public Integer battleId;

    @SerializedName("battle_leaderboard")
    public List<BattleLeaderboardItem> items;

    public class BattleLeaderboardItem {

        @SerializedName("num")
        public int num;

        @SerializedName("damages")
        public int damages;

        /**
         * Kept as a raw string; nothing here parses it.
         */
        @SerializedName("reward")
        public String reward;

        @SerializedName("avatar")
        public AvatarPart avatar;

    }

}
