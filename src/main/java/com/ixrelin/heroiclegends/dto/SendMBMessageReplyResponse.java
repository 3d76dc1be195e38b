/*
 * Gson target for the reply after sending an MB message with reply: it maps nb_unread to an int
 * and mb_page_messages to an MBPageMessagePart, each with a plain getter and setter.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

/**
 * DTO Send MB Message (Reply) Response
 */
public class SendMBMessageReplyResponse extends Response {
    /**
     * A primitive int, so it is 0 rather than null when the key is absent.
     */
    @SerializedName("nb_unread")
    public int nb_unread;
    @SerializedName("mb_page_messages")
    public MBPageMessagePart pageMessage;

    public int getNb_unread() {
        return nb_unread;
    }

    public void setNb_unread(int nb_unread) {
        this.nb_unread = nb_unread;
    }

    public MBPageMessagePart getPageMessage() {
        return pageMessage;
    }

    public void setPageMessage(MBPageMessagePart pageMessage) {
        this.pageMessage = pageMessage;
    }
}
