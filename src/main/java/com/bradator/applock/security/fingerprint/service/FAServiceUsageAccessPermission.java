/*
 * Runs as a foreground service that shows a full-screen overlay view inflated from
 * usage_access_layout_fa and stops itself when the view is tapped. onCreate posts the silent
 * foreground notification, then initService adds the view through WindowManager with layout
 * parameters chosen by API level. If adding the view fails from API 23 on, the service stops
 * itself. onDestroy removes the view if one is held.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bradator.applock.security.fingerprint.R;

public class FAServiceUsageAccessPermission extends Service {

    /**
     * The overlay view; onDestroy sets it to null after trying to remove it.
     */
    private View mView;
    private WindowManager mWindow;
    private static final int ID_CHANNEL = 1309;
    private static final String CHANNEL_NAME = "LOCK APP CHANNEL";
    private static final String CHANNEL_ID = "1309";

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground();
        initService();
    }

    private void startForeground() {
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)) : "";
        // Unlike the other two services, this notification has no content intent, so tapping it
        // opens nothing.
        startForeground(ID_CHANNEL, new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.iconapps_80)
                .setContentText(getString(R.string.service_content_notifi))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build());
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.usage_access_layout_fa, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
                // The type and flags passed here are overwritten below: flags become
                // FLAG_NOT_FOCUSABLE alone, and the type becomes TYPE_APPLICATION_OVERLAY from API
                // 26 or TYPE_PHONE before it.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.CENTER;
                // Not focusable means key events go to the window behind, while touches still
                // reach the view, which the click listener below needs.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.TRANSLUCENT;
                params.windowAnimations = android.R.style.Animation_Dialog;
                // addView throws when the app may not draw over other apps; the catch then stops
                // the service, and onDestroy tolerates the unattached view.
                mWindow.addView(mView, params);
            }catch (Exception e){ e.printStackTrace(); stopSelf(); }
        } else {
            mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // Offsets of half the display, for example 540 and 960 on a 1080 x 1920 screen, shift
            // the window from its top-centre gravity.
            params.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
            params.y = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
            mWindow.addView(mView, params);
        }
        // A tap anywhere on the overlay stops the service, and onDestroy then removes the view.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system recreates the service, onCreate runs again and the overlay is shown once
        // more.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mView is cleared so a second onDestroy does not remove the view twice. A view whose
        // addView failed was never attached.
        if (mView != null) {
            try {
                mWindow.removeView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mView = null;
        }
    }
}
