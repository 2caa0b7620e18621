/*
 * Shows a full-screen overlay that asks for the lock pattern before a locked app can be used, and
 * stops the service once the pattern or a fingerprint is accepted. onCreate loads the preferences
 * and the lock-screen template, adds the overlay and wires the pattern view. onStartCommand shows
 * the target app's icon, may launch FAFingerActivity and listen for its result, and hooks the
 * camera preview surface. Wrong attempts from the pattern view and from fingerReceiver raise one
 * shared counter, and a photo is taken when that counter equals the configured intruder-selfie
 * count. The camera is opened on a background HandlerThread once the preview surface exists, and
 * onDestroy tears down the overlay, fingerprint, receiver, camera and that thread.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAFingerActivity;
import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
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

public class FAServiceLockPattern extends Service implements FAIFingerAuthorListener {
    private static final String LOG_TAG = "ServiceLockPin LOG_TAG";
    public Vibrator mVibrator;
    public ImageView mImvApp;
    public SurfaceView previewSurfaceView;
    public SharedPreMng mSharedPreMng;
    public Camera camera = null;
    /**
     * Camera index passed to Camera.open by surfaceCreated; startPreview overwrites it with the id
     * of the camera it actually attached.
     */
    public int cameraId = 1;
    /**
     * Counts wrong attempts since the last intruder photo; both the gesture callback and
     * fingerReceiver raise it, and both reset it to 0 after calling takePicture.
     */
    public int numberTimeWrongPassword = 0; //lan nhap sai password
    public AdView adView;
    private View mView;
    private WindowManager mWindow;
    private ImageView mImgBackground;
    private FALock9View mFALock9View;
    private FATemplate faTemplate;
    private ImageView mImgFingerprint;
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    private boolean isMIUIDevices;
    private Toast toast;
    private Handler cameraHandler;
    private boolean waitForPermission = false;
    /**
     * Gets the outcome of FAFingerActivity over LocalBroadcastManager and is registered only from
     * onStartCommand. Any action other than FINGER_SUCCESS_ACTION, which in practice means
     * FINGER_FAIL_ACTION from the filter, is handled as one failed attempt.
     */
    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(intent.getAction())) {
                // Records the unlock in preferences before stopping; unlike the pattern path, this
                // branch sends no KILL_ACTIVITY_LOCK_KEY broadcast.
                mSharedPreMng.setPassWord(true);
                stopSelf();

            } else { // check pass sai
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + mSharedPreMng.getTimeIntruderSelfie());
                incrementWrongPasswordCount(); //Tinh tong so lan nhap sai password
                if (mSharedPreMng.getVibratePass()) {
                    mVibrator.vibrate(500);
                }

                // shake icon app
                Animation shake = AnimationUtils.loadAnimation(FAServiceLockPattern.this, R.anim.shake);
                mImvApp.startAnimation(shake);

                // A photo is taken only when the surface, camera and callback all exist and the
                // count equals the setting exactly. For example, with a setting of 3 the third
                // failure calls takePicture and the count restarts at 0, so the sixth failure
                // triggers the next photo.
                if (previewSurfaceView != null && pictureCallback != null
                        && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie()) { //Neu cho phep chup sai password
                    try {
                        camera.takePicture(null, null, pictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reset even when takePicture threw, so the next photo needs another full run
                    // of failures.
                    numberTimeWrongPassword = 0;
                }
            }
        }
    };
    /**
     * Gets the JPEG bytes from takePicture and writes them to a timestamped file. It then decodes
     * that file, rotates the image by a fixed 270 degrees and overwrites the same file at JPEG
     * quality 85.
     */
    public  Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File pictureFile = getOutputMediaFile();

                // Null means the intruder folder could not be created, and the capture is then
                // dropped.
                if (pictureFile != null) {
                    // The raw bytes are written first so that BitmapFactory can decode them from
                    // the file path.
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();

                    Bitmap mbitmap = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix mat = new Matrix();
                    mat.postRotate(270);
                    Bitmap bMapRotate = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(), mbitmap.getHeight(), mat, true);

                    FileOutputStream fout = new FileOutputStream(pictureFile);
                    bMapRotate.compress(Bitmap.CompressFormat.JPEG, 85, fout);
                    fout.flush();
                    fout.close();
                    // Preview stops after takePicture, so it is restarted here to keep the camera
                    // ready for a later capture.
                    FAServiceLockPattern.this.camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };
    /**
     * Ties the camera's lifetime to the preview surface: creation opens the camera, a change
     * reapplies sizes and restarts the preview, and destruction stops and releases it.
     */
    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            // Uses the service monitor, the same lock held by startPreview, restartPreview and
            // releaseCamera, so it cannot interleave with the camera thread attaching a camera.
            synchronized (FAServiceLockPattern.this) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                camera = null;
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            // Returns at once; the open and attach happen on the camera thread.
            startCamera(cameraId);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(LOG_TAG, "surfaceChanged callback " + width + "x" + height);
            // Does nothing until startPreview has stored a camera.
            restartPreview();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the template must be loaded before initService, because initViewService
        // reads faTemplate.
        mSharedPreMng = new SharedPreMng(this);
        faTemplate = mSharedPreMng.getTemplateForLockScreen();
        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
        initService();
        // Must come after initService, because it looks up the banner container inside mView.
        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        LinearLayout llContainer = mView.findViewById(R.id.llBanner);
        AdsUtils.loadBannerAd(getApplicationContext(), llContainer);
    }

    /**
     * Listens for both the success and the fail action of the fingerprint activity; onDestroy
     * unregisters it.
     */
    private void registerFingerReceiver() {
        IntentFilter finger = new IntentFilter("FINGER_SUCCESS_ACTION");
        finger.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerReceiver, finger);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    /**
     * Builds a full-screen, translucent overlay above other apps. The window type is
     * TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before that.
     */
    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.service_pattern_fa, null);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        // Not focusable, so key events go to the window underneath, while touches on the overlay
        // still reach the pattern view.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Dialog;
        // If addView throws, for example when drawing over other apps is not permitted, setup goes
        // on with a detached view; onDestroy guards removeView for that case.
        try {
            mWindow.addView(mView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViewService();
        // fingerprint
        if (mSharedPreMng.isAllowUseFingerprint()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The service is its own listener, so a match arrives in
                // onAuthenticationSucceeded.
                mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
                if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    mImgFingerprint.setVisibility(View.VISIBLE);
                    mFAFingerPrintAuthentication.authenticate();
                } else {
                    mImgFingerprint.setVisibility(View.GONE);
                }
            } else {
                mImgFingerprint.setVisibility(View.GONE);
            }
        }

        // The preview surface is set only when intruder selfie is on, and setSurface later hooks
        // shCallback to it, which is what opens the camera. With the feature off it stays null, so
        // no photo is ever taken.
        if (mSharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }

    /**
     * Applies the template to the overlay, namely the background, the node images and the line
     * color. It then installs the gesture callback that checks each finished pattern.
     */
    private void initViewService() {
        mImvApp = mView.findViewById(R.id.img_service_title);
        mImgBackground = mView.findViewById(R.id.img_background);

        // A default template hides the background view, while a custom one loads its image with
        // Glide.
        if (faTemplate.isDefault()) {
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
            mImgBackground.setVisibility(View.GONE);
        } else {
            mImgBackground.setVisibility(View.VISIBLE);
            Glide.with(this).load(faTemplate.getBackground(this)).into(mImgBackground);
        }

        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mFALock9View = mView.findViewById(R.id.lock_service_view);
        if (!faTemplate.isDefault()) {
            mFALock9View.setImageSrc(faTemplate.getNodeOnSrc(this), faTemplate.getNodeSrc(this));
        }
        mFALock9View.setLineColor(faTemplate.getDrawPatternColor(this));
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The drawn path stays hidden unless the visible-pattern preference is on.
        if (mSharedPreMng.isVisiblePattern()) {
            mFALock9View.setDrawConnection(true);
        }

        mFALock9View.setGestureCallback(new FALock9View.GestureCallback() {
            @Override
            public void onGestureFinished(int[] nodes) {

                // Compares the drawn node indices as Arrays.toString text; for example, nodes {0,
                // 1, 2} become "[0, 1, 2]", so the stored pass must be saved in that exact format.
                if (Arrays.toString(nodes).equals(mSharedPreMng.getPassLock())) {
                    mSharedPreMng.setPassWord(true);
                    // Lets local receivers listening for KILL_ACTIVITY_LOCK_KEY know that the
                    // unlock succeeded before the service stops.
                    LocalBroadcastManager.getInstance(FAServiceLockPattern.this)
                            .sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                    stopSelf();
                } else {
                    incrementWrongPasswordCount();
                    if (mSharedPreMng.getVibratePattern()) {
                        mVibrator.vibrate(500);
                    }
                    mShowToast(getString(R.string.toast_wrong_pass));
                    //Neu cho phep chup su co
                    if (previewSurfaceView != null && pictureCallback != null
                            && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie() ) { //Neu cho phep chup sai password
                        try {
                            camera.takePicture(null, null, pictureCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        numberTimeWrongPassword = 0;
                    }
                }
            }

            @Override
            public void onNodeConnected(int[] nodes) {
            }
        });
    }

    /**
     * Cancels the previous toast first, so quick repeated wrong attempts replace the message
     * instead of queueing.
     */
    public void mShowToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Does nothing unless intruder selfie set previewSurfaceView; the camera is opened later by
     * surfaceCreated, not here.
     */
    private void setSurface() {
        if (previewSurfaceView != null) {
            previewSurfaceView.getHolder().addCallback(shCallback);
        }
    }

    /**
     * Display orientation is fixed at 0, and choosePictureResolution requires the non-null camera
     * checked here.
     */
    public synchronized void restartPreview() {
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            camera.setDisplayOrientation(0);
            choosePictureResolution();
            camera.startPreview();
        }
    }

    /**
     * Creates the camera HandlerThread on first use and releases any current camera on the calling
     * thread. It then opens and attaches the new camera on the camera thread, so Camera.open does
     * not run on the caller.
     */
    protected void startCamera(final int cameraId) {

        if (cameraHandler == null) {
            HandlerThread thread = new HandlerThread("CameraHandlerThread");
            thread.start();
            cameraHandler = new Handler(thread.getLooper());
        }
        Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));
        if (!waitForPermission) {
            releaseCamera();
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview(cameraId, openCamera(cameraId));
                }
            });
        }
    }

    /**
     * Takes the first entry of the supported preview and picture size lists, whatever order the
     * camera reports; video sizes are only logged.
     */
    private void choosePictureResolution() {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : supportedPreviewSizes) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        Camera.Size desiredSize = supportedPreviewSizes.get(0);
        params.setPreviewSize(desiredSize.width, desiredSize.height);

        // null when the camera has no separate video sizes
        List<Camera.Size> supportedVideoSizes = params.getSupportedVideoSizes();
        if (supportedVideoSizes != null) {
            for (Camera.Size size : supportedVideoSizes) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }

        List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
        Camera.Size pictureSize = supportedPictureSizes.get(0);
        for (Camera.Size size : supportedPictureSizes) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        params.setPictureSize(pictureSize.width, pictureSize.height);

        Log.d(LOG_TAG, "current preview size " + params.getPreviewSize().width
                + "x" + params.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + params.getPictureSize().width
                + "x" + params.getPictureSize().height);
        camera.setParameters(params);
    }

    /**
     * Returns null on any failure to open, such as the camera being busy or missing, and
     * startPreview ignores a null camera.
     */
    public static Camera openCamera(int cameraId) {
        Camera camera;
        try {
            Log.d("LOG_TAG", "opening camera " + cameraId);
            camera = Camera.open(cameraId);
            Log.d("LOG_TAG", "opened camera " + cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return camera;
    }

    /**
     * The field is assigned only after setPreviewDisplay succeeds. On IOException the new camera
     * is released and the field keeps its old value. It runs on the camera thread, under the same
     * lock as releaseCamera, so a camera opened after onDestroy (mView null) is released here.
     */
    public synchronized void startPreview(int cameraId, Camera camera) {
        if (camera != null) {
            try {
                if (mView != null) {
                    previewSurfaceView = mView.findViewById(R.id.preview_surface);
                    camera.setPreviewDisplay(previewSurfaceView.getHolder());

                    this.camera = camera;
                    this.cameraId = cameraId;
                    restartPreview();

                } else {
                    camera.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
                camera.release();
            }
        }
    }

    /**
     * Runs under the same lock as startPreview, so the field is never cleared while the camera
     * thread is assigning it.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Names files IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two captures within the
     * same second share one path.
     */
    public File getOutputMediaFile() {
        File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Uses post-increment, so the field grows by one and the value returned is the count from
     * before; callers ignore that return value.
     */
    private int incrementWrongPasswordCount() {
        return numberTimeWrongPassword++;
    }

    /**
     * Runs on every start, and after onCreate on the first one. A NameNotFoundException for an
     * unknown package also skips the fingerprint step, because both sit in the same try.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                String packageId = intent.getStringExtra("GET_PACKAGEID");
                if (packageId != null) { // app call service
                    mImvApp.setImageDrawable(getPackageManager().getApplicationIcon(packageId));
                }

                if (mFAFingerPrintAuthentication != null) { // use fingerprint
                    if (mSharedPreMng.isAllowUseFingerprint()) {
                        if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                            // Opens FAFingerActivity in a new, cleared task, then registers
                            // fingerReceiver for its broadcasts.
                            Intent intFinger = new Intent(this, FAFingerActivity.class);
                            intFinger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intFinger);
                            registerFingerReceiver();
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Still runs when the intent is null, as it is on a sticky restart.
        setSurface();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            // An overlay whose addView failed was never attached.
            try {
                mWindow.removeView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null mView also tells a late startPreview on the camera thread to release its
            // camera instead of keeping it.
            mView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mFAFingerPrintAuthentication != null) {
                mFAFingerPrintAuthentication.release();
                mFAFingerPrintAuthentication = null;
                // The receiver is unregistered only when the fingerprint object exists, which is
                // also the condition under which onStartCommand registered it.
                unregisterFingerReceiver();
            }
        }

        releaseCamera();
        if (cameraHandler != null) {
            // Quitting drops any pending open; an open already in progress finishes, and
            // startPreview then releases that camera because mView is null.
            cameraHandler.getLooper().quit();
        }
    }

    @Override
    public void onAuthenticationSucceeded() {
        // A match from the in-service sensor is handled like a correct pattern.
        mSharedPreMng.setPassWord(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        stopSelf();
    }

    @Override
    public void onAuthenticationFailed(int count) {
    }

}
