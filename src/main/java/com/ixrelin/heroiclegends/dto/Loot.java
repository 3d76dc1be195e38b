/*
 * Loot table entry with a title, a chance value and a list of LootItem, read from JSON by Gson and
 * passed between Android components as a Parcelable. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: flag byte, list, title, chance.
 */
package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Loot implements Parcelable{

        @SerializedName("title")
        public String title;

        @SerializedName("items")
        public ArrayList<LootItem> loot;

        @SerializedName("chances")
        public int chance;

        public Loot(ArrayList<LootItem> loot, String title, int chance) {
            this.loot = loot;
            this.title = title;
            this.chance = chance;
        }

    protected Loot(Parcel in) {
        // A leading flag byte tells a null list (0x00) from a present one (0x01). For example, a
        // null list writes 0x00 and reads back as null, while an empty list writes 0x01 and reads
        // back as an empty ArrayList.
        if (in.readByte() == 0x01) {
            loot = new ArrayList<LootItem>();
            // Passing the LootItem class loader lets readList rebuild the Parcelable elements.
            in.readList(loot, LootItem.class.getClassLoader());
        } else {
            loot = null;
        }
        title = in.readString();
        chance = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (loot == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(loot);
        }
        dest.writeString(title);
        dest.writeInt(chance);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Loot> CREATOR = new Parcelable.Creator<Loot>() {
        @Override
        public Loot createFromParcel(Parcel in) {
            return new Loot(in);
        }

        @Override
        public Loot[] newArray(int size) {
            return new Loot[size];
        }
    };
}
