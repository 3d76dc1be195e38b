/*
 * Holds one accessory slot with its stat bonuses, mapped by Gson from JSON and passed between
 * Android components as a Parcelable. The two transient flags are set only through the boolean
 * constructors to build marker entries. Gson skips them and they are never parcelled, so they read
 * false after a parcel round trip.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserSlotPart implements Parcelable {

    @SerializedName("num_slot")
    public int num_slot; // Índex de la ser de slots d'accessoris
    @SerializedName("contents")
    public String contents; // Accessori en aquell slot
    @SerializedName("strength")
    public int strength;
    @SerializedName("agility")
    public int agility;
    @SerializedName("armor")
    public int armor;
    @SerializedName("life")
    public int life;
    @SerializedName("rate")
    public int rate;
    public transient boolean buyNewSlot = false; // Marca que aquest element serveix per comprar un slot nou
    public transient boolean emptyOne = false; // Marca que hem detectat el primer slot buit

    /**
     * Reads fields in the exact order writeToParcel writes them, and the field initializers have
     * already reset both flags to false.
     */
    protected UserSlotPart(Parcel in) {
        num_slot = in.readInt();
        contents = in.readString();
        strength = in.readInt();
        agility = in.readInt();
        armor = in.readInt();
        life = in.readInt();
        rate = in.readInt();
    }

    /**
     * Builds a marker entry that holds only flags: num_slot and the stats stay 0 and contents
     * stays null.
     */
    public UserSlotPart(boolean buyNewSlot) {
        this.buyNewSlot = buyNewSlot;
    }

    public UserSlotPart(boolean buyNewSlot, boolean emptyOne) {
        this.buyNewSlot = buyNewSlot;
        this.emptyOne = emptyOne;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_slot);
        // Null contents is written as an empty string, so it comes back as "" rather than null
        // after unparcelling.
        dest.writeString(contents == null ? "" : contents);
        dest.writeInt(strength);
        dest.writeInt(agility);
        dest.writeInt(armor);
        dest.writeInt(life);
        dest.writeInt(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserSlotPart> CREATOR = new Parcelable.Creator<UserSlotPart>() {
        @Override
        public UserSlotPart createFromParcel(Parcel in) {
            return new UserSlotPart(in);
        }

        @Override
        public UserSlotPart[] newArray(int size) {
            return new UserSlotPart[size];
        }
    };
}
