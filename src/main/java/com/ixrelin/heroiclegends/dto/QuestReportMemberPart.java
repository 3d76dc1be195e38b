/*
 * One member's line in a quest report action, holding a name, a count and a reward. It is filled
 * by Gson or built directly through the constructor.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class QuestReportMemberPart {

    @SerializedName("name")
    public String name;

    @SerializedName("count")
    public int count;

    @SerializedName("reward")
    public int reward;

    public QuestReportMemberPart(String name, int count, int reward) {
        this.name = name;
        this.count = count;
        this.reward = reward;
    }
}
