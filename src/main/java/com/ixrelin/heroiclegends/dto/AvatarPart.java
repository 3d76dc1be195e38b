package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Dto for describing an other player or an 
 * enemy involved in a battle, ie. the contenders. 
 */
public class AvatarPart 
{  
	@SerializedName("pseudo")
	public String pseudo;
	
	@SerializedName("level")
	public int level;
	
	/**
	 * Filled from the JSON key num. Renaming the Java field keeps this mapping because of the
	 * annotation.
	 */
	@SerializedName("num")
	public int enemyId;
	
	@SerializedName("class")
	public Characters character;
	
	
	/**
	 * The Boolean wrappers stay null when their key is absent, while the int fields default to 0.
	 * Check for null before unboxing.
	 */
	@SerializedName("show_xmas_items")
	public Boolean show_xmas_items ;
	
	@SerializedName("xmas_hat")
	public Boolean xmas_hat;
	
	@SerializedName("rare_items")
	public List<RareItem> rareItems;
	
	@SerializedName("is_girl")
	public Boolean isGirl;
	
	//The hair_color ref. to the color of the hair
	@SerializedName("hair_color")
	public int hairColor;
	
	//The skin ref. to the color of the skin
	@SerializedName("skin")
	public int skin;

	//The eye ref. to the color of the eyes
	@SerializedName("eyes")
	public int eyes;
	
	//The hair ref. to a style of the hair
	@SerializedName("hair")
	public int hair;
	
	@SerializedName("human_kind")
	public HumanKind humanKind;
	
	
	@SerializedName("helmet_asset_id")
	public String helmet_asset_id;

	@SerializedName("top_asset_id")
	public String top_asset_id;
	
	@SerializedName("weapon1_asset_id")
	public String weapon1_asset_id;
	
	@SerializedName("weapon2_asset_id")
	public String weapon2_asset_id;
	
	/**
	 * Gson can build instances through this no-argument constructor.
	 */
	public AvatarPart()
	{
		
	}
}
