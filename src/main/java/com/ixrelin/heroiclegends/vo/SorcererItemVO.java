/*
 * Carries one shop offer priced in elixirs and a dollar amount, with an image resource id, text
 * and an optional market type, animal id or book flags. Each of the five constructors fills only
 * its own subset of fields. The rest keep Java defaults or the initial values declared below.
 */
package com.ixrelin.heroiclegends.vo;

import android.graphics.drawable.Drawable;

import com.ixrelin.heroiclegends.enums.MarketItemType;

public class SorcererItemVO
{
	public int drawableId;
	public String title;
	public String description;
	public int costElixirs;
	public MarketItemType marketItemType;
	public String animalId;
	public boolean armorBook;
	public boolean lifeBook;
	/**
	 * These are transient, so serializers that honor the keyword skip them, and no constructor
	 * sets them.
	 */
	public transient Drawable drawable;
	public transient String costElixirText;
	public String skuDetail;
	/**
	 * Initial values apply whenever a constructor leaves them out. numDayActive stays -1 unless
	 * the animal constructor sets it, and promoCode stays '0' unless the promo constructor sets
	 * it.
	 */
	public float costDollar = 0;
	public int numDayActive = -1;
	public char promoCode = '0';
	
	/**
	 * Leaves marketItemType null, as does the next constructor, which differs only by also setting
	 * promoCode.
	 */
	public SorcererItemVO(int drawableId, String title, String description,
			int costElixirs, float costDollar, String skuDetail) {
		super();
		this.drawableId = drawableId;
		this.title = title;
		this.description = description;
		this.costElixirs = costElixirs;
		this.costDollar = costDollar;
		this.skuDetail = skuDetail;
	}
	
	
	public SorcererItemVO(int drawableId, String title, String description,
			int costElixirs, float costDollar, String skuDetail,
			char promoCode) {
		super();
		this.drawableId = drawableId;
		this.title = title;
		this.description = description;
		this.costElixirs = costElixirs;
		this.costDollar = costDollar;
		this.skuDetail = skuDetail;
		this.promoCode = promoCode;
	}
	
	public SorcererItemVO(MarketItemType marketItemType, int drawableId, String title,
			String description, int costElixirs, float costDollar) {
		super();
		this.marketItemType = marketItemType;
		this.drawableId = drawableId;
		this.title = title;
		this.description = description;
		this.costElixirs = costElixirs;
		this.costDollar = costDollar;
	} 
	
	public SorcererItemVO(MarketItemType marketItemType, int drawableId, String title,
			String description, int costElixirs, float costDollar, int numDayActive, String animalId) {
		super();
		this.marketItemType = marketItemType;
		this.drawableId = drawableId;
		this.title = title;
		this.description = description;
		this.costElixirs = costElixirs;
		this.costDollar = costDollar;
		this.numDayActive = numDayActive;
		this.animalId = animalId;
	} 
	
	/**
	 * Same as the three-field market constructor plus the two book flags, which otherwise default
	 * to false.
	 */
	public SorcererItemVO(MarketItemType marketItemType, int drawableId, String title,
			String description, int costElixirs, float costDollar, boolean armorBook, boolean lifeBook) {
		super();
		this.marketItemType = marketItemType;
		this.drawableId = drawableId;
		this.title = title;
		this.description = description;
		this.costElixirs = costElixirs;
		this.costDollar = costDollar;
		this.armorBook = armorBook;
		this.lifeBook = lifeBook;
	} 
}
