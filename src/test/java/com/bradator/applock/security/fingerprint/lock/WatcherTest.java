/*
 * Tests FAServiceTimeApp, which finds the app in the foreground and starts a lock overlay for
 * locked packages, together with the PIN, pattern and picture overlays themselves. Each test
 * starts with com.x locked and a watcher created. poll adds a MOVE_TO_FOREGROUND usage event,
 * calls retrieveNewApp and startScreenLockService directly instead of waiting for the handler, and
 * reads which service was started. Overlays are built with Robolectric service controllers and
 * found in the window manager list, and re-locking over time is driven by advancing
 * ShadowSystemClock.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceLockDIY;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceScreen;
import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The watcher FAServiceTimeApp and the lock overlays it starts. The service package is instrumented
 * so that the watcher's System.currentTimeMillis() follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bradator.applock.security.fingerprint.service")
public class WatcherTest extends LockTestBase {

    private FAServiceTimeApp watcher;

    @Before
    public void lockedAppAndWatcher() {
        // com.x is locked and given an icon, so icon lookups for it succeed.
        prefs.setLockPackage("com.x", true);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.x", new ColorDrawable());
        watcher = Robolectric.buildService(FAServiceTimeApp.class).create().get();
    }

    /** Polls as the watcher's handler does, after com.x or another app came to the foreground. */
    private Intent poll(String foreground) {
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(foreground, ShadowSystemClock.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Returns the service this poll started, or null when the watcher did not lock.
        watcher.startScreenLockService(watcher.retrieveNewApp());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void lockedAppInForegroundGetsOverlayThatUnlocksWithRightPin() {
        storeLock(1, "1234");
        // Creation alone puts the watcher in the foreground, sets the service-time flag and starts
        // FAServiceScreen.
        assertEquals(1309, shadowOf(watcher).getLastForegroundNotificationId());
        assertTrue(prefs.getServiceTime());
        assertEquals(FAServiceScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent lock = poll("com.x");
        assertEquals(FAServiceLockPin.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.x", lock.getStringExtra("GET_PACKAGEID"));
        // The flag already reads true right after the lock starts, so the test sets it false
        // before the right PIN to see the unlock set it again.
        assertTrue(prefs.getPassWord());

        ServiceController<FAServiceLockPin> overlay = Robolectric.buildService(FAServiceLockPin.class, lock).create().startCommand(0, 1);
        View view = overlays().get(0);
        // The overlay is added as TYPE_APPLICATION_OVERLAY.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        type(view, "4321");
        assertEquals(app.getString(R.string.toast_wrong_pass), notice(view));
        // A wrong PIN leaves the overlay running.
        assertFalse(shadowOf(overlay.get()).isStoppedBySelf());

        boolean[] killed = new boolean[1];
        // Listens on LocalBroadcastManager for KILL_ACTIVITY_LOCK_KEY, which the overlay sends on
        // unlock.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                killed[0] = true;
            }
        }, new IntentFilter("KILL_ACTIVITY_LOCK_KEY"));
        prefs.setPassWord(false);
        type(view, "1234");
        // LocalBroadcastManager delivers through the main looper, so idling is needed before
        // killed is checked.
        idle();
        assertTrue(prefs.getPassWord());
        assertTrue(killed[0]);
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
        assertTrue(overlays().isEmpty());
    }

    /** TIME_AUTO_LOCK: 0 every time, 1 after 5 s, 6 once until the screen goes off; the kind picks the overlay. */
    @Test
    public void autoLockTimeDecidesWhenTheAppLocksAgain() {
        storeLock(0, "[1, 5, 9]");
        // Clears the FAServiceScreen start left by the watcher's creation, so the first poll reads
        // only the lock.
        shadowOf(app).clearStartedServices();
        assertEquals(FAServiceLockPattern.class.getName(), poll("com.x").getComponent().getClassName());
        // com.y in the foreground clears the unlocked flag, so com.x locks again.
        poll("com.y");
        assertFalse(prefs.getPassWord());
        assertEquals(FAServiceLockPattern.class.getName(), poll("com.x").getComponent().getClassName());

        storeLock(2, "1234");
        // With 6, com.x locks once; leaving and coming back gives no lock until SCREEN_OFF
        // arrives.
        prefs.setTimeAutoLock(6);
        poll("com.y");
        assertEquals(FAServiceLockDIY.class.getName(), poll("com.x").getComponent().getClassName());
        poll("com.y");
        assertNull(poll("com.x"));
        // SCREEN_OFF resets the once-only state, so the next return locks again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        poll("com.y");
        assertEquals(FAServiceLockDIY.class.getName(), poll("com.x").getComponent().getClassName());

        prefs.setTimeAutoLock(1);
        poll("com.y");
        // Four seconds after com.y came forward, com.x is not locked; the next gap is 6 s, past
        // the 5 s of setting 1, and then it locks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        assertNull(poll("com.x"));
        poll("com.y");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertEquals(FAServiceLockDIY.class.getName(), poll("com.x").getComponent().getClassName());

        prefs.setTimeAutoLock(0);
        // With the app lock switched off, no overlay starts even under setting 0.
        prefs.setEnableAppLock(false);
        poll("com.y");
        assertNull(poll("com.x"));
    }

    /** Setup stores PINs of up to 12 digits; both PIN overlays take them. */
    @Test
    public void pinOverlaysTakeTwelveDigitPins() {
        // Twelve digits, so the stored entry length is 12 and the entry is judged only after the
        // twelfth key.
        storeLock(1, "123456789012");
        Intent lock = new Intent().putExtra("GET_PACKAGEID", "com.x").putExtra("PHONE CALL", true);
        for (Class<? extends Service> kind : new Class[]{FAServiceLockPin.class, FAServiceIncomingCallLockPin.class}) {
            Service overlay = Robolectric.buildService(kind, lock).create().startCommand(0, 1).get();
            // The newest overlay view is the last one in the list.
            type(overlays().get(overlays().size() - 1), "123456789012");
            assertTrue(kind.getSimpleName(), shadowOf(overlay).isStoppedBySelf());
        }
    }

    /** A long press on erase empties the entry, so the right PIN typed next unlocks every PIN and picture overlay. */
    @Test
    public void longPressOnEraseStartsTheEntryAgain() {
        storeLock(2, "1234");
        Intent lock = new Intent().putExtra("GET_PACKAGEID", "com.x").putExtra("PHONE CALL", true);
        for (Class<? extends Service> kind : new Class[]{FAServiceLockPin.class, FAServiceLockDIY.class,
                FAServiceIncomingCallLockPin.class, FAServiceIncomingCallLockDiy.class}) {
            Service overlay = Robolectric.buildService(kind, lock).create().startCommand(0, 1).get();
            View view = overlays().get(overlays().size() - 1);
            type(view, "12");
            // The long press clears both typed digits; without it the first four keys would be 1,
            // 2, 1, 2, which is not 1234.
            view.findViewById(R.id.button_erase).performLongClick();
            type(view, "1234");
            assertTrue(kind.getSimpleName(), shadowOf(overlay).isStoppedBySelf());
        }
    }

    /** A sticky restart after the system killed the overlay passes no intent; the lock shows again. */
    @Test
    public void stickyRestartWithoutIntentShowsTheLockAgain() {
        storeLock(2, "1234");
        // Unlike the call locks, this overlay shows its lock again for a null intent.
        FAServiceLockDIY overlay = Robolectric.buildService(FAServiceLockDIY.class).create().get();
        overlay.onStartCommand(null, 0, 1);
        type(overlays().get(0), "1234");
        assertTrue(shadowOf(overlay).isStoppedBySelf());
    }
}
