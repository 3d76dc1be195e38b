/*
 * Lists ten trades, from jeweler through ratcatcher, as job constants.
 */
package com.ixrelin.heroiclegends.enums;

public enum Job {
	jeweler,
	baker,
	alchemist,
	blacksmith,
	tavernkeeper,
	potter,
	tanner,
	woodcutter,
	tailor,
	ratcatcher;
}
