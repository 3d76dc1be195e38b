/*
 * Holds one level-up notice type and its text, mapped by Gson and passed between Android
 * components as a Parcelable.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.WarnLevelUp;
import com.google.gson.annotations.SerializedName;

public class WarnLevelUpPart implements Parcelable {

    @SerializedName("type")
    public WarnLevelUp type;
    @SerializedName("contents")
    public String contents;

    protected WarnLevelUpPart(Parcel in) {
        // -1 marks a null type, and any other value is an index into WarnLevelUp.values() that
        // matches ordinal() in writeToParcel.
        int tWarnLevelUp = in.readInt();
        type = (tWarnLevelUp < 0) ? null : WarnLevelUp.values()[tWarnLevelUp];
        contents = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type == null ? -1 : type.ordinal());
        // writeString accepts null and readString returns it, so null contents survives the round
        // trip unchanged.
        dest.writeString(contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WarnLevelUpPart> CREATOR = new Parcelable.Creator<WarnLevelUpPart>() {
        @Override
        public WarnLevelUpPart createFromParcel(Parcel in) {
            return new WarnLevelUpPart(in);
        }

        @Override
        public WarnLevelUpPart[] newArray(int size) {
            return new WarnLevelUpPart[size];
        }
    };
}
