/*
 * Shows a full-screen translucent pattern-lock overlay when started with a true "PHONE CALL"
 * extra, and removes it once the user unlocks. onStartCommand loads the lock template, builds the
 * overlay through initService and, when fingerprint is usable, either authenticates directly or
 * launches FAFingerActivity and listens for its local broadcasts. A matching pattern or a
 * fingerprint success sets the password flag in SharedPreMng and stops the service, and onDestroy
 * then tears the overlay down. Wrong attempts from both the pattern and the fingerprint-failure
 * broadcast share one counter; at the configured count the front camera takes a picture, saved
 * rotated as a JPEG. The camera opens on a background HandlerThread once the preview surface
 * exists, and hand-offs are guarded by this instance's monitor.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAFingerActivity;
import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.DeviceUtils;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.view.FALock9View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Started, unbound service that owns the overlay window, the fingerprint helper and the camera;
 * camera fields are touched from both the main thread and the camera thread, so every change to
 * them goes through methods synchronized on this instance.
 */
public class FAServiceIncomingCallLockPattern extends Service implements FAIFingerAuthorListener {

    public ImageView mImvApp;
    private ImageView mImgFingerprint;
    private ImageView mImgBackground;
    private WindowManager mWindow;
    private View mView;
    public Vibrator mVibrator;
    private FALock9View mFALock9View;

    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    private FATemplate faTemplate;

