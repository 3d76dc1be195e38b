/*
 * Maps the JSON reply to a market purchase into a Response subclass whose user_status object
 * carries the player's refreshed stats. Gson binds each JSON key to the field named in its
 * SerializedName annotation, so Java names such as inergia_max can differ in style from the rest
 * of the code. The nested class holds one public field per key, with plain getters and setters.
 * Nothing here is computed or checked, so callers get exactly the values the server sent.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyMarketItemResponse extends Response{

	/**
	 * Left null when the reply has no user_status key, so callers must check it before reading any
	 * stat.
	 */
	@SerializedName("user_status")
	public UserStatusBuyMarketItemResponse userStatus;

	/**
	 * This is a non-static inner class, so it cannot be created without an enclosing
	 * BuyMarketItemResponse. Its package-private constructor also keeps code outside this package
	 * from building one.
	 */
	public class UserStatusBuyMarketItemResponse {
		/**
		 * money is a long while the other counters are int, so it can go above 2147483647 without
		 * overflowing.
		 */
		@SerializedName("money")
		public long money;
		@SerializedName("chips")
		public int chips;
		@SerializedName("inergia")
		public int inergia;
		@SerializedName("inergia_max")
		public int inergia_max;
		@SerializedName("elixirs")
		public int elixirs;
		@SerializedName("strength")
		public int strength;
		@SerializedName("agility")
		public int agility;
		@SerializedName("armor_max")
		public int armor_max;
		@SerializedName("bravery")
		public int bravery;
		@SerializedName("bravery_max")
		public int bravery_max;
		@SerializedName("skill_points")
		public int skill_points;
		@SerializedName("bag_slot_cost")
		public int bag_slot_cost;
		@SerializedName("bag_nb_slots")
		public int bag_nb_slots;
		/**
		 * pet_id stays null when the key is absent. The int fields, such as pet_timer, default to
		 * 0 instead, so a real 0 cannot be told apart from a missing key.
		 */
		@SerializedName("pet_id")
		public String pet_id;
		@SerializedName("pet_timer")
		public int pet_timer;
		/**
		 * These three flags are boxed Boolean values, so a missing key leaves them null rather
		 * than false. Unboxing one directly, for example in an if, would then throw
		 * NullPointerException.
		 */
		@SerializedName("armor_book")
		public Boolean armor_book;
		@SerializedName("guild_rune")
		public Boolean guild_rune;
		@SerializedName("life_book")
		public Boolean life_book;
		@SerializedName("chat_credits")
		public int chat_credits;
		@SerializedName("runes")
		public int runes;
		/**
		 * The list is null when the key is absent, and getAchievements returns this same list, so
		 * changes made through it alter this object.
		 */
		@SerializedName("achievements")
		public List<AchievementStatusPart> achievements;

		UserStatusBuyMarketItemResponse() {
		}

		public long getMoney() {
			return money;
		}

		public void setMoney(long money) {
			this.money = money;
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

		public int getInergia() {
			return inergia;
		}

		public void setInergia(int inergia) {
			this.inergia = inergia;
		}

		public int getInergia_max() {
			return inergia_max;
		}

		public void setInergia_max(int inergia_max) {
			this.inergia_max = inergia_max;
		}

		public int getBravery() {
			return bravery;
		}

		public void setBravery(int bravery) {
			this.bravery = bravery;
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

		public int getElixirs() {
			return elixirs;
		}

		public void setElixirs(int elixirs) {
			this.elixirs = elixirs;
		}

		public int getBag_nb_slots() {
			return bag_nb_slots;
		}

		public void setBag_nb_slots(int bag_nb_slots) {
			this.bag_nb_slots = bag_nb_slots;
		}

		public int getBag_slot_cost() {
			return bag_slot_cost;
		}

		public void setBag_slot_cost(int bag_slot_cost) {
			this.bag_slot_cost = bag_slot_cost;
		}

		public String getPet_id() {
			return pet_id;
		}

		public void setPet_id(String pet_id) {
			this.pet_id = pet_id;
		}

		public int getPet_timer() {
			return pet_timer;
		}

		public void setPet_timer(int pet_timer) {
			this.pet_timer = pet_timer;
		}

		public List<AchievementStatusPart> getAchievements() {
			return achievements;
		}

		public void setAchievements(List<AchievementStatusPart> achievements) {
			this.achievements = achievements;
		}

		public int getChips() {
			return chips;
		}

		public void setChips(int chips) {
			this.chips = chips;
		}

		public Boolean getArmor_book() {
			return armor_book;
		}

		public void setArmor_book(Boolean armor_book) {
			this.armor_book = armor_book;
		}

		public Boolean getGuild_rune() {
			return guild_rune;
		}

		public void setGuild_rune(Boolean guild_rune) {
			this.guild_rune = guild_rune;
		}

		public Boolean getLife_book() {
			return life_book;
		}

		public void setLife_book(Boolean life_book) {
			this.life_book = life_book;
		}

		public int getChat_credits() {
			return chat_credits;
		}

		public void setChat_credits(int chat_credits) {
			this.chat_credits = chat_credits;
		}

		/**
		 * runes has a getter but no setter; Gson still fills it from the "runes" key because it
		 * writes the field directly.
		 */
		public int getRunes() {
			return runes;
		}
	}

}
