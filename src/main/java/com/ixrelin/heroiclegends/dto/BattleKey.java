/*
 * Describes a battle key's name, text and title from JSON and parcels those three strings between
 * Android components; its three images are transient, so neither Gson nor the parcel carries them.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BattleKey implements Parcelable
{
	@SerializedName("name")
	public String name;
	
	@SerializedName("text")
	public String text;
	
	@SerializedName("title")
	public String title;
	
	public transient Base64Image png;
	public transient Base64Image pngMini;
	public transient Base64Image pngQuestReward;

	protected BattleKey(Parcel in)
	{
		name = in.readString();
		text = in.readString();
		title = in.readString();
	}

	public static final Creator<BattleKey> CREATOR = new Creator<BattleKey>() {
		@Override
		public BattleKey createFromParcel(Parcel in)
		{
			return new BattleKey(in);
		}

		@Override
		public BattleKey[] newArray(int size)
		{
			return new BattleKey[size];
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
		// TextUtils.isEmpty treats null as empty, so a null name, text or title reads back as "";
		// the Parcel constructor must read these three in the same order.
		dest.writeString(TextUtils.isEmpty(name) ? "" : name);
		dest.writeString(TextUtils.isEmpty(text) ? "" : text);
		dest.writeString(TextUtils.isEmpty(title) ? "" : title);
	}

	/**
	 * The only constructor that sets the images; the Parcel constructor leaves them null.
	 */
	public BattleKey(String name, String text, String title, Base64Image png, Base64Image pngMini, Base64Image pngQuestReward)
	{
		this.name = name;
		this.text = text;
		this.title = title;
		this.png = png;
		this.pngMini = pngMini;
		this.pngQuestReward = pngQuestReward;
	}
	
	
}
