/*
 * Reply to a job change that Android components can pass to each other as a Parcelable. Only the
 * user_status object is written to the parcel and read back.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChangeJobResponse extends Response implements Parcelable {
    @SerializedName("user_status")
    public UserStatusChangeJobResponse userStatus;

    protected ChangeJobResponse(Parcel in) {
        // Must read the same single value that writeToParcel writes, in the same order; a null
        // userStatus comes back as null.
        userStatus = in.readParcelable(UserStatusChangeJobResponse.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userStatus, flags);
    }

    public static final Creator<ChangeJobResponse> CREATOR = new Creator<ChangeJobResponse>() {
        @Override
        public ChangeJobResponse createFromParcel(Parcel in) {
            return new ChangeJobResponse(in);
        }

        @Override
        public ChangeJobResponse[] newArray(int size) {
            return new ChangeJobResponse[size];
        }
    };
}
