/*
 * Adds one negative result code to Response for a war declaration.
 */
package com.ixrelin.heroiclegends.dto;

public class DeclareWarResponse extends Response{
	public static final int RESPONSE_DECLARE_WAR_ALREADY_ENGAGED = -117;
}
