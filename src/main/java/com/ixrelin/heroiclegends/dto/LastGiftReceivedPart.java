package com.ixrelin.heroiclegends.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable, so the field order in writeToParcel and in the Parcel constructor must match
 * exactly.
 */
public class LastGiftReceivedPart implements Parcelable {

    @SerializedName("gift_id")
    public int gift_id;                 // ID du gift reçu

    @SerializedName("from_id")
    public int from_id;                 // ID du user qui a envoyé le cadeau

    @SerializedName("from_name")
    public String from_name;            // Nom du user qui a envoyé le cadeau

    @SerializedName("gift_icon")
    public String gift_icon;            // Asset ID de l'icone du cadeau reçu

    @SerializedName("gift_asset_id")
    public String gift_asset_id;        // Asset ID du contenu du cadeau reçu

    @SerializedName("gift_label")
    public String gift_label;           // Description (libellé) du cadeau reçu

    /**
     * Sets only gift_id. The other fields stay 0 or null until Gson or the caller fills them.
     */
    public LastGiftReceivedPart(int gift_id) {
        this.gift_id = gift_id;
    }

    /**
     * Reads two ints, then four strings, in the same order writeToParcel writes them.
     */
    protected LastGiftReceivedPart(Parcel in) {
        gift_id = in.readInt();
        from_id = in.readInt();
        from_name = in.readString();
        gift_icon = in.readString();
        gift_asset_id = in.readString();
        gift_label = in.readString();
    }

    public static final Creator<LastGiftReceivedPart> CREATOR = new Creator<LastGiftReceivedPart>() {
        @Override
        public LastGiftReceivedPart createFromParcel(Parcel in) {
            return new LastGiftReceivedPart(in);
        }

        @Override
        public LastGiftReceivedPart[] newArray(int size) {
            return new LastGiftReceivedPart[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gift_id);
        dest.writeInt(from_id);
        // Null strings are written as "", so after a round trip they come back empty, never null.
        dest.writeString((from_name==null)?"":from_name);
        dest.writeString((gift_icon==null)?"":gift_icon);
        dest.writeString((gift_asset_id==null)?"":gift_asset_id);
        dest.writeString((gift_label==null)?"":gift_label);
    }
}
