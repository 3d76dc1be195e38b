package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Reward tier. An absent from or to reads as 0, and an absent icon or title as null.
 */
public class TournamentRewardPart {

    @SerializedName("from")
    public int from; // Posició de la recompensa del torneig, des de
    @SerializedName("to")
    public int to; // ..fins a
    @SerializedName("icon")
    public String icon;
    @SerializedName("title")
    public String title;

}
