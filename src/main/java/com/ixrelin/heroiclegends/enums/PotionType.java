/*
 * Lists potion types: refills, seasonal potions, boosts and invisibility.
 */
package com.ixrelin.heroiclegends.enums;

public enum PotionType {
	life_refill,
	armor_refill,
	xmas,
	easter,
	halloween,
	strength_boost,
	agility_boost,
	xp_boost,
	invisibility,
	craft_boost,
	battle_boost;
	
}
