package com.ixrelin.heroiclegends.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ixrelin.heroiclegends.GCMIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		
		// Pushes reach GCMIntentService only while pref_app_run is false. A missing preference
		// counts as false.
		if (!prefs.getBoolean("pref_app_run", false)) {
			// read every extra
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					extras.get(key);
				}
			}
			
			// Explicitly specify that GCMIntentService will handle the intent.
			ComponentName comp = new ComponentName(context.getPackageName(),
					GCMIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));

			// Reports success to the broadcast sender.
			setResultCode(Activity.RESULT_OK);
		}
	}
}
