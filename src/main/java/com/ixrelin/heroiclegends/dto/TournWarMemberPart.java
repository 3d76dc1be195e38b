/*
 * Plain Gson-mapped record of one member's tournament or war result, read through public fields.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class TournWarMemberPart {

    @SerializedName("name")
    public String name;
    /**
     * These counters are boxed Integer fields, so they stay null when their JSON key is absent,
     * unlike int fields that default to 0.
     */
    @SerializedName("fights_won")
    public Integer fights_won;
    @SerializedName("fights_lost")
    public Integer fights_lost;
    @SerializedName("gain_xp")
    public Integer gain_xp;
    @SerializedName("num_team")
    public Integer num_team;
    @SerializedName("reward_elixirs")
    public Integer reward_elixirs;
    @SerializedName("reward_label")
    public String reward_label;


}
