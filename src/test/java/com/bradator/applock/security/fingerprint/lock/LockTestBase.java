/*
 * Shared fixture for the lock tests. It holds the Robolectric application and a SharedPreMng over
 * it, writes a lock into prefs the way setup does, and feeds input to lock views by clicking
 * keypad buttons or sending touch sequences across FALock9View children. It also reads back what
 * the app produced: the notice text, views added through the window manager, the next started
 * activity and intruder photos on disk. The camera helpers fire SurfaceHolder callbacks by hand
 * and then poll the host's private camera field, because the camera is opened on another thread.
 */
package com.bradator.applock.security.fingerprint.lock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.items.FATemplateType;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Prefs, keypad, pattern and overlay helpers shared by the locking tests. */
abstract class LockTestBase {

    /**
     * Indexed by digit, so KEYS[d] is the button for digit d; type and the DIY picture checks rely
     * on this order.
     */
    static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests set preferences through this object before building screens or services, and read
     * results such as getPassWord back from it.
     */
    final SharedPreMng prefs = new SharedPreMng(app);
    /**
     * Ten picture paths, one per digit; the DIY call overlay is expected to load picture n on key
     * n.
     */
    final List<String> diyPictures = new ArrayList<>();

    {
        for (int i = 0; i < 10; i++) {
            // Paths only, no files are created; the DIY keys are expected to carry these strings
            // as their image model.
            diyPictures.add("/data/diy/picture" + i + ".png");
        }
    }

    /** Stores a lock as the setup screens do: kind 0 pattern, 1 PIN, 2 DIY, with the default template. */
    void storeLock(int kind, String pass) {
        prefs.setLockKill(kind);
        prefs.setPassLock(pass);
        prefs.setLengthPassCode(pass.length());
        // Maps 0, 1 and 2 to PATTERN, PASS_CODE and DIY; any other kind falls through to DIY.
        FATemplateType type = kind == 0 ? FATemplateType.PATTERN : kind == 1 ? FATemplateType.PASS_CODE : FATemplateType.DIY;
        prefs.setTemplateForLockScreen(new FATemplate(type, true, R.drawable.bg1_thumb, R.drawable.bg1_thumb));
        // The DIY picture list is stored for every kind, not only kind 2.
        prefs.setListDIYForLockScreen(diyPictures);
    }

    static void type(View root, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its key index; a non-digit character lands
            // outside KEYS and throws.
            root.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Draws a pattern over the nodes (1..9) of a laid-out FALock9View. */
    static void draw(ViewGroup lock9View, int... nodes) {
        drawEnding(lock9View, MotionEvent.ACTION_UP, nodes);
    }

    /** Draws over the nodes, then ends the gesture with {@code end}: UP lifts, CANCEL is a parent taking the touch. */
    static void drawEnding(ViewGroup lock9View, int end, int... nodes) {
        // All events share one timestamp; only the action and the coordinates differ.
        long t = SystemClock.uptimeMillis();
        // Runs nodes.length + 1 steps: DOWN on the first node, MOVE on each later node, then the
        // end action on the last node again; for 1, 5, 9 that gives DOWN@1, MOVE@5, MOVE@9, UP@9.
        for (int i = 0; i <= nodes.length; i++) {
            // Node n is child n - 1; Math.min keeps the final step on the last node, so at least
            // one node must be given.
            View node = lock9View.getChildAt(nodes[Math.min(i, nodes.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? end : MotionEvent.ACTION_MOVE;
            // Touches the centre of each child in the parent's coordinates.
            lock9View.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    (node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f, 0));
        }
    }

    static String notice(View root) {
        return ((TextView) root.findViewById(R.id.tv_notify)).getText().toString();
    }

    List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Views currently added through the window manager, in the order they were added; removed
        // views drop out, which is how the tests see an overlay close.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes the intent, so a second call reports the activity started after it, or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A front camera 1, as the lock screens open for intruder selfies, selfies on and no photo yet. */
    void frontCameraForSelfies() {
        // Clears earlier photos so photos() counts only this test's shots; a missing folder gives
        // null and the loop does nothing.
        File[] old = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 1 as front-facing in the shadow camera list.
        ShadowCamera.addCameraInfo(1, front);
        prefs.setStateIntruderSelfie(true);
    }

    /** Creates the selfie surface, waits for the camera thread to open the camera and start its preview, and returns it. */
    static Camera openSelfieCamera(View root, Object host) throws InterruptedException {
        SurfaceView surface = root.findViewById(R.id.preview_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder has no real surface, so creation is simulated by calling every
        // registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds, idling the main looper each
        // round so work posted back from the camera thread runs.
        for (int i = 0; i < 300; i++) {
            idle();
            // Reads the host's private field named camera; activities and services alike are
            // expected to keep it there.
            Camera camera = ReflectionHelpers.getField(host, "camera");
            if (camera != null && shadowOf(camera).isPreviewing()) {
                return camera;
            }
            Thread.sleep(10);
        }
        // Fails with the host's class name; the null return is never reached because fail throws.
        fail(host.getClass().getSimpleName() + ": no camera preview");
        return null;
    }

    /** Destroys the selfie surface, as the window does when the screen is hidden. */
    static void destroySelfieSurface(View root) {
        SurfaceView surface = root.findViewById(R.id.preview_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    static int photos() {
        // Counts only files named IMG_, then 8 digits, an underscore, 6 digits and .jpg; a missing
        // folder counts as 0.
        File[] files = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH).listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return files == null ? 0 : files.length;
    }

    static void idle() {
        // Runs tasks already queued on the main looper without advancing fake time.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
