/*
 * Offers two guild event filters, one for wars and one for members.
 */
package com.ixrelin.heroiclegends.enums;

public enum GuildEventFilter {
	wars,
	members;
}
