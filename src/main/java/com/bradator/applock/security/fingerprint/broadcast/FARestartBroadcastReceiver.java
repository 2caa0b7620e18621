/*
 * Starts FAServiceTimeApp on any broadcast it receives, without checking the action or any stored
 * setting.
 */
package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

public class FARestartBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        MyLogs.e("#RestartBroadcastReceiver");

        Intent i = new Intent(context, FAServiceTimeApp.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the service is already running, this start goes to its onStartCommand and does not
        // create another instance.
        context.startService(i);
    }
}
