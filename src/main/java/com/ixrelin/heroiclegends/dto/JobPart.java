/*
 * A job paired with the level that unlocks it, decoded by Gson from the name and level keys and
 * made Parcelable; the job travels as its enum ordinal, -1 when null.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.Job;
import com.google.gson.annotations.SerializedName;

public class JobPart implements Parcelable {

	@SerializedName(value = "name")
	public Job job;

	@SerializedName(value = "level")
	public int levelToUnlock;

	/* Parcel implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.job == null ? -1 : this.job.ordinal());
		dest.writeInt(this.levelToUnlock);
	}

	public static final Parcelable.Creator<JobPart> CREATOR = new Parcelable.Creator<JobPart>() {
		public JobPart createFromParcel(Parcel source) {
			return new JobPart(source);
		}

		public JobPart[] newArray(int size) {
			return new JobPart[size];
		}
	};

	protected JobPart(Parcel in) {
		int tmpJob = in.readInt();
		// Turns the ordinal back with Job.values(), so writer and reader must see the same
		// constant order; ordinal 2 means the third declared Job.
		this.job = tmpJob < 0 ? null : Job.values()[tmpJob];
		this.levelToUnlock = in.readInt();
	}

}
