/*
 * Maps a task mastery entry from the JSON keys in its @SerializedName annotations and parcels it
 * in a fixed order: taskId, warn, moneyReward, elixirReward, then percent. The only constructor is
 * the protected Parcel one, which CREATOR calls.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * DTO Task Mastery
 */
public class TaskMasteryPart implements Parcelable {
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("warn")
    public Boolean warn;
    @SerializedName("rew_money")
    public long moneyReward;
    @SerializedName("rew_elixirs")
    public int elixirReward;
    @SerializedName("pourc")
    public int percent;

    /**
     * Reads in the order writeToParcel writes. warn comes back false when null was written, and
     * taskId comes back empty rather than null.
     */
    protected TaskMasteryPart(Parcel in) {
        taskId = in.readString();
        warn = in.readByte() != 0;
        moneyReward = in.readLong();
        elixirReward = in.readInt();
        percent = in.readInt();
    }

    public static final Creator<TaskMasteryPart> CREATOR = new Creator<TaskMasteryPart>() {
        @Override
        public TaskMasteryPart createFromParcel(Parcel in) {
            return new TaskMasteryPart(in);
        }

        @Override
        public TaskMasteryPart[] newArray(int size) {
            return new TaskMasteryPart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null taskId is written as an empty string, so the reader never gets null for it.
        dest.writeString(taskId==null?"":taskId);
        dest.writeByte((byte) (warn==null ? 0 : warn ? 1 : 0));
        dest.writeLong(moneyReward);
        dest.writeInt(elixirReward);
        dest.writeInt(percent);
    }
}
