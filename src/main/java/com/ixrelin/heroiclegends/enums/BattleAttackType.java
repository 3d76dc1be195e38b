/*
 * Names three battle attack kinds: basic, raid and epic.
 */
package com.ixrelin.heroiclegends.enums;

public enum BattleAttackType {
	basic,
	raid,
	epic;
}
