/*
 * Pairs a battle key name with the count the player owns, from JSON, and parcels both fields in
 * the order name, then count.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BattleKeyUserStatus implements Parcelable
{
	@SerializedName("name")
	public String name;
	
	@SerializedName("nb_owned")
	public int nbOwned;

	protected BattleKeyUserStatus(Parcel in)
	{
		name = in.readString();
		nbOwned = in.readInt();
	}

	public static final Creator<BattleKeyUserStatus> CREATOR = new Creator<BattleKeyUserStatus>() {
		@Override
		public BattleKeyUserStatus createFromParcel(Parcel in)
		{
			return new BattleKeyUserStatus(in);
		}

		@Override
		public BattleKeyUserStatus[] newArray(int size)
		{
			return new BattleKeyUserStatus[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes name as is; Parcel.writeString accepts null and readString returns it as null, so
		// a null name survives the round trip.
		dest.writeString(name);
		dest.writeInt(nbOwned);
	}
}
