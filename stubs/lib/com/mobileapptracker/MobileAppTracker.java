/*
 * Stand-in for the MobileAppTracker install tracking library: no tracking service is rebuilt.
 * It hands out a stable tracking id, kept in the app's preferences, and sends nothing.
 */
package com.mobileapptracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MobileAppTracker {

    private final String matId;

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        SharedPreferences prefs = context.getSharedPreferences("mat", Context.MODE_PRIVATE);
        String id = prefs.getString("mat_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("mat_id", id).commit();
        }
        matId = id;
    }

    public String getMatId() {
        return matId;
    }

    public void trackInstall() {
    }

    public void trackUpdate() {
    }
}
