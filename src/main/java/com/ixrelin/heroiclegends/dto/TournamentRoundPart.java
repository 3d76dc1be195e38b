/*
 * Gson-mapped record of one tournament round, holding per-team XP and team numbers plus a winner
 * number, all read directly through public fields.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class TournamentRoundPart {

    @SerializedName("num_line")
    public int num_line;
    @SerializedName("num_round")
    public int num_round;
    @SerializedName("xp_team1")
    public int xp_team1;
    @SerializedName("xp_team2")
    public int xp_team2;
    @SerializedName("num_team1")
    public int num_team1;
    @SerializedName("num_team2")
    public int num_team2;
    @SerializedName("num_winner")
    public int num_winner;
}
