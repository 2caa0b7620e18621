/*
 * Puts a lock over the phone app while a call rings, if incoming-call locking is turned on. The
 * stored lock type picks the service: 0 for pattern, 1 for PIN and 2 for Diy, and any other value
 * does nothing. While the phone rings, that service starts with the "PHONE CALL" flag and the
 * default dialer's package. When the call is answered or ends, a local "KILL_ACTIVITY_LOCK_KEY"
 * broadcast closes the lock screen and the service for the current lock type is stopped.
 */
package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

public class FAPhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreMng sharedPreMng = new SharedPreMng(context);
        if (!sharedPreMng.isIncomingCallLocked()) return;

        // The lock type is read again on every broadcast, so the stop goes to the service for
        // whatever type is stored when the call is answered or ends.
        int lockkey = sharedPreMng.getLockKill();

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            MyLogs.e("#PhoneStateReceiver: Ringing State");

            // While ringing, start the lock service matching the chosen lock type
            if (lockkey == 0) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockPattern.class);
                // The "PHONE CALL" extra marks the start as coming from a call. The dialer's package
                // gives the overlay its icon and the fingerprint screen its PACKAGE_ID_OTHER_APP.
                intentService.putExtra("PHONE CALL", true);
                intentService.putExtra("GET_PACKAGEID", getDefaultCall(context));
                context.startService(intentService);
                // The log line calls getDefaultCall again, which makes a second query to
                // TelecomManager.
                MyLogs.e("packget locked : " + getDefaultCall(context));
            } else if (lockkey == 1) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockPin.class);
                intentService.putExtra("PHONE CALL", true);
                intentService.putExtra("GET_PACKAGEID", getDefaultCall(context));
                context.startService(intentService);
                MyLogs.e("packget locked : " + getDefaultCall(context));
            } else if (lockkey == 2) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockDiy.class);
                intentService.putExtra("PHONE CALL", true);
                intentService.putExtra("GET_PACKAGEID", getDefaultCall(context));
                context.startService(intentService);
                MyLogs.e("packget locked : " + getDefaultCall(context));
            }
        }

        // OFFHOOK also arrives for outgoing calls, so a stop can come with no earlier start, and
        // stopService then has nothing to stop.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {

            MyLogs.e("#PhoneStateReceiver: " + state);

            // Call answered or ended: close the lock screen and stop the lock service
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));

            if (lockkey == 0) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockPattern.class);
                context.stopService(intentService);
            } else if (lockkey == 1) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockPin.class);
                context.stopService(intentService);
            } else if (lockkey == 2) {
                Intent intentService = new Intent(context, FAServiceIncomingCallLockDiy.class);
                context.stopService(intentService);
            }


        }
    }

    /**
     * On M and later this returns the default dialer's package from TelecomManager, which only
     * offers that method from M on. On older versions it returns the text "PHONE CALL".
     */
    private String getDefaultCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecommanager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecommanager.getDefaultDialerPackage();
        }
        return "PHONE CALL";

    }
}
