/*
 * Per-action entry of a quest report, with a name, an icon, a quantity and one
 * QuestReportMemberPart per listed member.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestReportActionPart {

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    /**
     * A boxed Integer, so a missing "qty" stays null instead of becoming 0.
     */
    @SerializedName("qty")
    public Integer qty;

    @SerializedName("qrep_members")
    public List<QuestReportMemberPart> members;
}
