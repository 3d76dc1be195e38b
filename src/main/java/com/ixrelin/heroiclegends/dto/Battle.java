/*
 * Describes a battle as delivered in JSON and carries it between Android components as a
 * Parcelable. The Parcel constructor reads exactly the fields writeToParcel writes, in the same
 * order; the two images are transient, so Gson skips them and they are never parcelled.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Battle implements Parcelable
{
	@SerializedName("loot")
	public ArrayList<Loot> loot;
	
	@SerializedName("title")
	public String title;

	@SerializedName("life")
	public long life;

	@SerializedName("req_battle_points")
	public long reqBattlePoints;

	@SerializedName("max_players")
	public int max_players;

	@SerializedName("time")
	public long time;

	@SerializedName("armor")
	public long armor;

	@SerializedName("req_level")
	public int reqLevel;

	@SerializedName("req_key_name")
	public String reqKeyName;

	@SerializedName("name")
	public String name;

	@SerializedName("req_keys")
	public int reqKeys;
	
	/**
	 * Being transient, Gson ignores it despite the annotation, and it comes back null after
	 * unparcelling; only the public constructor sets it.
	 */
	@SerializedName("png_mini")
	public transient Base64Image pngMini;

	@SerializedName("png")
	public transient Base64Image png;

	protected Battle(Parcel in)
	{
		// Loot's class loader lets the list elements be rebuilt; any change to the order of reads
		// below must be mirrored in writeToParcel.
		loot = in.readArrayList(Loot.class.getClassLoader());
		title = in.readString();
		life = in.readLong();
		reqBattlePoints = in.readLong();
		max_players = in.readInt();
		time = in.readLong();
		armor = in.readLong();
		reqLevel = in.readInt();
		reqKeyName = in.readString();
		name = in.readString();
		reqKeys = in.readInt();
	}

	public Battle(ArrayList<Loot> loot, String title, long life, long reqBattlePoints, int max_players, long time, long armor, int reqLevel,
			Base64Image pngMini, Base64Image png, String reqKeyName, String name, int reqKeys)
	{
		this.loot = loot;
		this.title = title;
		this.life = life;
		this.reqBattlePoints = reqBattlePoints;
		this.max_players = max_players;
		this.time = time;
		this.armor = armor;
		this.reqLevel = reqLevel;
		this.pngMini = pngMini;
		this.png = png;
		this.reqKeyName = reqKeyName;
		this.name = name;
		this.reqKeys = reqKeys;
	}

	public static final Creator<Battle> CREATOR = new Creator<Battle>() {
		@Override
		public Battle createFromParcel(Parcel in)
		{
			return new Battle(in);
		}

		@Override
		public Battle[] newArray(int size)
		{
			return new Battle[size];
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
		// A null loot list is written as an empty list, so it reads back as an empty ArrayList
		// rather than null; null strings likewise return as "".
		dest.writeList((loot == null) ? new ArrayList<Loot>() : loot);
		dest.writeString(title == null ? "" : title);
		dest.writeLong(life);
		dest.writeLong(reqBattlePoints);
		dest.writeInt(max_players);
		dest.writeLong(time);
		dest.writeLong(armor);
		dest.writeInt(reqLevel);
		dest.writeString(reqKeyName == null ? "" : reqKeyName);
		dest.writeString(name == null ? "" : name);
		dest.writeInt(reqKeys);
	}
}
