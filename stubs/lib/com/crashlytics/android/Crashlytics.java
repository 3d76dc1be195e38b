/*
 * Stand-in for the Crashlytics crash reporting library: no crash reporting service is rebuilt, so
 * nothing is reported.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
