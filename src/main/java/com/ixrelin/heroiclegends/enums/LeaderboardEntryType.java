/*
 * Lists leaderboard entry kinds, with none placed first at ordinal zero.
 */
package com.ixrelin.heroiclegends.enums;

public enum LeaderboardEntryType {
	none,
	money,
	sword,
	task;
}
