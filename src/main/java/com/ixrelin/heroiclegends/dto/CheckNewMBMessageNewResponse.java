/*
 * Reply that carries a single MBPageMessagePart read from the mb_page_messages key, or null when
 * that key is absent.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class CheckNewMBMessageNewResponse extends Response {
	
	@SerializedName("mb_page_messages")
	public MBPageMessagePart pageMessage;

	public MBPageMessagePart getPageMessage() {
		return pageMessage;
	}

	public void setPageMessage(MBPageMessagePart pageMessage) {
		this.pageMessage = pageMessage;
	}

}
