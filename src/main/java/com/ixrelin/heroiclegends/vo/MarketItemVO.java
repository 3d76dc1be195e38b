/*
 * Describes one market item as read from JSON with Gson. Each @SerializedName maps a JSON key to a
 * field, including nested animation objects and a list of pet animations. Fields marked transient
 * are left out of Gson reading and writing, so they only carry values set in code after parsing.
 */
package com.ixrelin.heroiclegends.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MarketItemVO {
	
	@SerializedName("id")
	public String id;
	@SerializedName("type")
	public String type;

	@SerializedName("cost_money")
	public int costMoney;
	@SerializedName("cost_elixirs")
	public int costElixirs;
	
	/**
	 * These are Boolean wrappers rather than boolean, so a key missing from the JSON leaves the
	 * field null instead of false, and callers must handle null.
	 */
	@SerializedName("is_shield")
	public Boolean isShield;
	@SerializedName("is_helmet")
	public Boolean isHelmet;
	@SerializedName("has_back")
	public Boolean hasBack;
	
	@SerializedName("delta_life")
	public int deltaLife;
	@SerializedName("delta_mana")
	public int deltaMana;
	@SerializedName("delta_armor")
	public int deltaArmor; 
	@SerializedName("delta_bravery")
	public int deltaBravery;
	@SerializedName("delta_inergia")
	public int deltaInergia;
	@SerializedName("delta_strength")
	public int deltaStrength;
	@SerializedName("delta_agility")
	public int deltaAgility;

	@SerializedName("req_level")
	public int reqLevel;
	
	@SerializedName("is_special")
	public Boolean isSpecial;
	
	@SerializedName("anim")
	public ItemAnimation animation;

	/**
	 * The JSON key contains a hyphen, which cannot be a Java field name, so the explicit
	 * annotation is required here.
	 */
	@SerializedName("fade-anim")
	public ItemAnimation fadeAnimation;

	/**
	 * Read from the static_image key even though the field is named petImage.
	 */
	@SerializedName("static_image")
	public String petImage;
	@SerializedName("embedded")
	public Boolean embedded;
	@SerializedName("anims")
	public List<PetAnimation> petAnims;
	
	@SerializedName("only_when_base_shown")
	public Boolean onlyWhenBaseShown;

	public transient String title;
	public transient String charac1;
	public transient String charac1Value;
	public transient String charac2;
	public transient String charac2Value;
	public transient String charac3;
	public transient String charac3Value;

	/**
	 * Unlike the other Boolean flags, this one starts as false, so it stays false when the key is
	 * absent from the JSON.
	 */
	@SerializedName("is_rare")
	public Boolean isRare = false;
	
	public class PetAnimation {
		
		@SerializedName("id")
		public String id;
		
		@SerializedName("timing")
		public float timing; 
		@SerializedName("weight_random")
		public float weightRandom;
		@SerializedName("loop_count_min")
		public float loopMin;
		@SerializedName("loop_count_max")
		public float loopMax;
		
	}

	public class ItemAnimation {
		
		@SerializedName("delay_duration_min")
		public int delayDurationMin;
		@SerializedName("delay_duration_max")
		public int delayDurationMax;
		@SerializedName("pause_duration_min")
		public float pauseDurationMin;
		@SerializedName("pause_duration_max")
		public float pauseDurationMax;
		@SerializedName("loop_count")
		public int loopCount;
		@SerializedName("infinite")
		public Boolean infinite;
		@SerializedName("timing")
		public float timing;
		@SerializedName("nb_images")
		public int nbImages;
		@SerializedName("num_fixed_image")
		public int numFixedImage;

		@SerializedName("offset_x")
		public int offsetX;
		@SerializedName("offset_y")
		public int offsetY;
		
		
	}
}
