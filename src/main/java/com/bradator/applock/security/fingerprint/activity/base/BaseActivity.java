/*
 * Lets any subclass screen be closed from elsewhere in the app. Each instance registers a local
 * receiver for the KILL_ACTIVITY action in onCreate and removes it in onDestroy. When that action
 * arrives, it calls finishActivity.
 */
package com.bradator.applock.security.fingerprint.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradator.applock.security.fingerprint.utils.MyLogs;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A sender puts this action in a local broadcast Intent to close every live subclass instance
     * that has registered for it.
     */
    public static final String KILL_ACTIVITY = "KILL_ACTIVITY";

    private final BroadcastReceiver killActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#BaseActivity - killActivity");
            finishActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogs.e("#BaseActivity - onCreate");
        //регистрируем приём команды на закрытие экрана
        LocalBroadcastManager.getInstance(this).registerReceiver(killActivity, new IntentFilter(KILL_ACTIVITY));
    }

    @Override
    protected void onDestroy() {
        MyLogs.e("#BaseActivity - onDestroy");
        //отменяем регистрацию broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killActivity);
        super.onDestroy();
    }

    public void finishActivity() {
        // On M and later the whole task is finished and removed from recents. Below that, only
        // this activity is finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
