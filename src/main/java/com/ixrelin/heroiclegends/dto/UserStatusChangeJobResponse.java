/*
 * Carries a user's job and task mastery list, mapped by Gson from JSON and sent between Android
 * components as a Parcelable. In the parcel the job travels as its enum ordinal and the list as a
 * generic parcel list, and they are read back in the same order they are written.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.Job;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserStatusChangeJobResponse implements Parcelable {

    @SerializedName("job_name")
    public Job job; // Professó de l'usuari actual
    @SerializedName("tasks_mastery")
    public List<TaskMasteryPart> taskMasteryParts; // Maestria de tasca

    protected UserStatusChangeJobResponse(Parcel in) {
        // Indexes Job.values() with the stored ordinal, so writer and reader must share the same
        // Job declaration order.
        job = Job.values()[in.readInt()];
        taskMasteryParts = in.readArrayList(TaskMasteryPart.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(job.ordinal());
        // A null list is written as empty, so it arrives as an empty list, not null, after
        // unparcelling.
        dest.writeList(taskMasteryParts != null ? taskMasteryParts : new ArrayList<>());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public List<TaskMasteryPart> getTaskMasteryParts() {
        return taskMasteryParts;
    }

    public void setTaskMasteryParts(List<TaskMasteryPart> taskMasteryParts) {
        this.taskMasteryParts = taskMasteryParts;
    }

    public static final Parcelable.Creator<UserStatusChangeJobResponse> CREATOR = new Parcelable.Creator<UserStatusChangeJobResponse>() {
        @Override
        public UserStatusChangeJobResponse createFromParcel(Parcel in) {
            return new UserStatusChangeJobResponse(in);
        }

        @Override
        public UserStatusChangeJobResponse[] newArray(int size) {
            return new UserStatusChangeJobResponse[size];
        }
    };

}
