/*
 * Starts FAServiceTimeApp with a plain startService call each time the charger is connected or
 * disconnected.
 */
package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

public class FAPlugInControlReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogs.e("#PlugInControlReceiver");

        String action = intent.getAction();
        if(context != null && action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            Intent i = new Intent(context, FAServiceTimeApp.class);
            // If the service is already running, this start goes to its onStartCommand instead of
            // creating a second instance.
            context.startService(i);
        }
    }
}
