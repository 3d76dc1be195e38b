/*
 * Gson target for an in-app purchase reply whose "user_status" carries only the player's elixir
 * count; the nested class is package-private.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class BuyMarketIapAmazonResponse extends Response
{
	@SerializedName("user_status")
	public UserStatusBuyMarketIapAmazonResponse userStatus;
	
	class UserStatusBuyMarketIapAmazonResponse
	{
		@SerializedName("elixirs")
		public int elixirs;

		public int getElixirs()
		{
			return elixirs;
		}

		public void setElixirs(int elixirs)
		{
			this.elixirs = elixirs;
		}
	}
}
