/*
 * Takes the app's own lock activities from start to unlock. The stored lock kind decides which
 * screen the splash starts. Keys or pattern nodes are fed through the LockTestBase helpers, and
 * the test checks the wrong-pass notice, the unlocked flag in prefs and which activity opens next.
 * Whether FAMainActivity follows depends on how the lock was reached: from the launcher intent it
 * opens, while a re-lock without that intent only finishes the lock. The DIY case reaches its lock
 * through AppLifecycleListener, which reacts to the app's own screen going to the background and
 * coming back.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradator.applock.security.fingerprint.AppLifecycleListener;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FALockDiyActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPatternActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.activity.FASettingPatternFirstActivity;
import com.bradator.applock.security.fingerprint.activity.FASplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's own lock screens: PIN, pattern and DIY pictures. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends LockTestBase {

    /** Starts the launcher activity and returns the lock screen the splash opens. */
    private Intent launch() {
        // The launch intent is the one Android builds for the launcher, with ACTION_MAIN, which
        // the pattern test later sets against a bare re-lock intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(FASplashActivity.class, launcher).setup();
        // Advances fake time by 2 seconds, so any start the splash posts with a delay up to that
        // long has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pinLockFromSplashRefusesWrongPinAndOpensMainOnRightPin() {
        storeLock(1, "1234");
        Intent lock = launch();
        assertEquals(FALockPinActivity.class.getName(), lock.getComponent().getClassName());
        // The lock is built from the splash's own intent, so it sees the same action and extras.
        Activity activity = Robolectric.buildActivity(FALockPinActivity.class, lock).setup().get();
        View root = activity.getWindow().getDecorView();

        // 1235 differs only in the last digit; the screen shows the wrong-pass text, animates the
        // title and stays open.
        type(root, "1235");
        assertEquals(activity.getString(R.string.toast_wrong_pass), notice(root));
        assertNotNull(root.findViewById(R.id.img_title).getAnimation());
        assertFalse(activity.isFinishing());

        type(root, "1234");
        // The unlocked flag in prefs turns true only after the right PIN.
        assertTrue(prefs.getPassWord());
        assertEquals(FAMainActivity.class.getName(), nextActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternLockComparesDrawnNodesAndOpensMainOnlyFromLauncher() {
        storeLock(0, "[1, 5, 9]");
        Intent lock = launch();
        assertEquals(FALockPatternActivity.class.getName(), lock.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(FALockPatternActivity.class, lock).setup().get();
        ViewGroup lock9View = activity.findViewById(R.id.lock_service_view);

        // Nodes 1, 2, 3 differ from the stored [1, 5, 9], so a toast reports the wrong pattern.
        draw(lock9View, 1, 2, 3);
        assertEquals(activity.getString(R.string.toast_wrong_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A gesture the system cancels is neither judged nor kept for the next one.
        int toasts = ShadowToast.shownToastCount();
        // Counts toasts rather than reading the latest text, because that text is unchanged from
        // the previous wrong try.
        drawEnding(lock9View, MotionEvent.ACTION_CANCEL, 2, 3);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Had the cancelled 2, 3 been kept, this drawing would not match [1, 5, 9], so this unlock
        // also shows they were dropped.
        draw(lock9View, 1, 5, 9);
        assertTrue(prefs.getPassWord());
        assertEquals(FAMainActivity.class.getName(), nextActivity());
        assertTrue(activity.isFinishing());

        // Re-locked over the running app (no ACTION_MAIN), unlocking only closes the lock.
        Activity relock = Robolectric.buildActivity(FALockPatternActivity.class).setup().get();
        draw(relock.findViewById(R.id.lock_service_view), 1, 5, 9);
        assertTrue(relock.isFinishing());
        // Null means the unlock started no further activity.
        assertNull(nextActivity());
    }

    /** Back on the app's own screens re-locks it; the DIY lock opens over it and its back closes the app. */
    @Test
    public void diyLockOpensWhenAppReturnsFromBackground() {
        storeLock(2, "2580");
        ActivityController<FASettingPatternFirstActivity> screen =
                Robolectric.buildActivity(FASettingPatternFirstActivity.class).setup();
        // The listener is attached by hand to this screen's lifecycle, so the stop and restart
        // below reach it.
        screen.get().getLifecycle().addObserver(new AppLifecycleListener(app));
        // Stopped and then started again counts as a return from the background; the lock started
        // in response carries no action.
        screen.pause().stop().restart().start();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FALockDiyActivity.class.getName(), lock.getComponent().getClassName());
        assertNull(lock.getAction());

        FALockDiyActivity activity = Robolectric.buildActivity(FALockDiyActivity.class, lock).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, "2581");
        assertEquals(activity.getString(R.string.toast_wrong_pass), notice(root));
        type(root, "2580");
        assertTrue(prefs.getPassWord());
        assertTrue(activity.isFinishing());
        assertNull(nextActivity());

        // The same lock intent again, but this time the user backs out instead of unlocking.
        FALockDiyActivity again = Robolectric.buildActivity(FALockDiyActivity.class, lock).setup().get();
        again.onBackPressed();
        // Runs queued main-looper work before checking that both the lock and the screen under it
        // are finishing.
        idle();
        assertTrue(again.isFinishing());
        assertTrue(screen.get().isFinishing());
    }
}
