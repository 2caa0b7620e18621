package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.Utils;

/**
 * Registered by FAServiceTimeApp for connectivity and Wi-Fi state changes; logs whether the
 * device is online.
 */
public class FAConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogs.d("FAConnectivityReceiver - " + intent.getAction() + " online: " + Utils.checkInternetNetwork(context));
    }
}
