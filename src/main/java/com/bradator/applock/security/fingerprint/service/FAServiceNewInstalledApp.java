/*
 * Runs as a foreground service with a minimal notification and shows a full-screen overlay asking
 * whether to lock one app. onCreate goes foreground, loads preferences and adds the overlay.
 * onStartCommand reads the package id from GET_PACKAGEID and shows that app's icon and label. The
 * yes button saves the package as locked and stops the service, cancel just stops it, and
 * onDestroy removes the overlay.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

public class FAServiceNewInstalledApp extends Service {

    /**
     * Stays empty until onStartCommand sets it, and the yes button ignores an empty or null id.
     */
    public String packageId = "";

    private View mView;
    private WindowManager mWindow;
    private ImageView btn_cancel;
    private ImageView iv_lock;
    private TextView tv_lock;
    private TextView btn_yes;

    public SharedPreMng mSharedMng;
    /**
     * CHANNEL_ID names the notification channel, while ID_CHANNEL is the notification id passed to
     * startForeground.
     */
    private static final String CHANNEL_ID = "1309";
    private static final String CHANNEL_NAME = "LOCK APP CHANNEL";
    private static final int ID_CHANNEL = 1309;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground before any other setup, so the notification is posted even if the
        // overlay fails.
        startForeground();
        mSharedMng = new SharedPreMng(this);
        initService();
    }

    /**
     * On Android O and later a channel is created and its id passed to the builder; earlier
     * versions have no channels and do not use the id.
     */
    private void startForeground() {
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channelId = createNotificationChannel(notificationManager);
        } else {
            channelId = "";
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.iconapps_80)
                .setContentText(getString(R.string.service_content_notifi))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(ID_CHANNEL, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        // The channel is built at IMPORTANCE_HIGH but lowered to IMPORTANCE_NONE before it is
        // registered, so it is registered at NONE.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    /**
     * Uses the same full-screen, non-focusable overlay settings as the lock-pattern service.
     */
    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.new_app_installed_dialog_fa, null);

        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        // An exception from addView is not caught here and leaves onCreate.
        mWindow.addView(mView, layoutParams);

        initViewService();
    }

    private void initViewService() {
        btn_cancel = mView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });

        iv_lock = mView.findViewById(R.id.iv_lock);
        tv_lock = mView.findViewById(R.id.tv_lock);

        btn_yes = mView.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Updates both the per-package lock flag and the lock list; with no package id the
                // dialog stays open.
                if (!TextUtils.isEmpty(packageId)) {
                    mSharedMng.setLockPackage(packageId, true);
                    mSharedMng.addLockPackageList(packageId);

                    stopSelf();
                }
            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any failure here, including a null intent after a sticky restart, shows the error
            // toast and leaves the icon and label at their layout defaults.
            packageId = intent.getStringExtra("GET_PACKAGEID");

            final ApplicationInfo ai = getPackageManager().getApplicationInfo(packageId, 0);
            final PackageManager manager = getPackageManager();
            iv_lock.setImageDrawable(manager.getApplicationIcon(ai));
            tv_lock.setText(manager.getApplicationLabel(ai).toString());

        } catch (Exception e) {
            Toast.makeText(this, "error in getting icon", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            // Runs only when the view was created; removeView is not guarded here.
            mWindow.removeView(mView);
            mView = null;
        }
    }
}
