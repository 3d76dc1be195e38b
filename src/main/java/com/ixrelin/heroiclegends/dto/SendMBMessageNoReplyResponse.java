package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * DTO Send MB Message (No Reply) Response
 */
public class SendMBMessageNoReplyResponse extends Response {
    /**
     * Contact list sent back after a message is posted. It is null when the key is absent.
     */
    @SerializedName("mb_contacts")
    public List<ContactInfoPart> contactInfos;
}
