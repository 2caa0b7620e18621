/*
 * Tests the app's broadcast receivers and the services they start. Phone-state changes start and
 * stop an incoming-call lock overlay; package add and remove broadcasts offer or drop locking for
 * an app; boot, screen, power and restart broadcasts start the FAServiceTimeApp watcher. Each case
 * sends a broadcast, idles the main looper and reads the next started service from the shadow
 * application, so order matters: every read consumes one started intent. Preferences set through
 * LockTestBase decide whether a receiver acts at all, and several tests first show the off case
 * returning null before turning the preference on.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.broadcast.FARestartBroadcastReceiver;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceNewInstalledApp;
import com.bradator.applock.security.fingerprint.service.FAServiceScreen;
import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;
import com.bradator.applock.security.fingerprint.service.FAServiceUsageAccessPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Incoming calls, new and removed apps, keeping the watcher alive and the usage-access guide. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends LockTestBase {

    /**
     * Returns the class name of the next started service, or null when the broadcast started none;
     * that intent is consumed.
     */
    private String broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void ringingCoversCallWithDiyLockUntilCallEnds() {
        storeLock(2, "1234");
        // Incoming-call locking is still off, so RINGING starts nothing.
        assertNull(broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING)));
        prefs.setIncomingCallLocked(true);
        // The call overlay shows the default dialer's icon as its title, so the dialer package and
        // its icon are set up first.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.dialer");
        Drawable dialerIcon = new ColorDrawable();
        shadowOf(app.getPackageManager()).setApplicationIcon("com.dialer", dialerIcon);

        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals(FAServiceIncomingCallLockDiy.class.getName(), lock.getComponent().getClassName());
        // The receiver marks the intent with PHONE CALL set to true.
        assertTrue(lock.getBooleanExtra("PHONE CALL", false));
        ServiceController<FAServiceIncomingCallLockDiy> overlay =
                Robolectric.buildService(FAServiceIncomingCallLockDiy.class, lock).create().startCommand(0, 1);
        View view = overlays().get(0);
        assertSame(dialerIcon, ((ImageView) view.findViewById(R.id.img_title)).getDrawable());
        for (int n = 0; n < 10; n++) {
            // Glide keeps its request under this tag; the request's model field holds the path
            // loaded on the key, which must be picture n.
            Object picture = view.findViewById(KEYS[n]).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            assertEquals(diyPictures.get(n), ReflectionHelpers.getField(picture, "model"));
        }
        type(view, "1234");
        assertTrue(prefs.getPassWord());
        // The right PIN makes the overlay stop itself.
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());

        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // IDLE stops the call lock service, which shows up as the next stopped service.
        assertEquals(FAServiceIncomingCallLockDiy.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Each call lock keeps one overlay when RINGING comes twice, and a sticky restart (null intent) shows none. */
    @Test
    public void callLocksShowOneOverlayForRepeatedRingingAndNoneOnStickyRestart() {
        // The lock kind changes on each turn of the loop, and the same index picks the matching
        // overlay class: 0 pattern, 1 PIN, 2 DIY.
        prefs.setIncomingCallLocked(true);
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.dialer");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.dialer", new ColorDrawable());
        Class<? extends Service>[] kinds = new Class[]{FAServiceIncomingCallLockPattern.class, FAServiceIncomingCallLockPin.class, FAServiceIncomingCallLockDiy.class};
        for (int kind = 0; kind < kinds.length; kind++) {
            storeLock(kind, kind == 0 ? "[1, 5, 9]" : "1234");
            app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
            // Two RINGING broadcasts give two start intents for the same service.
            app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
            idle();
            Intent first = shadowOf(app).getNextStartedService();
            Intent second = shadowOf(app).getNextStartedService();
            assertEquals(kinds[kind].getName(), second.getComponent().getClassName());
            ServiceController<? extends Service> overlay = Robolectric.buildService(kinds[kind], first)
                    .create().startCommand(0, 1).withIntent(second).startCommand(0, 2);
            assertEquals(kinds[kind].getSimpleName(), 1, overlays().size());
            // Destroy removes the one overlay, leaving the window list empty for the next kind.
            overlay.destroy();
            assertTrue(overlays().isEmpty());

            // Called directly with a null intent, as a sticky restart delivers it; no view may
            // appear.
            Robolectric.buildService(kinds[kind]).create().get().onStartCommand(null, 0, 1);
            assertTrue(overlays().isEmpty());
        }
    }

    @Test
    public void newAppIsOfferedForLockingAndRemovedAppIsUnlocked() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.x";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.x";
        info.applicationInfo.nonLocalizedLabel = "X app";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Creating the watcher starts other services; clearing them leaves the queue to whatever
        // the package broadcast starts.
        Robolectric.buildService(FAServiceTimeApp.class).create();
        shadowOf(app).clearStartedServices();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
        // Asking about new apps is still off, so ACTION_PACKAGE_ADDED starts nothing.
        assertNull(broadcast(added));

        prefs.setAskLockingNewApp(true);
        app.sendBroadcast(added);
        idle();
        Intent ask = shadowOf(app).getNextStartedService();
        assertEquals(FAServiceNewInstalledApp.class.getName(), ask.getComponent().getClassName());
        // The package named in the data URI package:com.x reaches the dialog as GET_PACKAGEID.
        assertEquals("com.x", ask.getStringExtra("GET_PACKAGEID"));
        ServiceController<FAServiceNewInstalledApp> dialog =
                Robolectric.buildService(FAServiceNewInstalledApp.class, ask).create().startCommand(0, 1);
        View view = overlays().get(0);
        // The dialog shows the label taken from applicationInfo.nonLocalizedLabel.
        assertEquals("X app", ((TextView) view.findViewById(R.id.tv_lock)).getText().toString());
        // Yes locks com.x in both stores, the per-package flag and the list.
        view.findViewById(R.id.btn_yes).performClick();
        assertTrue(prefs.getLockPackage("com.x"));
        assertEquals(Collections.singletonList("com.x"), prefs.getListPackageLock());
        assertTrue(shadowOf(dialog.get()).isStoppedBySelf());
        dialog.destroy();
        assertTrue(overlays().isEmpty());

        // A removal with EXTRA_REPLACING is an update: the lock must survive it, and the matching
        // re-add must not ask again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.x")).putExtra(Intent.EXTRA_REPLACING, true));
        assertNull(broadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true)));
        assertTrue(prefs.getLockPackage("com.x"));
        assertEquals(Collections.singletonList("com.x"), prefs.getListPackageLock());

        // A plain removal clears the per-package flag and empties the list.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.x")));
        idle();
        assertFalse(prefs.getLockPackage("com.x"));
        assertTrue(prefs.getListPackageLock().isEmpty());
    }

    @Test
    public void bootScreenPowerAndRestartBroadcastsStartTheWatcher() {
        String watcher = FAServiceTimeApp.class.getName();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Without the service-time preference, boot starts nothing.
        assertNull(broadcast(boot));
        prefs.setServiceTime(true);
        assertEquals(watcher, broadcast(boot));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FAServiceTimeApp.class);
        // Once the running-services list reports the watcher, boot does not start it again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertNull(broadcast(boot));

        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        // Started twice; its foreground notification id is 1309, the same id the usage guide and
        // the watcher use.
        ServiceController<FAServiceScreen> screen = Robolectric.buildService(FAServiceScreen.class).create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(1309, shadowOf(screen.get()).getLastForegroundNotificationId());
        // While FAServiceScreen runs, SCREEN_ON starts the watcher, and the null read after it
        // shows nothing more was queued.
        assertEquals(watcher, broadcast(new Intent(Intent.ACTION_SCREEN_ON)));
        assertNull(shadowOf(app).getNextStartedService());
        screen.destroy();
        // After the screen service is destroyed, SCREEN_ON starts nothing.
        assertNull(broadcast(new Intent(Intent.ACTION_SCREEN_ON)));

        // Power connect and disconnect start the watcher without FAServiceScreen running.
        assertEquals(watcher, broadcast(new Intent(Intent.ACTION_POWER_CONNECTED)));
        assertEquals(watcher, broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
        // An explicit intent to FARestartBroadcastReceiver also starts the watcher.
        assertEquals(watcher, broadcast(new Intent(app, FARestartBroadcastReceiver.class)));
    }

    @Test
    public void usageAccessGuideOverlayClosesOnTap() {
        ServiceController<FAServiceUsageAccessPermission> guide =
                Robolectric.buildService(FAServiceUsageAccessPermission.class).create();
        // The guide runs in the foreground as soon as it is created, with no start command.
        assertEquals(1309, shadowOf(guide.get()).getLastForegroundNotificationId());
        // A click on the overlay's root view stops the guide.
        overlays().get(0).performClick();
        assertTrue(shadowOf(guide.get()).isStoppedBySelf());
        guide.destroy();
        assertTrue(overlays().isEmpty());
    }
}
