/*
 * Holds permission name strings as constants so code can refer to them without repeating the
 * literals.
 */
package com.ixrelin.heroiclegends;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.ixrelin.heroiclegends.permission.C2D_MESSAGE";
        public static final String BEEM_SERVICE = "com.beem.project.beem.BEEM_SERVICE";
    }
}
