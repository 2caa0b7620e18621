/*
 * Drives the app from its launcher entry through first-run PIN setup, then checks that a second
 * launch goes to the PIN lock screen instead. launch starts the splash screen with the manifest's
 * launcher intent and reports whichever screen it opens. The test enters a four-digit PIN,
 * confirms it after one mismatched try, and checks what setup leaves in the LOCK_APP preferences.
 * The second launch depends on those preferences, so both parts must run in this order within one
 * test.
 */
package com.bradator.applock.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.activity.FASettingPatternFirstActivity;
import com.bradator.applock.security.fingerprint.activity.FASplashActivity;
import com.bradator.applock.security.fingerprint.service.FAServiceTimeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as Android would and returns the screen it opens. */
    private Intent launch() {
        // Resolves the intent the home screen would use, so a change to the manifest's launcher
        // entry fails the next assertion.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FASplashActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(FASplashActivity.class, launcher).setup();
        // Advances the main looper two seconds so any delayed navigation the splash screen has
        // posted runs before the started activity is read; the result is null if nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * performClick returns true only when the view has a click listener, so each assertion also
     * fails for a button with no listener.
     */
    private static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    @Test
    public void firstRunSetsPinAndNextLaunchAsksForIt() {
        assertTrue(app instanceof MyApp);
        Intent setup = launch();
        assertEquals(FASettingPatternFirstActivity.class.getName(), setup.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(FASettingPatternFirstActivity.class, setup).setup().get();
        TextView title = activity.findViewById(R.id.txt_main_lock);
        // Enters 1234 and Done; the screen then asks for the same code again instead of saving it.
        tap(activity, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.btn_done);
        assertEquals(app.getString(R.string.draw_pattern), title.getText().toString());
        // A different second entry, 5678, is rejected after four digits, and the screen stays open
        // for another try.
        tap(activity, R.id.button5, R.id.button6, R.id.button7, R.id.button8);
        assertEquals(app.getString(R.string.input_try_again), title.getText().toString());
        assertFalse(activity.isFinishing());
        // Repeating 1234 completes setup without Done: the code and its length are saved, the time
        // service and the main screen are started, and the setup screen finishes.
        tap(activity, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        SharedPreferences prefs = app.getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("LOCK_KILL_APP", -1));
        assertEquals("1234", prefs.getString("PASS_LOCk", ""));
        assertEquals(4, prefs.getInt("LENGTH_PASS_CODE", 0));
        assertEquals(FAServiceTimeApp.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FAMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Same launch path again; with a PIN now stored, the splash screen opens the PIN lock
        // screen.
        assertEquals(FALockPinActivity.class.getName(), launch().getComponent().getClassName());
    }
}
