/*
 * Reply to a skill-point change, giving the player's updated armor_max, agility, strength,
 * inergia_max, bravery_max and skill_points under user_status. These six keys match fields of the
 * larger status in BuyMarketItemResponse, but this class has no money, elixir or other stat
 * fields. Every field is a primitive int, so a key the server leaves out reads as 0.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

public class ChangeSkillResponse extends Response {

	@SerializedName("user_status")
	public UserStatusChangeSkillResponse userStatus;
	
	
	public class UserStatusChangeSkillResponse {
		@SerializedName("armor_max")
		public int armor_max;
		@SerializedName("agility")
		public int agility;
		@SerializedName("strength")
		public int strength;
		@SerializedName("inergia_max")
		public int inergia_max;
		@SerializedName("bravery_max")
		public int bravery_max;
		@SerializedName("skill_points")
		public int skill_points;
		/**
		 * Package-private, so outside this package only reflection, as Gson uses, can create it.
		 */
		UserStatusChangeSkillResponse() {
		}
		public int getArmor_max() {
			return armor_max;
		}
		public void setArmor_max(int armor_max) {
			this.armor_max = armor_max;
		}
		public int getAgility() {
			return agility;
		}
		public void setAgility(int agility) {
			this.agility = agility;
		}
		public int getStrength() {
			return strength;
		}
		public void setStrength(int strength) {
			this.strength = strength;
		}
		public int getInergia_max() {
			return inergia_max;
		}
		public void setInergia_max(int inergia_max) {
			this.inergia_max = inergia_max;
		}
		public int getBravery_max() {
			return bravery_max;
		}
		public void setBravery_max(int bravery_max) {
			this.bravery_max = bravery_max;
		}
		public int getSkill_points() {
			return skill_points;
		}
		public void setSkill_points(int skill_points) {
			this.skill_points = skill_points;
		}
		
		
	}
	
	
	

}
