/*
 * Runs as a foreground service with a silent notification and, once started, registers an
 * FABootCompleteReceiver for screen-on, screen-off and user-present broadcasts. From API 26 on,
 * onCreate promotes the service to the foreground with the same notification id and channel id
 * that FAServiceTimeApp and FAServiceUsageAccessPermission use; below that, it starts no
 * foreground notification. The receiver lives as long as the service instance: onStartCommand
 * registers it and onDestroy unregisters it.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.broadcast.FABootCompleteReceiver;

public class FAServiceScreen extends Service {
    /**
     * Null until the first start command; it is set when registered and cleared when unregistered,
     * so registerReceiver and unregisterReceiver stay paired.
     */
    FABootCompleteReceiver mReceiver;
    private static final int ID_CHANNEL = 1309;
    private static final String CHANNEL_NAME = "LOCK APP CHANNEL";
    private static final String CHANNEL_ID = "1309";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FAServiceTimeApp starts this service with startForegroundService only from API 26 on,
        // and it must then call startForeground, so the version check here matches that one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        }
    }

    private void startForeground() {
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)) : "";
        Intent notificationIntent = new Intent(getApplicationContext(), FAMainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // Tapping the notification brings FAMainActivity to the front in a new task, or reuses it
        // if it is already on top; FLAG_IMMUTABLE is required for PendingIntents from API 31.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startForeground(ID_CHANNEL, new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.iconapps_80)
                .setContentText(getString(R.string.service_content_notifi))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(PendingIntent.getActivity(this, ID_CHANNEL,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setCategory(Notification.CATEGORY_SERVICE)
                .build());
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        // The channel is built with high importance and then lowered to none before it is
        // registered, so the notification that keeps the service in the foreground is not shown to
        // the user.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Screen-on and screen-off broadcasts reach only receivers registered at runtime, so this
        // filter is built here and not in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered once per service instance, however often it is started.
        if (mReceiver == null) {
            mReceiver = new FABootCompleteReceiver();
            registerReceiver(mReceiver, filter);
        }
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


}
