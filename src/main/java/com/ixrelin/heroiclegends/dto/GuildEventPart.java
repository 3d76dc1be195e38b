/*
 * One guild event, decoded by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, which here is
 * not the declaration order: misc_param comes before info_user. Enums travel as their ordinal with
 * -1 for null, null strings travel as empty strings, and a null info_user is replaced by a fresh
 * SearchEnemiesItemPart. So null strings and a null info_user come back non-null, while null enums
 * come back null.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.GuildEventType;
import com.ixrelin.heroiclegends.enums.QuestLocation;
import com.google.gson.annotations.SerializedName;

public class GuildEventPart implements Parcelable {

	@SerializedName(value = "id")
    public int id;
	
	@SerializedName(value = "type")
    public GuildEventType type;
	
	@SerializedName(value = "pseudo")
    public String pseudo;
	
	@SerializedName(value = "label")
    public String label;
	
	@SerializedName(value = "datetime")
    public String datetime;

	@SerializedName(value = "target_guild_id")
    public int target_guild_id;

	@SerializedName(value = "target_war_id")
    public int target_war_id;
	
	@SerializedName(value = "target_quest_id")
    public int target_quest_id;
	
	@SerializedName(value = "target_quest_name")
    public QuestLocation target_quest_name;
	
	@SerializedName(value = "target_quest_level")
    public int target_quest_level;
	
	@SerializedName(value = "info_user")
    public SearchEnemiesItemPart info_user;

	@SerializedName(value = "misc_param")
    public String misc_param;

	/* Parcel implementation */

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
        // Ordinal encoding ties the parcel to the enum's declaration order; the reader undoes it
        // with values()[ordinal], and -1 marks null.
        dest.writeInt (this.type == null ? -1 : this.type.ordinal ());
		dest.writeString (this.pseudo == null ? "" : this.pseudo);
		dest.writeString (this.label == null ? "" : this.label);
		dest.writeString (this.datetime == null ? "" : this.datetime);
		dest.writeInt(this.target_guild_id);
		dest.writeInt(this.target_war_id);
		dest.writeInt(this.target_quest_id);
		dest.writeInt(this.target_quest_name == null ? -1 : this.target_quest_name.ordinal());
		dest.writeInt(this.target_quest_level);
		dest.writeString (this.misc_param == null ? "" : this.misc_param);
		// Written last, matching the last read in the constructor; a null becomes an empty
		// SearchEnemiesItemPart so the reader gets an object back instead of null.
		dest.writeParcelable(this.info_user == null ? new SearchEnemiesItemPart() : this.info_user, flags);
	}

	/**
	 * Android finds this static CREATOR field by name to rebuild instances and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<GuildEventPart> CREATOR = new Parcelable.Creator<GuildEventPart>() {
		public GuildEventPart createFromParcel(Parcel source) {
			return new GuildEventPart(source);
		}

		public GuildEventPart[] newArray(int size) {
			return new GuildEventPart[size];
		}
	};

	protected GuildEventPart(Parcel in) {
		this.id = in.readInt();
		int tmpType = in.readInt();
		// A negative marker restores null; any other value must be a valid index into values().
		this.type = tmpType < 0 ? null : GuildEventType.values()[tmpType];
		this.pseudo = in.readString();
		this.label = in.readString();
		this.datetime = in.readString();
		this.target_guild_id = in.readInt();
		this.target_war_id = in.readInt();
		this.target_quest_id = in.readInt();
		int tmpTarget_quest_name = in.readInt();
		this.target_quest_name = tmpTarget_quest_name < 0 ? null
				: QuestLocation.values()[tmpTarget_quest_name];
		this.target_quest_level = in.readInt();
		this.misc_param = in.readString();
		this.info_user = in.readParcelable(SearchEnemiesItemPart.class.getClassLoader());
	}

}
