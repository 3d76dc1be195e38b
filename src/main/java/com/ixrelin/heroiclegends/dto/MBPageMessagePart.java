/*
 * One page of message-board messages as mapped by Gson: the page count, the current page number, a
 * max_id value and the messages on the page.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MBPageMessagePart {

    @SerializedName("nb_pages")
    public int nbPages;

    @SerializedName("page_num")
    public int pageNum;

    @SerializedName("max_id")
    public int maxId;

    @SerializedName("mb_messages")
    public List<MessagePart> messages;
}
