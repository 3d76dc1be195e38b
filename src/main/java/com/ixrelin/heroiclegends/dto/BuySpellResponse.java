/*
 * Holds the reply to a spell purchase: a user_status block with mana, elixirs and the
 * special_spells text, plus one result code named for too few elixirs.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class BuySpellResponse extends Response{
	/**
	 * Negative result code for an elixir shortfall; each response type declares its own codes next
	 * to its fields.
	 */
	public static final int RESPONSE_DO_SPELL_NOT_ENOUGH_ELIXIR = -113;
	
	@SerializedName("user_status")
	public UserStatusBuySpellResponse userStatus;
	
	public class UserStatusBuySpellResponse {
		@SerializedName("mana")
		public int mana;
		@SerializedName("elixirs")
		public int elixirs;
		@SerializedName("special_spells")
		public String special_spells;
		UserStatusBuySpellResponse() {
		}
		public int getMana() {
			return mana;
		}
		public void setMana(int mana) {
			this.mana = mana;
		}
		public int getElixirs() {
			return elixirs;
		}
		public void setElixirs(int elixirs) {
			this.elixirs = elixirs;
		}
		public String getSpecial_spells() {
			return special_spells;
		}
		public void setSpecial_spells(String special_spells) {
			this.special_spells = special_spells;
		}
		
	}

}
