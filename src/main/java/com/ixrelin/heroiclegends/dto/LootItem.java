/*
 * One line of a loot table, holding icon, text and title strings. Gson maps it from JSON, and it
 * travels through a Parcel as three strings in a fixed order.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LootItem implements Parcelable {

        @SerializedName("icon")
        public String icon;

        @SerializedName("text")
        public String text;

        @SerializedName("title")
        public String title;


        public LootItem(String icon, String text, String title) {
            this.icon = icon;
            this.text = text;
            this.title = title;
        }


    /**
     * Reads icon, text and title in the order writeToParcel writes them. Changing either order
     * would put values in the wrong fields.
     */
    protected LootItem(Parcel in) {
        icon = in.readString();
        text = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so null fields read back as null rather than as empty
        // strings.
        dest.writeString(icon);
        dest.writeString(text);
        dest.writeString(title);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LootItem> CREATOR = new Parcelable.Creator<LootItem>() {
        @Override
        public LootItem createFromParcel(Parcel in) {
            return new LootItem(in);
        }

        @Override
        public LootItem[] newArray(int size) {
            return new LootItem[size];
        }
    };
}
