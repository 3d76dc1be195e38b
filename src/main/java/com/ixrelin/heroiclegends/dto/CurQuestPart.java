/*
 * The current quest, read from JSON and Parcelable for Android: location, level, end_time and the
 * list of actions. writeToParcel and the Parcel constructor handle the fields in one fixed order,
 * and both must keep it.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.QuestLocation;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CurQuestPart implements Parcelable {
    @SerializedName("location")
    public QuestLocation location;
    @SerializedName("level")
    public int level;
    @SerializedName("end_time")
    public long end_time;
    @SerializedName("cur_quest_actions")
    public List<CurQuestActionPart> curQuestActions;

    protected CurQuestPart(Parcel in) {
        int locationInt = in.readInt();
        // -1 marks a null location, and any other value indexes QuestLocation.values(). Reordering
        // the enum constants would therefore change which location a stored ordinal maps back to.
        location = locationInt<0?null:QuestLocation.values()[locationInt];
        level = in.readInt();
        end_time = in.readLong();
        // A null list was written as an empty one, so after a round trip this field is an empty
        // list, never null.
        curQuestActions = in.readArrayList(CurQuestActionPart.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(location==null?-1:location.ordinal());
        dest.writeInt(level);
        dest.writeLong(end_time);
        dest.writeList(curQuestActions==null?new ArrayList<>():curQuestActions);
    }

    public static final Creator<CurQuestPart> CREATOR = new Creator<CurQuestPart>() {
        @Override
        public CurQuestPart createFromParcel(Parcel in) {
            return new CurQuestPart(in);
        }

        @Override
        public CurQuestPart[] newArray(int size) {
            return new CurQuestPart[size];
        }
    };
}
