/*
 * Login reply, with named values for the inherited code field and a nested server string.
 */
package com.ixrelin.heroiclegends.dto;

public class LoginResponse extends Response {
    public static int RESPONSE_LOGIN_CHALLENGE_MISSING = 100;
    public static int RESPONSE_LOGIN_USER_NOT_FOUND = 101;
    public static int RESPONSE_LOGIN_BAD_CREDENTIALS = -996; //Login ou pwd n'est pas correct

    public Info info_login;

    public class Info {
        public String server;
    }
}
