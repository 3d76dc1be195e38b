/*
 * Gson target for the reply to gifting an item: user_status fills the inner class with the
 * player's money and elixir count, read through getters.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class GiftItemResponse extends Response {

	/*
	 * Response attributes
	 */

	@SerializedName(value = "user_status")
    public UserStatusGiftItemResponse userStatus;

	public class UserStatusGiftItemResponse {

		/**
		 * A long, so balances beyond the int range decode without loss.
		 */
		@SerializedName(value = "money")
        public long money;

		@SerializedName(value = "elixirs")
        public int elixirs;

		UserStatusGiftItemResponse() {
		}

        public long getMoney() {
			return money;
		}

		public void setMoney(long money) {
			this.money = money;
		}

		public int getElixirs() {
			return elixirs;
		}

		public void setElixirs(int elixirs) {
			this.elixirs = elixirs;
		}

	}

}
