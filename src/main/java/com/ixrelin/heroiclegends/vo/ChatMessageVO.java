/*
 * Holds one chat message together with the sender's avatar appearance, so a view can draw the text
 * and, when showAvatar is set, the avatar beside it. All fields are public and mutable, and the
 * single constructor fills every one of them.
 */
package com.ixrelin.heroiclegends.vo;

import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;

import java.util.Date;

public class ChatMessageVO
{
	public static enum ChatType { M, G, C }

	public ChatType type;
	public Date date;
	public boolean showAvatar;
	public String from;
	public Characters character;
	public boolean isGirl;
	public int hairType;
	public int hairColor;
	public int skinColor;
	public int eyesType;
	public String topAssetId;
	public int num_id;
	public boolean chrismastHat;
	public boolean chrismastBoot;
	public String helmetId;
	public HumanKind mHumanKind;
	public String text;

	/**
	 * Assigns each argument to the field of the same name without checks. Null strings, a null
	 * date or null enums pass straight through, and the date reference is kept as given rather
	 * than copied.
	 */
	public ChatMessageVO(ChatType type, Date date, boolean showAvatar,
			String from, Characters character, boolean isGirl, int hairType,
			int hairColor, int skinColor, int eyesType, String topAssetId,
			int num_id, boolean chrismastHat, boolean chrismastBoot,
			String helmetId, HumanKind mHumanKind, String text) {
		super();
		this.type = type;
		this.date = date;
		this.showAvatar = showAvatar;
		this.from = from;
		this.character = character;
		this.isGirl = isGirl;
		this.hairType = hairType;
		this.hairColor = hairColor;
		this.skinColor = skinColor;
		this.eyesType = eyesType;
		this.topAssetId = topAssetId;
		this.num_id = num_id;
		this.chrismastHat = chrismastHat;
		this.chrismastBoot = chrismastBoot;
		this.helmetId = helmetId;
		this.mHumanKind = mHumanKind;
		this.text = text;
	}
	
}
