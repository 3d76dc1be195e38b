/*
 * One quest action holding a done count. It is Parcelable so that CurQuestPart can write it into,
 * and read it back from, its action list.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CurQuestActionPart implements Parcelable {
    @SerializedName("done")
    public int done;

    protected CurQuestActionPart(Parcel in) {
        // The single int read here must match the one writeInt in writeToParcel; adding a field
        // means updating both methods in the same order.
        done = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(done);
    }

    public static final Creator<CurQuestActionPart> CREATOR = new Creator<CurQuestActionPart>() {
        @Override
        public CurQuestActionPart createFromParcel(Parcel in) {
            return new CurQuestActionPart(in);
        }

        @Override
        public CurQuestActionPart[] newArray(int size) {
            return new CurQuestActionPart[size];
        }
    };
}
