/*
 * Holds one leaderboard: level, range, the LbEntryPart entries and three strings for the top
 * places.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLeaderboardEntriesResponse extends Response {

    @SerializedName("leaderboard")
    public LeaderBoard leaderboard;

    public class LeaderBoard {

        @SerializedName("level")
        public int level;

        @SerializedName("range")
        public int range;

        @SerializedName("lb_entries")
        public List<LbEntryPart> lbEntries;

        /**
         * Keys that start with a digit, such as 1st, cannot be Java names, so they are mapped onto
         * first, second and third.
         */
        @SerializedName("1st")
        public String first;

        @SerializedName("2nd")
        public String second;

        @SerializedName("3rd")
        public String third;

    }

}
