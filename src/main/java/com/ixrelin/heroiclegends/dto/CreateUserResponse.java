/*
 * Result codes for a failed user creation; the class declares no fields beyond those of Response.
 */
package com.ixrelin.heroiclegends.dto;

public class CreateUserResponse extends Response {
    public static final int RESPONSE_CREATE_USER_BAD_PSEUDO = -110;
    public static final int RESPONSE_CREATE_USER_PSEUDO_EXIST = -109;
}
