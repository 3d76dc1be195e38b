/*
 * Lists guild event kinds; war declarations and war declines each come as a pair, one ending in to
 * and one in from.
 */
package com.ixrelin.heroiclegends.enums;

public enum GuildEventType {
	member_request,
	new_member,
	member_left,
	level_up,
	war_declared_to,
	war_declared_from,
	war_declined_to,
	war_declined_from,
	war_engaged,
	war_won,
	war_lost,
	battle_engaged,
	battle_won,
	battle_lost,
	quest_engaged,
	quest_completed,
	quest_failed,
	promoted_master
}
