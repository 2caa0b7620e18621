/*
 * Checks the intruder-selfie path. Each test prepares a front camera, then builds a PIN, pattern
 * or DIY lock screen or overlay service and fires the selfie surface's callbacks through
 * openSelfieCamera, which waits until the host's camera field is previewing. From there a test
 * either types wrong PINs and counts saved photos, or takes the host through stop or destroy and
 * checks that the shadow camera was released. storeLock runs before each screen or service is
 * built, so the lock kind and passcode are already in prefs.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.bradator.applock.security.fingerprint.activity.FALockDiyActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPatternActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockDiy;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceLockDIY;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceLockPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** With STATE_INTRUDER_SELFIE on, the front camera shoots after TIME_INTRUDER_SELFIE wrong tries. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest extends LockTestBase {

    @Before
    public void selfieOn() {
        // Runs before every test, so each starts with no intruder photos on disk, camera id 1
        // registered as front-facing and the selfie preference on.
        frontCameraForSelfies();
    }

    @Test
    public void secondWrongPinSavesIntruderPhoto() throws InterruptedException {
        storeLock(1, "1234");
        // With the limit at 2, the first wrong PIN leaves the photo count at 0 and the second
        // raises it to 1.
        prefs.setTimeIntruderSelfie(2);
        FALockPinActivity activity = Robolectric.buildActivity(FALockPinActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Opened before any typing, so the camera is already previewing when the wrong PINs
        // arrive.
        openSelfieCamera(root, activity);

        // storeLock set the entry length to 4, so each group of four keys is judged as one try.
        type(root, "1111");
        assertEquals(0, photos());
        type(root, "2222");
        assertEquals(1, photos());
    }

    /** Leaving a lock screen frees the camera when its surface goes; coming back opens it again. */
    @Test
    public void leftLockScreenFreesCameraAndOpensItOnReturn() throws InterruptedException {
        storeLock(1, "1234");
        // Raw Class array; each kind is built, left and resumed in turn, and the assertion message
        // names the kind that failed.
        for (Class<? extends Activity> kind : new Class[]{FALockPinActivity.class, FALockPatternActivity.class, FALockDiyActivity.class}) {
            ActivityController<? extends Activity> lock = Robolectric.buildActivity(kind).setup();
            View root = lock.get().getWindow().getDecorView();
            Camera camera = openSelfieCamera(root, lock.get());

            // The surface is destroyed only after stop, in the order a hidden window tears down,
            // and release is checked after both steps.
            lock.pause().stop();
            destroySelfieSurface(root);
            assertTrue(kind.getSimpleName(), shadowOf(camera).isReleased());

            // Returning runs restart, start and resume; openSelfieCamera fires surfaceCreated
            // again and fails unless a previewing camera appears again.
            lock.restart().start().resume();
            openSelfieCamera(root, lock.get());
        }
    }

    /** A camera without separate video sizes (getSupportedVideoSizes() null) still takes the selfie. */
    @Test
    public void cameraWithoutVideoSizesStartsOnEveryLockThatTakesSelfies() throws InterruptedException {
        // DIY lock kind; the icon for com.x is registered so the overlays' lookup of the package
        // in GET_PACKAGEID resolves.
        storeLock(2, "1234");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.x", new ColorDrawable());
        FALockDiyActivity activity = Robolectric.buildActivity(FALockDiyActivity.class).setup().get();
        openSelfieCamera(activity.getWindow().getDecorView(), activity);

        // One intent serves every overlay kind: it names the locked package and sets the call
        // flag.
        Intent lock = new Intent().putExtra("GET_PACKAGEID", "com.x").putExtra("PHONE CALL", true);
        for (Class<? extends Service> kind : new Class[]{FAServiceLockPattern.class, FAServiceLockDIY.class, FAServiceIncomingCallLockDiy.class}) {
            Service overlay = Robolectric.buildService(kind, lock).create().startCommand(0, 1).get();
            // Each new overlay view is appended to the window manager's list, so the last entry
            // belongs to the service just built.
            openSelfieCamera(overlays().get(overlays().size() - 1), overlay);
        }
    }

    /** Closing a lock overlay releases its selfie camera and ends the thread that opened it. */
    @Test
    public void closedOverlayEndsItsCameraThread() throws InterruptedException {
        storeLock(2, "1234");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.x", new ColorDrawable());
        Intent lock = new Intent().putExtra("GET_PACKAGEID", "com.x").putExtra("PHONE CALL", true);
        for (Class<? extends Service> kind : new Class[]{FAServiceLockPin.class, FAServiceLockPattern.class, FAServiceLockDIY.class,
                FAServiceIncomingCallLockPin.class, FAServiceIncomingCallLockPattern.class, FAServiceIncomingCallLockDiy.class}) {
            ServiceController<? extends Service> overlay = Robolectric.buildService(kind, lock).create().startCommand(0, 1);
            // Index 0 relies on the previous kind's destroy having removed its overlay view.
            Camera camera = openSelfieCamera(overlays().get(0), overlay.get());
            // Reads the private cameraHandler by reflection; its looper's thread is the one that
            // opened the camera.
            Thread cameraThread = ((Handler) ReflectionHelpers.getField(overlay.get(), "cameraHandler")).getLooper().getThread();
            overlay.destroy();
            // Waits up to 2 seconds for the thread to end, so a quitting looper has time to finish
            // before isAlive is checked.
            cameraThread.join(2000);
            assertFalse(kind.getSimpleName(), cameraThread.isAlive());
            assertTrue(shadowOf(camera).isReleased());
        }
    }
}
