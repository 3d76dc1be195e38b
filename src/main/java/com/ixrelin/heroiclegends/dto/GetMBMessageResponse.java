/*
 * Gson target for a reply carrying an unread count and one page of messages; the getters and
 * setters only read and write the two public fields.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GetMBMessageResponse extends Response {
	
	/**
	 * Left at 0 when the key is absent.
	 */
	@SerializedName(value = "nb_unread")
	public int nb_unread;
	
	@SerializedName(value = "mb_page_messages")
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
