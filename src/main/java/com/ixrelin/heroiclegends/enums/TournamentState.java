/*
 * Lists tournament states: running, won, lost and waiting.
 */
package com.ixrelin.heroiclegends.enums;

public enum TournamentState {
	running,
	won,
	lost,
	waiting;
}
