/*
 * Gson target for the reply after a gift is retrieved: user_status fills the inner class with the
 * guild number and the last received gift as a LastGiftReceivedPart.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GiftRetrievedResponse extends Response {

	/*
	 * Response attributes
	 */

	@SerializedName(value = "user_status")
    public UserStatusGiftRetrievedResponse userStatus;

	public class UserStatusGiftRetrievedResponse {
		
		/**
		 * The key cur_gift maps to lastGiftReceived, which stays null when the key is absent.
		 */
		@SerializedName(value = "cur_gift")
		public LastGiftReceivedPart lastGiftReceived;
		
		@SerializedName(value = "guild")
        public int guild;
		
		UserStatusGiftRetrievedResponse() {}

		public int getGuild() {
			return guild;
		}

		public void setGuild(int guild) {
			this.guild = guild;
		}

		public LastGiftReceivedPart getLastGiftReceived() {
			return lastGiftReceived;
		}

		public void setLastGiftReceived(LastGiftReceivedPart lastGiftReceived) {
			this.lastGiftReceived = lastGiftReceived;
		}
		
	}

}
