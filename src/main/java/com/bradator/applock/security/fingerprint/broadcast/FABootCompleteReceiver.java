/*
 * After boot, starts FAServiceTimeApp again if the stored service-time setting is on and the
 * service is not already running.
 */
package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

public class FABootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreMng sharedPreMng = new SharedPreMng(context);
        // With the setting off, boot starts nothing.
        if (!sharedPreMng.getServiceTime()) {
            return;
        }

        // Without this check, starting a service that is already running would deliver another
        // onStartCommand to it.
        if (!Utils.isMyServiceRunning(context, FAServiceTimeApp.class)) {
            startTimeService(context);
        }
    }

    private void startTimeService(Context context) {
        Intent i = new Intent(context, FAServiceTimeApp.class);
        // From Android O on, a receiver cannot start a plain background service, so it starts a
        // foreground service instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
}
