/*
 * Stand-in for the Beem XMPP client's service.
 */
package com.beem.project.beem;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BeemService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
