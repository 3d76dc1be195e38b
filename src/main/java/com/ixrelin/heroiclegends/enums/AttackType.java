/*
 * Lists attack kinds, with unknown placed first at ordinal zero.
 */
package com.ixrelin.heroiclegends.enums;

public enum AttackType {
	unknown,
	aggress,
	gash,
	assail;
}
