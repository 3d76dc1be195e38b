/*
 * Lists character races, with unknown placed first ahead of human, skeleton and troll.
 */
package com.ixrelin.heroiclegends.enums;

public enum Characters {
	unknown,
	human,
	skeleton,
	troll;
}
