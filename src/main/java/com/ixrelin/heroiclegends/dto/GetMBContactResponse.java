/*
 * Holds the nb_unread count and the contact list, which is null when mb_contacts is absent.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMBContactResponse extends Response {

    @SerializedName("nb_unread")
    public int nb_unread;

    @SerializedName("mb_contacts")
    public List<ContactInfoPart> contactInfos;

}
