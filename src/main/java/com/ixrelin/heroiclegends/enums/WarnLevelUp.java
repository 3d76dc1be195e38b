/*
 * Lists level-up warnings: skill, gear slots and plus1 stat increments.
 */
package com.ixrelin.heroiclegends.enums;

public enum WarnLevelUp {
	skill,
	pants,
	shoes,
	top,
	weapon,
	shield,
	plus1_agility,
	plus1_armor,
	plus1_chip,
	plus1_elixir,
	plus1_job,
	plus1_life,
	plus1_strength,
	plus1_task,
	plus1_xp;
}
