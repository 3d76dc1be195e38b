/*
 * Stand-in for the Crashlytics crash reporting library: no crash reporting service is rebuilt.
 * It keeps what the app tells it, and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    private static String userName;
    private static String userIdentifier;

    public static void start(Context context) {
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
