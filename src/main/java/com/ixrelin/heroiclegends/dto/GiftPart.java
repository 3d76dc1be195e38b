/*
 * Gson target describing one gift entry: its id, a CostType with the cost amount, display texts
 * and asset id, and a daily limit beside how many were gifted today.
 */
package com.ixrelin.heroiclegends.dto;

import com.ixrelin.heroiclegends.enums.CostType;
import com.google.gson.annotations.SerializedName;

public class GiftPart {

	@SerializedName(value = "id")
	public int id;
	
	/**
	 * A type string matching no CostType constant decodes to null.
	 */
	@SerializedName(value = "type")
	public CostType type;
	
	@SerializedName(value = "cost")
	public int cost;
	
	@SerializedName(value = "title")
	public String title;

	@SerializedName(value = "icon")
	public String icon;

	@SerializedName(value = "asset_id")
	public String asset_id;
	
	@SerializedName(value = "stitle")
	public String stitle;

	@SerializedName(value = "iap")
	public String iap;

	@SerializedName(value = "daily_limit")
	public int daily_limit;

	@SerializedName(value = "gifted_today")
	public int gifted_today;

}
