/*
 * Holds one achievement's state from JSON and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the five fields in the same
 * order: type ordinal, level, param, warn, remain.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.AchievementCode;
import com.google.gson.annotations.SerializedName;

public class AchievementStatusPart implements Parcelable
{

	@SerializedName("type")
	public AchievementCode type;

	@SerializedName("level")
	public int level;

	@SerializedName("param")
	public String param;

	@SerializedName("warn")
	public String warn;

	@SerializedName("remain")
	public int remain;
	
	protected AchievementStatusPart(Parcel in)
	{
		// a negative ordinal stands for a null type
		int typeInt = in.readInt();
		// The stored ordinal is only valid against the same AchievementCode declaration order that
		// wrote it.
		type = typeInt < 0 ? null : AchievementCode.values()[typeInt];
		
		level = in.readInt();
		param = in.readString();
		warn = in.readString();
		remain = in.readInt();
	}

	public static final Creator<AchievementStatusPart> CREATOR = new Creator<AchievementStatusPart>() {
		@Override
		public AchievementStatusPart createFromParcel(Parcel in)
		{
			return new AchievementStatusPart(in);
		}

		@Override
		public AchievementStatusPart[] newArray(int size)
		{
			return new AchievementStatusPart[size];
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
		dest.writeInt(type != null ? type.ordinal() : -1);
		dest.writeInt(level);
		// Null strings go out as "", so after a round trip a null param or warn comes back as an
		// empty string.
		dest.writeString(param == null ? "" : param);
		dest.writeString(warn == null ? "" : warn);
		dest.writeInt(remain);
		
	}
}
