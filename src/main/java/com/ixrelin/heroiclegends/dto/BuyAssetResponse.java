/*
 * Gson target for a reply to buying an asset; the nested "user_status" returns the player's money,
 * elixirs, bag slot count, the list of user slots and the asset id for each equipment position,
 * and one negative constant is the status code named for running out of free slots.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyAssetResponse extends Response
{
	/**
	 * Response codes
	 */
	public static final int NO_MORE_FREE_SLOTS = -105;
	
	@SerializedName("user_status")
	public UserStatusBuyAssetResponse userStatus;

	/**
	 * Public fields with paired getters and setters; Gson writes the fields directly, so the
	 * accessors serve only later reads and edits.
	 */
	public class UserStatusBuyAssetResponse
	{
		/**
		 * Held as a long, while elixirs and the slot count are int.
		 */
		@SerializedName("money")
		public long money;

		@SerializedName("elixirs")
		public int elixirs;

		/**
		 * Kept as a separate int count next to userSlots; nothing here checks that the list size
		 * matches it.
		 */
		@SerializedName("bag_nb_slots")
		public int bag_nb_slots;

		/**
		 * Null when the key is absent; getUserSlots hands back this same list, so changes made
		 * through it alter the response.
		 */
		@SerializedName("user_slots")
		public List<UserSlotPart> userSlots;

		/**
		 * Each of the eight *_asset_id fields below stays null when the reply omits its key.
		 */
		@SerializedName("shoes_asset_id")
		public String shoes_asset_id;
		
		@SerializedName("pants_asset_id")
		public String pants_asset_id;
		
		@SerializedName("top_asset_id")
		public String top_asset_id;
		
		@SerializedName("weapon1_asset_id")
		public String weapon1_asset_id;
		
		@SerializedName("weapon2_asset_id")
		public String weapon2_asset_id;
		
		@SerializedName("base_asset_id")
		public String base_asset_id;
		
		@SerializedName("shield_asset_id")
		public String shield_asset_id;
		
		@SerializedName("helmet_asset_id")
		public String helmet_asset_id;
		
		/**
		 * Package-private no-arg constructor, so code outside the dto package cannot create this
		 * snapshot directly.
		 */
		UserStatusBuyAssetResponse()
		{
		}

		public long getMoney()
		{
			return money;
		}

		public void setMoney(long money)
		{
			this.money = money;
		}

		public int getElixirs()
		{
			return elixirs;
		}

		public void setElixirs(int elixirs)
		{
			this.elixirs = elixirs;
		}

		public int getBag_nb_slots()
		{
			return bag_nb_slots;
		}

		public void setBag_nb_slots(int bag_nb_slots)
		{
			this.bag_nb_slots = bag_nb_slots;
		}

		public List<UserSlotPart> getUserSlots()
		{
			return userSlots;
		}

		public void setUserSlots(List<UserSlotPart> userSlots)
		{
			this.userSlots = userSlots;
		}

		public String getShoes_asset_id()
		{
			return shoes_asset_id;
		}

		public void setShoes_asset_id(String shoes_asset_id)
		{
			this.shoes_asset_id = shoes_asset_id;
		}

		public String getPants_asset_id()
		{
			return pants_asset_id;
		}

		public void setPants_asset_id(String pants_asset_id)
		{
			this.pants_asset_id = pants_asset_id;
		}

		public String getTop_asset_id()
		{
			return top_asset_id;
		}

		public void setTop_asset_id(String top_asset_id)
		{
			this.top_asset_id = top_asset_id;
		}

		public String getWeapon1_asset_id()
		{
			return weapon1_asset_id;
		}

		public void setWeapon1_asset_id(String weapon1_asset_id)
		{
			this.weapon1_asset_id = weapon1_asset_id;
		}

		public String getWeapon2_asset_id()
		{
			return weapon2_asset_id;
		}

		public void setWeapon2_asset_id(String weapon2_asset_id)
		{
			this.weapon2_asset_id = weapon2_asset_id;
		}

		public String getBase_asset_id()
		{
			return base_asset_id;
		}

		public void setBase_asset_id(String base_asset_id)
		{
			this.base_asset_id = base_asset_id;
		}

		public String getShield_asset_id()
		{
			return shield_asset_id;
		}

		public void setShield_asset_id(String shield_asset_id)
		{
			this.shield_asset_id = shield_asset_id;
		}

		public String getHelmet_asset_id()
		{
			return helmet_asset_id;
		}

		public void setHelmet_asset_id(String helmet_asset_id)
		{
			this.helmet_asset_id = helmet_asset_id;
		}
	}
}
