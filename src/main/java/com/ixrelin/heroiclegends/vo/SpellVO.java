/*
 * Holds one spell offer. Its two constructors fill different cost and status fields, so which
 * fields are meaningful depends on the constructor used.
 */
package com.ixrelin.heroiclegends.vo;

public class SpellVO
{
	public int drawableSpellId;
	public int drawableTitleId;
	public String description;
	public int costMana;
	public int costElixir;
	public boolean isGuildItem;
	public boolean alreadyGetIt;
	public String spellId;
	
	/**
	 * Stores drawableId into drawableSpellId and leaves costElixir at 0 and alreadyGetIt false.
	 * The second constructor instead leaves costMana at 0 and isGuildItem false.
	 */
	public SpellVO(int drawableId, int drawableTitleId, String description,
			int costMana, boolean isGuildItem, String spellId) {
		super();
		this.drawableSpellId = drawableId;
		this.drawableTitleId = drawableTitleId;
		this.description = description;
		this.costMana = costMana;
		this.isGuildItem = isGuildItem;
		this.spellId = spellId;
	}
	
	public SpellVO(boolean alreadyGetIt, int drawableSpellId,
			int drawableTitleId, String description, int costElixir,
			String spellId) {
		super();
		this.drawableSpellId = drawableSpellId;
		this.drawableTitleId = drawableTitleId;
		this.description = description;
		this.costElixir = costElixir;
		this.alreadyGetIt = alreadyGetIt;
		this.spellId = spellId;
	}
}
