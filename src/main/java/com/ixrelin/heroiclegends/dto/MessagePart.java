/*
 * A single message as mapped by Gson. It holds sender and recipient ids, a MessageType, a
 * timestamp, a pseudo, a body held as Base64Text, and a link.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.MessageType;
import com.google.gson.annotations.SerializedName;

public class MessagePart {

    /**
     * A boxed Boolean, so it stays null when the JSON has no "read" key, whereas missing int
     * fields stay 0.
     */
    @SerializedName("read")
    public Boolean read;

    @SerializedName("id")
    public int id;

    @SerializedName("to_user")
    public int toUser;

    @SerializedName("from_user")
    public int fromUser;

    @SerializedName("type")
    public MessageType type;

    @SerializedName("datetime")
    public long datetime;

    @SerializedName("pseudo")
    public String pseudo;

    @SerializedName("message")
    public Base64Text message;

    @SerializedName("link")
    public String link;

}
