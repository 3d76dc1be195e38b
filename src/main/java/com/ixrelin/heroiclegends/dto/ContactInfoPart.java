/*
 * One contact entry read from JSON, holding avatar appearance fields, block and send permissions,
 * an unread count and the last message.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.google.gson.annotations.SerializedName;

public class ContactInfoPart {
	@SerializedName("count")
	public int count;
	@SerializedName("pseudo")
	public String pseudo;
	/**
	 * The permission flags are boxed Boolean values, so they are null when absent and must be
	 * null-checked before unboxing.
	 */
	@SerializedName("is_blocked")
	public Boolean isBlocked;
	/**
	 * The JSON key user_id is exposed in Java as id.
	 */
	@SerializedName("user_id")
	public int id;
	@SerializedName("eyes")
	public int eyes;
	@SerializedName("skin")
	public int skin;
	@SerializedName("hair")
	public int hair;
	@SerializedName("is_girl")
	public Boolean is_girl;
	@SerializedName("hair_color")
	public int hair_color;
	@SerializedName("top")
	public String top;
	/**
	 * The JSON key "class" is a Java keyword, so it is mapped to character; Gson turns an unknown
	 * enum name into null.
	 */
	@SerializedName("class")
	public Characters character;
	@SerializedName("human_kind")
	public HumanKind humanKind;
	@SerializedName("unread")
	public int unread;
	@SerializedName("last_msg")
	public Base64Text lastMsg;
	@SerializedName("can_send")
	public Boolean canSend;
	@SerializedName("can_block")
	public Boolean canBlock;
	@SerializedName("can_delete")
	public Boolean canDelete;
	@SerializedName("has_xmas_hat")
	public Boolean has_xmas_hat;
	@SerializedName("has_xmas_boots")
	public Boolean has_xmas_boots;
	@SerializedName("show_xmas_items")
	public Boolean show_xmas_items;
}
