/*
 * Holds the gifts list under all_gifts along with gifted_today and daily_limit, both stored as
 * sent and never checked against each other.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetGiftsListResponse extends Response {

    @SerializedName("all_gifts")
    public Gifts gifts;

    public class Gifts {
        @SerializedName("gifted_today")
        public int gifted_today;

        @SerializedName("daily_limit")
        public int daily_limit;

        @SerializedName("gifts")
        public List<GiftPart> gifts;

    }

}
