/*
 * Gson target holding the spell_news array as a list of EnemyPart entries.
 */
package com.ixrelin.heroiclegends.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSpellNewsResponse extends Response {
	
	@SerializedName(value = "spell_news")
	public List<EnemyPart> spellNews;

	public GetSpellNewsResponse() {}
	
}