    private boolean isMIUIDevices;
    public SurfaceView previewSurfaceView;
    private final static String LOG_TAG = "LOG_TAG";
    public SharedPreMng mSharedPreMng;
    public Camera camera = null;
    private Handler cameraHandler;
    /**
     * Default for the first open; startPreview overwrites it with the id that was actually opened.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * While true, startCamera logs and opens nothing.
     */
    private boolean waitForPermission = false;
    /**
     * Compared with == against the configured count, so a capture fires only on that exact
     * attempt; it is reset to zero after each capture.
     */
    public int numberTimeWrongPassword = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreMng = new SharedPreMng(this);
        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
    }

    /**
     * Needs faTemplate already set, because initViewService reads it; onStartCommand assigns it
     * first.
     */
    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.service_pattern_fa, null);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        // Not focusable, so key input goes to the window beneath, while touches inside this
        // full-screen view still reach the pattern grid.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        // Both need the draw-over-other-apps permission.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        mWindow.addView(mView, layoutParams);
        initViewService();


        // Direct fingerprint listening only on API 23 and above with the preference on; results
        // return through the FAIFingerAuthorListener methods below.
        if (mSharedPreMng.isAllowUseFingerprint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
            if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                mImgFingerprint.setVisibility(View.VISIBLE);
                mFAFingerPrintAuthentication.authenticate();
            }
        }

        // Left null when intruder selfie is off, which makes setSurface do nothing and makes every
        // capture check below fail.
        if (mSharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }

    /**
     * Registered only when FAFingerActivity is launched from onStartCommand; success and failure
     * arrive as these two local actions.
     */
    private void registerFingerReceiver() {
        IntentFilter intentFilter = new IntentFilter("FINGER_SUCCESS_ACTION");
        intentFilter.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerReceiver, intentFilter);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    private void initViewService() {

        mImvApp = mView.findViewById(R.id.img_service_title);
        mImgBackground = mView.findViewById(R.id.img_background);

        // A default template uses a bundled resource; a custom one is loaded asynchronously by
        // Glide.
        if (faTemplate.isDefault()) {
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            Glide.with(this).load(faTemplate.getBackground(this)).into(mImgBackground);
        }

        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mFALock9View = mView.findViewById(R.id.lock_service_view);

        // Only custom templates supply node images; default templates keep the view's own.
        if (!faTemplate.isDefault()) {
            mFALock9View.setImageSrc(faTemplate.getNodeOnSrc(this), faTemplate.getNodeSrc(this));
        }
        mFALock9View.setLineColor(faTemplate.getDrawPatternColor(this));
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (mSharedPreMng.isVisiblePattern()) {
            mFALock9View.setDrawConnection(true);
        }

        mFALock9View.setGestureCallback(new FALock9View.GestureCallback() {
            @Override
            public void onGestureFinished(int[] nodes) {

                // The stored pass must equal the Arrays.toString form exactly: nodes {1, 5, 9}
                // become "[1, 5, 9]".
                if (Arrays.toString(nodes).equals(mSharedPreMng.getPassLock())) {
                    // After stopSelf, onDestroy removes the overlay and releases the camera and
                    // fingerprint helper.
                    mSharedPreMng.setPassWord(true);
                    LocalBroadcastManager.getInstance(FAServiceIncomingCallLockPattern.this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                    stopSelf();

                } else {
                    numberTimeWrongPassword++;
                    // The pattern path checks the vibrate-pattern preference, while the
                    // fingerprint-failure path checks the vibrate-pass one.
                    if (mSharedPreMng.getVibratePattern()) {
                        mVibrator.vibrate(500);
                    }
                    mShowToast(getString(R.string.toast_wrong_pass));

                    // The camera is non-null only after startPreview succeeded on the camera
                    // thread. With a count of 3, the third wrong attempt captures and resets the
                    // counter, so the sixth captures again.
                    if (previewSurfaceView != null && pictureCallback != null && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie()) {
                        camera.takePicture(null, null, pictureCallback);
                        numberTimeWrongPassword = 0;
                    }
                }
            }

            @Override
            public void onNodeConnected(int[] nodes) {

            }
        });
    }

    public void mShowToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onAuthenticationSucceeded() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        mSharedPreMng.setPassWord(true);
        stopSelf();
    }

    @Override
    public void onAuthenticationFailed(int errorCode) {

    }

    /**
     * A success action only sets the flag and stops, without the kill broadcast; any other action
     * counts as a wrong attempt.
     */
    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(intent.getAction())) {
                mSharedPreMng.setPassWord(true);
                stopSelf();
            } else {
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " +mSharedPreMng.getTimeIntruderSelfie());
                numberTimeWrongPassword++;
                if (mSharedPreMng.getVibratePass()) {
                    mVibrator.vibrate(500);
                }
                // Shakes the app icon as the failure cue.
                mImvApp.startAnimation(AnimationUtils.loadAnimation(FAServiceIncomingCallLockPattern.this, R.anim.shake));
                if (previewSurfaceView != null && pictureCallback != null && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie()) {
                    camera.takePicture(null, null, pictureCallback);
                    numberTimeWrongPassword = 0;
                }
            }
        }
    };

    /**
     * Ties the camera's life to the preview surface: opened when it is created, preview restarted
     * when it changes, released when it is destroyed.
     */
    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            // Same monitor as the synchronized camera methods, so this release can't interleave
            // with startPreview on the camera thread.
            synchronized (FAServiceIncomingCallLockPattern.this) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                camera = null;
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            startCamera(cameraId);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(LOG_TAG, "surfaceChanged callback " + width + "x" + height);
            // A size change before the camera has opened does nothing, since restartPreview checks
            // for null.
            restartPreview();
        }
    };


    /**
     * Runs on every start; does nothing while the preview view is null, as it is when intruder
     * selfie is off or no overlay has been built.
     */
    private void setSurface() {
        // assign callback
        if (previewSurfaceView != null) {
            SurfaceHolder holder = previewSurfaceView.getHolder();
            holder.addCallback(shCallback);
        }
    }

    /**
     * Reached from startPreview, which already holds the lock (reentrant), and from surfaceChanged
     * on the main thread.
     */
    public synchronized void restartPreview() {
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Orientation is fixed at 0; saved pictures are turned afterwards in onPictureTaken.
            camera.setDisplayOrientation(0);
            choosePictureResolution();
            camera.startPreview();
        }
    }

    /**
     * The handler thread is created once and reused; any open camera is released on the calling
     * thread before the new open is queued, since Camera.open can block.
     */
    protected void startCamera(final int cameraId) {
        if (cameraHandler == null) {
            HandlerThread cameraThread = new HandlerThread("CameraHandlerThread");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));

        if (!waitForPermission) {
            releaseCamera();
            // open the camera on the background thread
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview(cameraId, openCamera(cameraId));
                }
            });
        }
    }

    /**
     * Takes the first entry of the preview and picture size lists; their order comes from the
     * device, so this is not necessarily the largest size.
     */
    private void choosePictureResolution() {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        // take the first supported size
        Camera.Size previewSize = sizes.get(0);
        params.setPreviewSize(previewSize.width, previewSize.height);
        // Video sizes are only logged, and may be null on devices that report none.
        sizes = params.getSupportedVideoSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }
        // Picture sizes are applied together with the preview size in the single setParameters
        // call at the end.
        sizes = params.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }

        Camera.Size bestSize = sizes.get(0);
        params.setPictureSize(bestSize.width, bestSize.height);
        Log.d(LOG_TAG, "current preview size " + params.getPreviewSize().width + "x" + params.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + params.getPictureSize().width + "x" + params.getPictureSize().height);
        // hand over the camera parameters to the camera
        camera.setParameters(params);
    }

    /**
     * Returns null on any failure, for example camera in use, permission denied or bad id; the
     * exception is only printed.
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            Log.d(LOG_TAG, "opening camera " + cameraId);
            camera = Camera.open(cameraId);
            Log.d(LOG_TAG, "opened camera " + cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * A null camera from a failed open does nothing.
     */
    public synchronized void startPreview(int cameraId, Camera camera) {
        // It runs on the camera thread, under the same lock as releaseCamera, so a camera that
        // opens after onDestroy is released here.
        if (camera != null && mView == null) {
            camera.release();
            return;
        }
        if (camera != null) {
            try {
// retrieve the view in xml and hook up a holder
                SurfaceView view = mView.findViewById(R.id.preview_surface);
                SurfaceHolder previewHolder = view.getHolder();
                camera.setPreviewDisplay(previewHolder);
                // The field is assigned only after setPreviewDisplay succeeds; on IOException the
                // new camera is released and the field keeps its old value.
                this.camera = camera;
                this.cameraId = cameraId;
                restartPreview(); // issues start preview
            } catch (IOException e) {
                e.printStackTrace();
                camera.release();
            }
        }
    }

    /**
     * Nulling the field makes the capture checks fail until a new camera is opened.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Receives JPEG bytes from takePicture, writes them, then rewrites the file rotated.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // Preview stops after takePicture, so it is restarted first, saved or not, to
                // allow later captures. This uses the service's field, not the callback's camera
                // argument.
                FAServiceIncomingCallLockPattern.this.camera.startPreview();
                // Null when the folder can't be created; the picture is then discarded.
                File pictureFile = getOutputMediaFile();
                if (pictureFile != null) {

                    // Raw bytes are written first so BitmapFactory can decode them from the file.
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();

                    Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix matrix = new Matrix();
                    // Rotating by 270 swaps the sides: a 640x480 capture becomes 480x640, then
                    // overwrites the same file as JPEG at quality 85.
                    matrix.postRotate(270);
                    Bitmap rBmp = Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(), bmp.getHeight(), matrix, true);

                    FileOutputStream out = new FileOutputStream(pictureFile);
                    rBmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null decoded bitmap, is logged and swallowed, leaving
                // whatever was already written.
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    /**
     * Returns null if the folder is missing and mkdirs fails.
     */
    public File getOutputMediaFile() {
        File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Names resolve only to the second, so two captures in the same second get the same name
        // and the later overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mView lets startPreview release a camera whose open finishes after this point.
        if (mView != null) {
            mWindow.removeView(mView);
            mView = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mFAFingerPrintAuthentication != null) {
            mFAFingerPrintAuthentication.release();
            mFAFingerPrintAuthentication = null;
            // The receiver is unregistered only inside this block, once the fingerprint helper has
            // been released.
            unregisterFingerReceiver();
        }
        releaseCamera();
        if (cameraHandler != null) {
            // Quitting the looper ends the camera thread; queued opens that have not run yet are
            // dropped.
            cameraHandler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Loaded on every start, before initService, which reads it.
            faTemplate = mSharedPreMng.getTemplateForLockScreen();
            // A sticky restart delivers a null intent, and a start while the overlay is shown adds
            // no second one.
            boolean isCallEvent = intent != null && intent.getBooleanExtra("PHONE CALL", false);
            if (isCallEvent && mView == null) {
                initService();
                String packageId = intent.getStringExtra("GET_PACKAGEID");
                // If the package is unknown, NameNotFoundException skips the icon and the
                // fingerprint activity, but the overlay added by initService stays up.
                mImvApp.setImageDrawable(getPackageManager().getApplicationIcon(packageId));
                // The fingerprint helper exists only if initService created it, so this also
                // implies API 23 or later.
                if (mSharedPreMng.isAllowUseFingerprint() && mFAFingerPrintAuthentication != null && mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    Intent intentFinger = new Intent(this, FAFingerActivity.class);
                    // Launched as a new task that clears the existing task; results come back
                    // through fingerReceiver, registered right after.
                    intentFinger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentFinger.putExtra("PACKAGE_ID_OTHER_APP", packageId);
                    startActivity(intentFinger);
                    registerFingerReceiver();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setSurface();
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which isCallEvent treats as no call.
        return START_STICKY;
    }


}
