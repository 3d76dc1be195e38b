/*
 * Same shape as BuyMarketIapAmazonResponse: "user_status" returns only the updated elixir count,
 * here through a public nested class with a package-private constructor.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class BuyMarketIapResponse extends Response
{
	@SerializedName("user_status")
	public UserStatusBuyMarketIapResponse userStatus;
	
	public class UserStatusBuyMarketIapResponse
	{

		@SerializedName("elixirs")
		public int elixirs;

		UserStatusBuyMarketIapResponse()
		{
		}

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
