package com.ixrelin.heroiclegends.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.dto.JobPart;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the job unlock levels (one JobPart per job) from WorkActivity to ChangeJobActivity as a
 * single Parcelable extra. A null list is kept as an empty one, so getJobParts never returns null.
 */
public class JobLevel implements Parcelable {

	private List<JobPart> jobParts;

	public JobLevel(List<JobPart> jobParts) {
		this.jobParts = jobParts == null ? new ArrayList<JobPart>() : jobParts;
	}

	protected JobLevel(Parcel in) {
		jobParts = in.createTypedArrayList(JobPart.CREATOR);
		if (jobParts == null) {
			jobParts = new ArrayList<JobPart>();
		}
	}

	public List<JobPart> getJobParts() {
		return jobParts;
	}

	/* Parcel implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(jobParts);
	}

	public static final Parcelable.Creator<JobLevel> CREATOR = new Parcelable.Creator<JobLevel>() {
		public JobLevel createFromParcel(Parcel source) {
			return new JobLevel(source);
		}

		public JobLevel[] newArray(int size) {
			return new JobLevel[size];
		}
	};
}
