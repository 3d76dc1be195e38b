/*
 * Lists war states in ordinal order: coming, running, finished.
 */
package com.ixrelin.heroiclegends.enums;

public enum WarState {
	coming,
	running,
	finished;
}
