package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelin.heroiclegends.enums.PotionType;
import com.google.gson.annotations.SerializedName;

/**
 * Potion entry of the tavern, filled by Gson from JSON and passed between components as a
 * Parcelable.
 */
public class TavernItemPart implements Parcelable {

    @SerializedName("type")
    public PotionType potionType; // Tipus de poció dins la taverna
    @SerializedName("count")
    public int count; // Comptador d'aquell tipus de poció a l'inventari d'usuari
    @SerializedName("cost")
    public int cost; // Costos de comprar la poció
    @SerializedName("can_buy")
    public Boolean canBuy; // SI pot comprar la poció
    @SerializedName("can_use")
    public Boolean canUse; // SI pot usar la poció
    @SerializedName("time")
    public long time; // Temps que resta per usar una poció del mateix tipus una altra vegada
    @SerializedName("duration")
    public int duration; // Duració de la poció

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
     * every later value.
     */
    protected TavernItemPart(Parcel in) {
        int tmpPotionType = in.readInt();
        // -1 marks a null type, and any other value is an ordinal. PotionType must keep the same
        // constant order on the writing and reading side.
        potionType = tmpPotionType < 0 ? null : PotionType.values()[tmpPotionType];
        count = in.readInt();
        cost = in.readInt();
        // A null canBuy or canUse was written as 0, so it comes back false, not null.
        canBuy = in.readByte() != 0;
        canUse = in.readByte() != 0;
        time = in.readLong();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(potionType == null ? -1 : potionType.ordinal());
        dest.writeInt(count);
        dest.writeInt(cost);
        dest.writeByte((byte) (canBuy == null ? 0 : canBuy ? 1 : 0));
        dest.writeByte((byte) (canUse == null ? 0 : canUse ? 1 : 0));
        dest.writeLong(time);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TavernItemPart> CREATOR = new Creator<TavernItemPart>() {
        @Override
        public TavernItemPart createFromParcel(Parcel in) {
            return new TavernItemPart(in);
        }

        @Override
        public TavernItemPart[] newArray(int size) {
            return new TavernItemPart[size];
        }
    };
}
