/*
 * Shows the fingerprint prompt for the app lock and reports the outcome to the rest of the app
 * through local broadcasts. Authentication starts in onCreate only when the saved setting allows
 * fingerprints, the device runs API 23 or higher and the sensor reports support. Success sends
 * FINGER_SUCCESS_ACTION and closes the task's activities, while failure sends FINGER_FAIL_ACTION
 * and keeps the prompt open. The screen also closes itself when a "KILL_ACTIVITY_LOCK_KEY"
 * broadcast arrives, or on resume when none of the six lock services is running.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceLockDIY;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPin;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

public class FAFingerActivity extends AppCompatActivity implements FAIFingerAuthorListener {
    /**
     * Created only when fingerprint use is allowed, so it may stay null; onDestroy checks for that
     * before releasing it.
     */
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;

    public static final String FINGER_SUCCESS_ACTION = "FINGER_SUCCESS_ACTION";
    public static final String FINGER_FAIL_ACTION = "FINGER_FAIL_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLogs.e("FingerActivity - onCreate");

        Utils.hideKeyboard(this);

        // Tells other listeners of the "KILL_ACTIVITY" local broadcast to close before this prompt
        // takes over.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY"));

        SharedPreMng sharedPreMng = new SharedPreMng(this);

        MyLogs.e("FingerActivity - sharedPreMng.isAllowUseFingerprint() = " + sharedPreMng.isAllowUseFingerprint());

        if (sharedPreMng.isAllowUseFingerprint()) {
            mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
            // Authentication is attempted only on API 23 and higher and only when the sensor
            // reports fingerprint support; otherwise the screen stays open without a prompt.
            if (Build.VERSION.SDK_INT >= 23) {
                if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    mFAFingerPrintAuthentication.authenticate();
                }
            }
        }

        // Registered for the whole lifetime of the activity and unregistered in onDestroy, so the
        // lock screen can close this prompt.
        LocalBroadcastManager.getInstance(this).registerReceiver(killLockActivity,
                new IntentFilter("KILL_ACTIVITY_LOCK_KEY"));
    }

    /**
     * Empty on purpose: back must not dismiss the lock prompt.
     */
    @Override
    public void onBackPressed() {
    }

    private void successFinger() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FINGER_SUCCESS_ACTION));
        finishActivity();
    }

    public void finishActivity() {
        // On API 23 and higher, finishAffinity closes every activity below this one in the task
        // with the same affinity; on older versions only this activity closes.
        if (Build.VERSION.SDK_INT >= 23) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With none of the six lock services running there is nothing to unlock, so the prompt
        // closes.
        if (!Utils.isMyServiceRunning(this, FAServiceLockPin.class)
                && !Utils.isMyServiceRunning(this, FAServiceLockPattern.class)
                && !Utils.isMyServiceRunning(this, FAServiceLockDIY.class)
                && !Utils.isMyServiceRunning(this, FAServiceIncomingCallLockPin.class)
                && !Utils.isMyServiceRunning(this, FAServiceIncomingCallLockPattern.class)
                && !Utils.isMyServiceRunning(this, FAServiceIncomingCallLockDiy.class)) {
            finishActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mFAFingerPrintAuthentication != null) {
                mFAFingerPrintAuthentication.release();
                mFAFingerPrintAuthentication = null;
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killLockActivity);
        super.onDestroy();
    }

    /**
     * A failure only broadcasts; the prompt stays open so the user can try again.
     */
    @Override
    public void onAuthenticationFailed(int errorCode) {
        MyLogs.e("FingerActivity - onAuthenticationFailed ");

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FINGER_FAIL_ACTION));
    }

    @Override
    public void onAuthenticationSucceeded() {
        MyLogs.e("FingerActivity - onAuthenticationSucceeded ");

        successFinger();
    }

    private BroadcastReceiver killLockActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishActivity();
        }
    };
}
