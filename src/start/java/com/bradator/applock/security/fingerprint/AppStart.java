/*
 * Runs the app's launch sequence inside Robolectric and reports each step on standard output.
 * Manifest providers are built first. Each launched activity is then set up, and the main looper
 * is advanced in 100 ms steps until that screen starts another activity. Services started
 * meanwhile are logged, and the started intent becomes the next screen. The last screen's decor
 * view is drawn into a PNG under target/.
 */
package com.bradator.applock.security.fingerprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric (`mvn test -Pstart`), not a test: installs the manifest's
 * providers, lets Robolectric create MyApp, starts the launcher activity, runs its delays, follows
 * each screen it opens, prints the chain and writes a PNG of the last screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // The package info can carry a null provider array, so an empty array stands in for it and
        // the loop still runs.
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Passing the manifest's ProviderInfo gives each provider the authority and meta-data
            // it was declared with.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        System.out.println("application: " + app.getClass().getName());

        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Ends when a screen starts nothing within its time, or after ten screens, so a chain that
        // keeps redirecting still stops.
        for (int step = 0; intent != null && step < 10; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            activity = controller.get();
            System.out.println("screen " + (step + 1) + ": " + screen.getSimpleName());
            intent = null;
            // Each screen gets up to 50 × 100 ms = 5 s of simulated time; a handler posted with a
            // 3000 ms delay runs on tick 30, and the activity it starts ends this loop.
            for (int tick = 0; tick < 50 && intent == null; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
            }
            Intent service;
            // Drains the started-service queue, so each service is printed once, under the screen
            // during which it was started.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("  started service: " + service.getComponent().getShortClassName());
            }
            // Only a screen that finished itself is paused, stopped and destroyed; one left under
            // the next screen keeps its state.
            if (intent != null && activity.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out with during setup(); PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + png.getPath());
    }
}
