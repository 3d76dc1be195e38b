/*
 * Action entry with an action code and a label, mapped from JSON by Gson and passed through a
 * Parcel as two strings, action first.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ModActItemPart implements Parcelable {

    @SerializedName("act")
    public String action;           // Code de l'action

    @SerializedName("label")
    public String label;            // Libellé de l'action

    /**
     * The only declared constructor, reading in the same order that writeToParcel writes.
     */
    protected ModActItemPart(Parcel in) {
        action = in.readString();
        label = in.readString();
    }

    public static final Creator<ModActItemPart> CREATOR = new Creator<ModActItemPart>() {
        @Override
        public ModActItemPart createFromParcel(Parcel in) {
            return new ModActItemPart(in);
        }

        @Override
        public ModActItemPart[] newArray(int size) {
            return new ModActItemPart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as empty strings, so a null action or label reads back as ""
        // after a Parcel round-trip.
        dest.writeString((action==null)?"":action);
        dest.writeString((label==null)?"":label);
    }
}
