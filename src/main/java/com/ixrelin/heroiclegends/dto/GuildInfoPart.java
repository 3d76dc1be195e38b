/*
 * Guild summary decoded by Gson and made Parcelable so it can cross Android component boundaries
 * together with its events. writeToParcel and the Parcel constructor walk the fields in one fixed
 * order and must be changed together. Nulls are flattened on write: strings become empty, the two
 * Boolean flags become false, and a missing event list becomes empty, so after a round trip those
 * fields are non-null.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GuildInfoPart implements Parcelable {

	@SerializedName(value = "id")
    public int id;
	
	@SerializedName(value = "name")
    public String name;
	
	@SerializedName(value = "headline")
    public String headline;
	
	@SerializedName(value = "level")
    public int level;
	
	@SerializedName(value = "battle_points")
    public int battlePoints;
	
	@SerializedName(value = "xp")
    public int xp;

	@SerializedName(value = "xp_max")
    public int xp_max;
	
	@SerializedName(value = "nb_members")
    public int nb_members;
	
	@SerializedName(value = "stats_wars_won")
    public int stats_wars_won;

	@SerializedName(value = "stats_wars_lost")
    public int stats_wars_lost;
	
	@SerializedName(value = "stats_money_earned")
    public long stats_money_earned;
	
	@SerializedName(value = "can_engage")
    public Boolean can_engage;
	
	@SerializedName(value = "can_join")
    public Boolean canJoin;
	
	@SerializedName(value = "nb_events")
    public int nbEvents;
	
	@SerializedName(value = "events")
    public List<GuildEventPart> guildEvents;

	/*
	 * Parcel implementation
	 */

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name == null ? "" : this.name);
		dest.writeString(this.headline == null ? "" : this.headline);
		dest.writeInt(this.level);
		dest.writeInt(this.battlePoints);
		dest.writeInt(this.xp);
		dest.writeInt(this.xp_max);
		dest.writeInt(this.nb_members);
		dest.writeInt(this.stats_wars_won);
		dest.writeInt(this.stats_wars_lost);
		// Written with writeLong to match the long field and the readLong below; mixing widths
		// would shift every later read.
		dest.writeLong(this.stats_money_earned);
		// A null flag is written as 0, so it reads back as false; can_engage null becomes false
		// after the round trip.
		dest.writeByte((byte)(this.can_engage == null ? 0 : this.can_engage ? 1 : 0));
		dest.writeByte((byte)(this.canJoin == null ? 0 : this.canJoin ? 1 : 0));
		dest.writeInt(this.nbEvents);
		// writeList stores each GuildEventPart through its own writeToParcel; readArrayList
		// rebuilds them with GuildEventPart's class loader.
		dest.writeList(this.guildEvents == null ? new ArrayList<GuildEventPart>() : this.guildEvents);
	}

	/**
	 * Static CREATOR that Android looks up to rebuild GuildInfoPart instances and arrays.
	 */
	public static final Parcelable.Creator<GuildInfoPart> CREATOR = new Parcelable.Creator<GuildInfoPart>() {
		public GuildInfoPart createFromParcel(Parcel source) {
			return new GuildInfoPart(source);
		}

		public GuildInfoPart[] newArray(int size) {
			return new GuildInfoPart[size];
		}
	};
	
    protected GuildInfoPart(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.headline = in.readString();
		this.level = in.readInt();
		this.battlePoints = in.readInt();
		this.xp = in.readInt();
		this.xp_max = in.readInt();
		this.nb_members = in.readInt();
		this.stats_wars_won = in.readInt();
		this.stats_wars_lost = in.readInt();
		this.stats_money_earned = in.readLong();
		this.can_engage = in.readByte() != 0;
		this.canJoin = in.readByte() !=0;
		this.nbEvents = in.readInt();
		this.guildEvents = in.readArrayList(GuildEventPart.class.getClassLoader());
	}

}
