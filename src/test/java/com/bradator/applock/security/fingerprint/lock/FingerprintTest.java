/*
 * Robolectric tests that drive a faked fingerprint sensor and check how the lock screens and
 * overlay services answer it. Each test starts with a test keystore provider, one enrolled finger,
 * a secure keyguard, the fingerprint permission and a stored PIN of 1234. The tests then fire
 * failures or successes through the shared sensor shadow and read the results. They check the
 * notice text, whether the activity is finishing, which activity starts next, whether overlays
 * stop themselves, and the intruder photo count. The last test breaks one precondition at a time
 * and checks that no scan begins.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAFingerActivity;
import com.bradator.applock.security.fingerprint.activity.FALockDiyActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceLockDIY;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;
import java.util.Collections;

/** Fingerprint unlock on the lock screens and, through FAFingerActivity, on the overlays. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends LockTestBase {

    /**
     * One shadow of the app's FingerprintManager, built when the test instance is constructed.
     * Each authenticationFails or authenticationSucceeds call reaches whatever screen has a scan
     * running.
     */
    private final ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));

    @Before
    public void enrolledSensorAndSecureLockScreen() {
        // The JCA provider list is global to the process, so the provider stays registered across
        // tests unless removed. The removal in @After matches by the name AndroidKeyStore, so this
        // provider must carry that name. If it were left in place, the next addProvider would
        // return -1 and add nothing.
        Security.addProvider(new TestAndroidKeyStore());
        sensor.setIsHardwareDetected(true);
        // One enrolled finger lets a scan start. The last test drops this to zero.
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The digits typed in the tests are checked against the PIN 1234 stored here.
        storeLock(1, "1234");
    }

    @After
    public void removeKeyStore() {
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void lockScreenUnlocksWithFingerprint() {
        Activity activity = Robolectric.buildActivity(FALockPinActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The fingerprint icon is visible only once the sensor, keyguard and permission checks
        // have passed.
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_fingerprint).getVisibility());

        // A failed scan shows the failure text and leaves the lock screen open.
        sensor.authenticationFails();
        assertEquals(activity.getString(R.string.authentication_fail), notice(root));
        assertFalse(activity.isFinishing());

        sensor.authenticationSucceeds();
        // A successful scan opens FAMainActivity and finishes the lock screen.
        assertEquals(FAMainActivity.class.getName(), nextActivity());
        assertTrue(activity.isFinishing());
    }

    /** A missed finger clears the digits typed so far, so the PIN typed afresh unlocks. */
    @Test
    public void fingerprintMissClearsTypedDigits() {
        // The same check runs on both lock activities, built here without the ACTION_MAIN intent.
        for (Class<? extends Activity> kind : new Class[]{FALockPinActivity.class, FALockDiyActivity.class}) {
            Activity activity = Robolectric.buildActivity(kind).setup().get();
            View root = activity.getWindow().getDecorView();
            type(root, "12");
            sensor.authenticationFails();
            // If the miss had not cleared the earlier 12, the entry would not be 1234 alone. The
            // activity finishing therefore shows the digits were reset.
            type(root, "1234");
            assertTrue(kind.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void fingerActivityRelaysResultToOverlay() {
        // Registers an icon for com.x, the package the overlay is started for through
        // GET_PACKAGEID.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.x", new ColorDrawable());
        ServiceController<FAServiceLockPin> overlay = Robolectric.buildService(FAServiceLockPin.class,
                new Intent().putExtra("GET_PACKAGEID", "com.x")).create().startCommand(0, 1);
        // Starting the overlay launches FAFingerActivity. That intent is reused below, so the
        // activity gets the same extras.
        Intent finger = shadowOf(app).getNextStartedActivity();
        assertEquals(FAFingerActivity.class.getName(), finger.getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FAServiceLockPin.class);
        // The shadow ActivityManager now lists FAServiceLockPin as running, the state in which the
        // finger activity is expected to stay open.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Activity activity = Robolectric.buildActivity(FAFingerActivity.class, finger).setup().get();
        assertFalse(activity.isFinishing());

        sensor.authenticationFails();
        // Runs pending work so the relayed result reaches the overlay before the assertions.
        idle();
        assertEquals(app.getString(R.string.authentication_fail), notice(overlays().get(0)));
        // A failure alone must not stop the overlay.
        assertFalse(shadowOf(overlay.get()).isStoppedBySelf());

        sensor.authenticationSucceeds();
        idle();
        // Success stops the overlay service and finishes the relay activity together.
        assertTrue(shadowOf(overlay.get()).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    /** A failed fingerprint, from the overlay's own scan or relayed, empties the PIN typed so far. */
    @Test
    public void failedFingerprintStartsTheOverlayEntryAgain() {
        shadowOf(app.getPackageManager()).setApplicationIcon("com.x", new ColorDrawable());
        // Four overlay kinds times two failure sources gives eight runs. Every run passes PHONE
        // CALL so the incoming-call overlays also start.
        for (Class<? extends Service> kind : new Class[]{FAServiceLockPin.class, FAServiceLockDIY.class,
                FAServiceIncomingCallLockPin.class, FAServiceIncomingCallLockDiy.class}) {
            for (boolean relayed : new boolean[]{false, true}) {
                ServiceController<? extends Service> overlay = Robolectric.buildService(kind,
                        new Intent().putExtra("GET_PACKAGEID", "com.x").putExtra("PHONE CALL", true)).create().startCommand(0, 1);
                View view = overlays().get(0);
                type(view, "12");
                if (relayed) {
                    // Sends FINGER_FAIL_ACTION directly, in place of a relay from
                    // FAFingerActivity. The other branch fails the overlay's own scan instead.
                    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FAFingerActivity.FINGER_FAIL_ACTION));
                    idle();
                } else {
                    sensor.authenticationFails();
                }
                assertEquals(app.getString(R.string.authentication_fail), notice(view));
                type(view, "1234");
                assertTrue(kind.getSimpleName(), shadowOf(overlay.get()).isStoppedBySelf());
                // Destroyed before the next iteration, so each run starts from its own overlay.
                overlay.destroy();
            }
        }
    }

    /** FINGER_FAIL_ACTION from the relay counts as a wrong try for the call lock's intruder photo. */
    @Test
    public void relayedFingerprintFailureTakesIntruderPhotoOnCallLock() throws InterruptedException {
        // The front camera is set up before the overlay is built and the selfie camera opened.
        frontCameraForSelfies();
        shadowOf(app.getPackageManager()).setApplicationIcon("com.dialer", new ColorDrawable());
        Service overlay = Robolectric.buildService(FAServiceIncomingCallLockPin.class, new Intent()
                .putExtra("PHONE CALL", true).putExtra("GET_PACKAGEID", "com.dialer")).create().startCommand(0, 1).get();
        openSelfieCamera(overlays().get(0), overlay);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(FAFingerActivity.FINGER_FAIL_ACTION));
        idle();
        // One relayed failure must give exactly one photo.
        assertEquals(1, photos());
    }

    /** Without a secure lock screen, the permission or an enrolled finger, no scan starts and a toast says why. */
    @Test
    public void authenticationNeedsSecureLockScreenPermissionAndFinger() {
        // Each step breaks one requirement after restoring the one broken before it. That way
        // every toast traces back to a single cause.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        Robolectric.buildActivity(FALockPinActivity.class).setup();
        assertEquals(app.getString(R.string.security_not_enable), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        Robolectric.buildActivity(FALockPinActivity.class).setup();
        assertEquals(app.getString(R.string.permission_not_enable), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        sensor.setDefaultFingerprints(0);
        Robolectric.buildActivity(FALockPinActivity.class).setup();
        assertEquals(app.getString(R.string.need_register_fingerprint), ShadowToast.getTextOfLatestToast());
        // The shadow throws IllegalStateException when no authentication request is pending. The
        // throw therefore proves no scan was started without an enrolled finger.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
