/*
 * Watches which app is in the foreground and starts a lock-screen service when that app is marked
 * as locked. onStartCommand starts a thread that posts a TIME_STATE message to a main-thread
 * Handler every 500 ms. On each message, retrieveNewApp reads the current foreground package and
 * startScreenLockService decides from SharedPreMng settings whether to lock it. The listTime and
 * listOffScreen fields and the password flag in preferences keep that decision from repeating on
 * every tick. onCreate also starts FAServiceScreen and registers the screen, network, time and
 * package receivers. An immediate AlarmManager restart is scheduled when the task is removed or
 * the clock changes.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.broadcast.FAAppInstallReceiver;
import com.bradator.applock.security.fingerprint.broadcast.FAConnectivityReceiver;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAServiceTimeApp extends Service implements Runnable {

    private SharedPreMng sharedPreMng;
    private Thread mThread;
    /**
     * Boxed flag that gates the polling loop in run(): null or false ends it. It is written on the
     * main thread and read on the poller thread.
     */
    private Boolean mAppLock;
    private static final int TIME_STATE = 108;
    /**
     * Packages already locked in the current screen-on period under auto-lock mode 6;
     * ScreenReceiver empties it on screen off.
     */
    public List<String> listOffScreen = new ArrayList<>();
    private FAAppInstallReceiver appInstallReceiver;
    private FAConnectivityReceiver connectivityReceiver;
    private ScreenReceiver mReceiver;
    /**
     * Last System.currentTimeMillis() at which each package passed the lock checks, used by the
     * delays of auto-lock modes 1 to 5. Like listOffScreen, it is only touched on the main thread,
     * where the handler and the receivers run.
     */
    private HashMap<String, Long> listTime = new HashMap<>();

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
        startForeground();
        sharedPreMng = new SharedPreMng(this);
        // Records in preferences that this service runs; onDestroy sets it back to false.
        sharedPreMng.setServiceTime(true);
        startServiceScreen();

        IntentFilter filterScreen = new IntentFilter();
        filterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        filterScreen.addAction(Intent.ACTION_SCREEN_ON);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filterScreen);

        IntentFilter filterNetwork = new IntentFilter();
        filterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filterNetwork.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        connectivityReceiver = new FAConnectivityReceiver();
        registerReceiver(connectivityReceiver, filterNetwork);

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, timeFilter);
        registerNewAppReceiver();

    }

    /**
     * packageName may be null when no foreground event was found. The "android" package and this
     * app are skipped, so the lock screen itself never triggers a lock.
     */
    public void startScreenLockService(String packageName) {

        // The password flag is set true below when a lock screen is started and set false when a
        // non-locked app is in front; while it is true, locked apps are skipped, so the 500 ms
        // poll does not start a lock service on every tick.
        boolean lockSetting = sharedPreMng.getPassWord();
        boolean isLocked = sharedPreMng.getLockPackage(packageName);

        if (!TextUtils.isEmpty(packageName) && !"android".equals(packageName) && !this.getPackageName().equals(packageName)) {

            if (isLocked && !lockSetting && sharedPreMng.isEnableAppLock()) {
                // Mode 6 locks each app once per screen-on period: a package already in
                // listOffScreen returns early, and the list is emptied when the screen turns off.
                if (sharedPreMng.getTimeAutoLock() == 6) {
                    int nIndex = listOffScreen.indexOf(packageName);
                    if (nIndex != -1) {
                        return;
                    }
                    listOffScreen.add(packageName);
                } else if (sharedPreMng.getTimeAutoLock() == 1
                        || sharedPreMng.getTimeAutoLock() == 2
                        || sharedPreMng.getTimeAutoLock() == 3
                        || sharedPreMng.getTimeAutoLock() == 4
                        || sharedPreMng.getTimeAutoLock() == 5
                ) {
                    int nSetting = sharedPreMng.getTimeAutoLock();
                    int nDelay = 0;
                    // Delays in ms per mode: 1 is 5 s, 2 is 15 s, 3 is 30 s, 4 is 5 min (300000),
                    // 5 is 15 min (900000).
                    switch (nSetting) {
                        case 1:
                            nDelay = 5000;
                            break;
                        case 2:
                            nDelay = 15000;
                            break;
                        case 3:
                            nDelay = 30000;
                            break;
                        case 4:
                            nDelay = 5 * 60000;
                            break;
                        case 5:
                            nDelay = 15 * 60000;
                            break;
                    }
                    // Mode 2 example: last seen at 100000 and now 110000 gives nextTime 115000;
                    // 110000 - 115000 < 0, so the time moves to 110000 and no lock is shown. Seen
                    // again at 130000, 130000 - 125000 >= 0 and it locks. Each early return
                    // refreshes the time, so the delay counts from the last poll that saw the app,
                    // and a first sighting with no entry always locks.
                    Long oldTime = listTime.get(packageName);
                    if (oldTime != null) {
                        MyLogs.d("#startScreenLockSerivce - case lock time: oldTime = " + oldTime);
                        long nextTime = oldTime + nDelay;
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - nextTime) < 0) {
                            MyLogs.d("#startScreenLockSerivce - case lock time: continue lock app. Fail");
                            listTime.put(packageName, System.currentTimeMillis());
                            return;
                        } else {
                            MyLogs.d("#startScreenLockSerivce - case lock time: continue lock app. Pass");
                        }
                    } else {
                        MyLogs.d("#startScreenLockSerivce - case lock time: continue lock app");
                    }
                } else {
                    // Any other setting, such as 0, locks the app on every pass that reaches here.
                    MyLogs.d("#startScreenLockSerivce - case auto lock");
                }
                // Stored before the lock starts so the delay of modes 1 to 5 counts from this
                // moment.
                listTime.put(packageName, System.currentTimeMillis());
                Log.e("ServiceTimeApp", "Show Lock screen");
                // The lock-kill setting picks the lock screen: 0 pattern, 1 PIN, 2 DIY; each gets
                // the package under the extra GET_PACKAGEID.
                int lockKill = sharedPreMng.getLockKill();
                if (lockKill == 0) {
                    Intent service = new Intent(this, FAServiceLockPattern.class);
                    service.putExtra("GET_PACKAGEID", packageName);
                    startService(service);
                    MyLogs.d("packget locked : " + packageName);
                } else if (lockKill == 1) {
                    Intent service = new Intent(this, FAServiceLockPin.class);
                    service.putExtra("GET_PACKAGEID", packageName);
                    startService(service);
                } else if (lockKill == 2) {
                    Intent service = new Intent(this, FAServiceLockDIY.class);
                    service.putExtra("GET_PACKAGEID", packageName);
                    startService(service);
                }
                sharedPreMng.setPassWord(true);
            } else if (!isLocked) {
                sharedPreMng.setPassWord(false);
                int lockKill = sharedPreMng.getLockKill();
                if (lockKill == 0) {
                    stopService(new Intent(this, FAServiceLockPattern.class));
                } else if (lockKill == 1) {
                    stopService(new Intent(this, FAServiceLockPin.class));
                } else if (lockKill == 2) {
                    stopService(new Intent(this, FAServiceLockDIY.class));
                }
            }
        }
    }

    public void registerNewAppReceiver() {
        MyLogs.d("#registerNewAppReceiver");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        intentFilter.setPriority(990);
        appInstallReceiver = new FAAppInstallReceiver();

        registerReceiver(appInstallReceiver, intentFilter);

    }


    private void startServiceScreen() {
        Intent intent = new Intent(this, FAServiceScreen.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A background start from API 26 must use startForegroundService; FAServiceScreen then
            // calls startForeground in its onCreate.
            ContextCompat.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    private void startForeground() {
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)) : "";
        Intent notificationIntent = new Intent(getApplicationContext(), FAMainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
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
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    public void ensureServiceStaysRunning() {
        MyLogs.e("#ensureServiceStaysRunning");
        // ELAPSED_REALTIME_WAKEUP takes an absolute time since boot, so 1000 ms is already past
        // and the alarm fires at once, restarting this service. Request code 1001 with the same
        // intent yields the same PendingIntent, so a newer alarm replaces a pending one.
        long triggerAtMillis = 1000 * 1;
        Intent intent = new Intent(getApplicationContext(), FAServiceTimeApp.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerAtMillis,
                pendingIntent
        );
    }

    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#TIME SET");
            // ACTION_TIME_TICK arrives each minute and only logs. A clock or zone change schedules
            // the restart and stops this instance, so the next one starts with an empty listTime
            // instead of timestamps taken on the old clock.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                ensureServiceStaysRunning();
                stopSelf();
            }
        }
    };


    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Emptying the list on screen off lets mode-6 apps lock again after the next
            // screen-on; the null branch covers the public field having been set to null.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (listOffScreen != null) {
                    listOffScreen.clear();
                } else {
                    listOffScreen = new ArrayList<>();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            }

        }
    }


    public String retrieveNewApp() {
        String packageName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            Long millisecondTimeNow = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            // Looks at usage events from the last 60 seconds and keeps the package of the latest
            // MOVE_TO_FOREGROUND. If there is none, for example when usage access is not granted
            // and the query is empty, null is returned, which startScreenLockService skips.
            UsageEvents usageEvents = usageStatsManager.queryEvents(millisecondTimeNow - (1000 * 60), millisecondTimeNow);
            // One Event object is reused; each getNextEvent call overwrites its fields.
            UsageEvents.Event event = new UsageEvents.Event();

            String lastPackageName = null;

            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                int eventType = event.getEventType();
                if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    lastPackageName = event.getPackageName();
                } else if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    if (event.getPackageName().equals(lastPackageName)) {
                    }
                }
            }
            packageName = lastPackageName;
        } else {
            // Before API 22 the top activity of the first running task gives the foreground
            // package.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground task.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
            packageName = foregroundTaskInfo.topActivity.getPackageName();
            Log.e("ServiceTimeApp", "retriveNewApp <21" + packageName);
        }
        return packageName;
    }


    @Override
    public void run() {
        // onStartCommand sets mAppLock to true before starting this thread. Each pass posts one
        // TIME_STATE message to the main-thread handler, so the check and all state changes run on
        // the main thread. An interrupt only cuts a sleep short; the loop ends when mAppLock turns
        // false.
        if (mAppLock != null) {
            while (mAppLock) {
                try {
                    final Message message = new Message();
                    message.what = TIME_STATE;
                    message.setTarget(mHandler);
                    message.sendToTarget();
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogs.d("onStartCommand");
        // Set before start() because run() exits at once when the flag is null or false.
        mAppLock = true;
        mThread = new Thread(this);
        mThread.start();
        return START_STICKY;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_STATE) {
                try {
                    // Any exception from one poll is dropped, so later polls still run.
                    startScreenLockService(retrieveNewApp());
                } catch (Exception ignored) {
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        // Clearing the password flag means the next instance does not begin with locked apps
        // skipped; the four receivers registered in onCreate are unregistered below.
        sharedPreMng.setServiceTime(false);
        mAppLock = false;
        sharedPreMng.setPassWord(false);
        unregisterReceiver(mReceiver);
        MyLogs.e("#unregisterReceiver(appInstallReceiver)");
        unregisterReceiver(appInstallReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(timeReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("FLAGX : ", "1");
        // When the app's task is removed from recents, the immediate alarm restarts this service.
        ensureServiceStaysRunning();
        super.onTaskRemoved(rootIntent);
    }

}
