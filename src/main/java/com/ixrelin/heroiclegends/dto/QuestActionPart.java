/*
 * One quest action as mapped by Gson: a label, a quantity and an icon string.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class QuestActionPart {
    @SerializedName("label")
    public String label;

    @SerializedName("qty")
    public int qty;

    @SerializedName("icon")
    public String icon;
}
