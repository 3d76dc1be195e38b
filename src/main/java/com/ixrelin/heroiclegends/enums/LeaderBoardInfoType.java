/*
 * Lists six leaderboard categories: level, attacks, quests, money, wars and tasks.
 */
package com.ixrelin.heroiclegends.enums;

public enum LeaderBoardInfoType {
	level,
	attacks,
	quests,
	money,
	wars,
	tasks;
}
