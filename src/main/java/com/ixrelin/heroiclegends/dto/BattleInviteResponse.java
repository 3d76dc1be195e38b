/*
 * Adds nothing to Response; it gives the invite reply its own type for Gson.
 */
package com.ixrelin.heroiclegends.dto;

public class BattleInviteResponse extends Response
{
}
