/*
 * Rare item display data: an image asset id, an end time and a text. Gson maps it from JSON, and
 * it passes through a Parcel in that same order.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RareItem implements Parcelable {

    @SerializedName("asset_id")
    public String assetId;           // asset_id de l'image

    @SerializedName("end_time")
    public long endTime;             // date de fin de l'item

    @SerializedName("text")
    public String text;              // texte à afficher avec l'image

    /**
     * Reads assetId, endTime and text in writeToParcel's order. Because endTime is written with
     * writeLong, it must be read with readLong to keep the following string aligned.
     */
    protected RareItem(Parcel in) {
        assetId = in.readString();
        endTime = in.readLong();
        text = in.readString();
    }

    public static final Creator<RareItem> CREATOR = new Creator<RareItem>() {
        @Override
        public RareItem createFromParcel(Parcel in) {
            return new RareItem(in);
        }

        @Override
        public RareItem[] newArray(int size) {
            return new RareItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
        dest.writeLong(endTime);
        dest.writeString(text);
    }
}
