/*
 * Shows a lock screen that guards another app with a drawn pattern and, when allowed and
 * supported, a fingerprint, styled by the lock-screen template from SharedPreMng. A correct
 * pattern or fingerprint closes the screen, opening FAMainActivity first when the launch action is
 * ACTION_MAIN. Wrong attempts from both paths add to one shared counter. With intruder selfie on,
 * the preview surface's callback opens a camera on a background HandlerThread and attaches it on
 * the main thread. A picture is taken when the counter reaches the configured count, and onDestroy
 * releases the fingerprint helper, the camera and its thread.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPattern;
import com.bradator.applock.security.fingerprint.service.FAServiceIncomingCallLockPin;
import com.bradator.applock.security.fingerprint.service.FAServiceLockDIY;
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;
import com.bradator.applock.security.fingerprint.view.FALock9View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FALockPatternActivity extends AppCompatActivity implements FAIFingerAuthorListener {


    /**
     * Lock-screen template read once in onCreate; it decides the pattern node images, line colour
     * and background.
     */
    private FATemplate faTemplate;
    private ImageView mImgBackground;
    public SharedPreMng mSharedPreMng;
    public Vibrator mVibrator;
    private ImageView mImgFingerprint;

    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    /**
     * Action of the launching intent; when it equals ACTION_MAIN (case ignored), a successful
     * unlock also starts FAMainActivity.
     */
    private String action;
    private static final String LOG_TAG = "LOG_TAG";
    /**
     * Set only by startPreview after the preview display is attached, and cleared by releaseCamera
     * and surfaceDestroyed; every camera call first checks it for null.
     */
    public Camera camera = null;
    /**
     * Id passed to Camera.open through surfaceCreated and startCamera, and to getCameraInfo in
     * restartPreview to read facing and sensor orientation.
     */
    public int cameraId = 1;
    public ImageView img_service_title;
    /**
     * Counts failures from both the pattern and the fingerprint callbacks. It goes back to 0 only
     * after a capture is attempted, so with the selfie count at 3, the third failure in a row
     * triggers the photo.
     */
    public int numberTimeWrongPassword = 0;
    /**
     * Created lazily by the first startCamera and kept for the activity's lifetime so Camera.open
     * runs off the main thread; onDestroy quits its looper.
     */
    private Handler cameraHandler;
    /**
     * When true, startCamera only logs and does not open a camera.
     */
    private boolean waitForPermission = false;

    /**
     * Listens on the local broadcast action registered in onCreate and closes this screen;
     * onDestroy unregisters it.
     */
    private final BroadcastReceiver killLockActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Receives the JPEG bytes from takePicture. It writes them to a new intruder file, decodes
     * that file, rotates the bitmap by 270 degrees and overwrites the same file as a JPEG at
     * quality 85. When getOutputMediaFile returns null, nothing is saved and the preview is not
     * restarted.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File pictureFile = getOutputMediaFile();

                if (pictureFile != null) {
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();

                    Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getPath());

                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    FileOutputStream out = new FileOutputStream(pictureFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    // Preview stops after takePicture, so it is started again to keep the camera
                    // ready for a later capture.
                    FALockPatternActivity.this.camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    public SurfaceView previewSurfaceView;
    /**
     * Ties the camera's lifetime to the preview surface. A newly created surface opens the camera,
     * a size change reapplies orientation and sizes, and a destroyed surface stops and releases
     * it.
     */
    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");

            FALockPatternActivity.this.startCamera(cameraId);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(LOG_TAG, "surfaceChanged callback " + w + "x" + h);
            restartPreview();
        }
    };
    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock_pattern_fa);

        // hide keyboard
        Utils.hideKeyboard(this);
        mSharedPreMng = new SharedPreMng(this);
        // The template must be non-null here, because it is dereferenced right away.
        faTemplate = mSharedPreMng.getTemplateForLockScreen();
        FALock9View lock9View = findViewById(R.id.lock_service_view);
        if (!faTemplate.isDefault()) {
            lock9View.setImageSrc(faTemplate.getNodeOnSrc(FALockPatternActivity.this), faTemplate.getNodeSrc(FALockPatternActivity.this));
        }
        lock9View.setLineColor(faTemplate.getDrawPatternColor(FALockPatternActivity.this));
        mImgFingerprint = findViewById(R.id.img_fingerprint);
        img_service_title = findViewById(R.id.img_service_title);
        mImgBackground = findViewById(R.id.img_background_pattern);

        if (faTemplate.isDefault()) {
            mImgBackground.setVisibility(View.GONE);
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            mImgBackground.setVisibility(View.VISIBLE);
            Glide.with(this).load(faTemplate.getBackground(FALockPatternActivity.this)).into(mImgBackground);
        }

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The preview surface is only looked up when intruder selfie is on. setSurface skips a
        // null surface, so with the feature off no surface callback is added and the camera is
        // never opened.
        if (mSharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = findViewById(R.id.preview_surface);
        }

        Intent intent = getIntent();

        if (intent != null) {
            action = intent.getAction();

            try {
                // The guarded app's package name comes in the "PACKAGE_ID_OTHER_APP" extra. If
                // that package is not found, the exception is printed and the title image keeps
                // its layout default.
                Drawable icon = getPackageManager().getApplicationIcon(intent.getStringExtra("PACKAGE_ID_OTHER_APP"));

                img_service_title.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // show lines
        if (mSharedPreMng.isVisiblePattern()) {
            lock9View.setDrawConnection(true);
        }

        lock9View.setGestureCallback(new FALock9View.GestureCallback() {
            @Override
            public void onGestureFinished(int[] pattern) {
                // The drawn node sequence is turned into text such as "[1, 2, 3]" and compared
                // with the stored pass, so the pass must be stored in that same form.
                if (Arrays.toString(pattern).equals(mSharedPreMng.getPassLock())) {
                    mSharedPreMng.setPassWord(true);
                    // Only an ACTION_MAIN launch goes on to FAMainActivity; other launches just
                    // finish and return to whatever is underneath.
                    if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
                        startActivity(new Intent(FALockPatternActivity.this, FAMainActivity.class));
                    }
                    finish();
                } else {
                    numberTimeWrongPassword++;
                    if (mSharedPreMng.getVibratePattern()) {
                        mVibrator.vibrate(500);
                    }
                    mShowToast(getString(R.string.toast_wrong_pass));

                    // shake animation
                    img_service_title.startAnimation(AnimationUtils.loadAnimation(FALockPatternActivity.this, R.anim.shake));

                    // A capture needs a surface, an attached camera and the count to equal the
                    // selfie setting exactly; the counter resets only when these all hold.
                    if (previewSurfaceView != null && pictureCallback != null && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie()) {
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
            public void onNodeConnected(int[] pattern) {

            }
        });


        MyLogs.d("LockPatternActivity: mSharedPreMng.isAllowUseFingerprint() "
                + mSharedPreMng.isAllowUseFingerprint());

        // With fingerprint allowed, the icon appears and authentication starts only on Android M
        // or later with a supported sensor; results come back through this activity's
        // FAIFingerAuthorListener methods. With it not allowed, the icon keeps its layout
        // visibility.
        if (mSharedPreMng.isAllowUseFingerprint()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);

                if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    // show UI
                    mImgFingerprint.setVisibility(View.VISIBLE);
                    mFAFingerPrintAuthentication.authenticate();
                } else {
                    mImgFingerprint.setVisibility(View.GONE);
                }
            } else {
                mImgFingerprint.setVisibility(View.GONE);
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(killLockActivity, new IntentFilter("KILL_ACTIVITY_LOCK_KEY"));
        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        AdsUtils.loadBannerAd(this, (LinearLayout) findViewById(R.id.llBanner));
    }

    /**
     * Only registers the surface callback; the camera itself opens later in surfaceCreated.
     */
    private void setSurface() {
        if (previewSurfaceView != null) {
            SurfaceHolder surfaceHolder = previewSurfaceView.getHolder();
            surfaceHolder.addCallback(shCallback);
        }
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor orientation. Front
     * camera, sensor 270 and display 90: (270+90)%360 = 0, then (360-0)%360 = 0. Back camera,
     * sensor 90 and display 0: (90-0+360)%360 = 90. It then sets sizes and starts the preview, and
     * does nothing without a camera.
     */
    public void restartPreview() {
        if (camera != null) {
            int rotation = (this.getWindowManager().getDefaultDisplay())
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, info);
            int orientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = (info.orientation + degrees) % 360;
                orientation = (360 - orientation) % 360;  // compensate the mirror
            } else { // back-facing
                orientation = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(orientation);


            choosePictureResolution();


            // start preview with new settings
            camera.startPreview();
        }
    }

    /**
     * Any camera held now is released on the main thread before the new open is posted.
     * Camera.open runs on the handler thread, and the result is handed back to the main thread for
     * startPreview.
     */
    protected void startCamera(final int cameraId) {
        if (this.cameraHandler == null) {
            HandlerThread cameraThread = new HandlerThread("CameraHandlerThread");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));
        if (!waitForPermission) {
            releaseCamera();
            cameraHandler.post(new Runnable() {
                @Override
                @WorkerThread
                public void run() {
                    final Camera camera = openCamera(cameraId);

                    runOnUiThread(new Runnable() {
                        @MainThread
                        @Override
                        public void run() {
                            startPreview(cameraId, camera);
                        }
                    });
                }
            });
        }
    }

    /**
     * Takes the first entry of the supported preview and picture size lists, logs every option,
     * and applies both with one setParameters call. It needs a non-null camera.
     */
    private void choosePictureResolution() {
        Camera.Parameters params = camera.getParameters();

        List<Camera.Size> pSize = params.getSupportedPreviewSizes();
        for (Camera.Size size : pSize) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        // TODO: Decide criterion for choosing preview resolution.
        params.setPreviewSize(pSize.get(0).width, pSize.get(0).height);

        // null when the camera has no separate video sizes
        List<Camera.Size> vSize = params.getSupportedVideoSizes();
        if (vSize != null) {
            for (Camera.Size size : vSize) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }

        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        for (Camera.Size size : sizes) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        // TODO: Decide criterion for choosing picture resolution.
        params.setPictureSize(sizes.get(0).width, sizes.get(0).height);

        Log.d(LOG_TAG, "current preview size " + params.getPreviewSize().width + "x" + params.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + params.getPictureSize().width + "x" + params.getPictureSize().height);

        // finally apply changes
        camera.setParameters(params);
    }

    /**
     * A null camera, as from a failed open, is ignored. The camera and id are stored only after
     * the preview display is attached; if attaching throws IOException, the camera is released and
     * never stored, so later calls see no camera.
     */
    public void startPreview(int cameraId, Camera camera) {
        if (camera != null) {
            // attach camera to preview UI
            try {
                previewSurfaceView = this.findViewById(R.id.preview_surface);
                camera.setPreviewDisplay(previewSurfaceView.getHolder());

                this.camera = camera;
                this.cameraId = cameraId;

                restartPreview();

            } catch (IOException e) {
                e.printStackTrace();

                // get rid of orphan
                camera.release();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns null when the intruder folder is missing and cannot be created. Otherwise it returns
     * an unwritten file named IMG_ plus a timestamp to the second, such as
     * IMG_yyyyMMdd_HHmmss.jpg.
     */
    public File getOutputMediaFile() {
        File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * Uses post-increment, so it returns the count before adding one: a count of 2 returns 2 and
     * leaves 3.
     */
    static int incrementWrongPasswordCount(FALockPatternActivity activity) {
        return activity.numberTimeWrongPassword++;
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened, and startPreview treats
     * null as nothing to attach.
     */
    public static Camera openCamera(int id) {
        try {
            Log.d(LOG_TAG, "opening camera " + id);
            Camera result = Camera.open(id);
            Log.d(LOG_TAG, "opened camera " + id);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void mShowToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the callback again is harmless, as a holder keeps each callback once.
        // surfaceCreated is what opens the camera.
        setSurface();
    }

    @Override
    protected void onPause() {
        // The callback stays while the screen is only left, so surfaceDestroyed releases the
        // camera when the surface goes and surfaceCreated opens it again on return.
        if (previewSurfaceView != null && isFinishing()) {
            SurfaceHolder surfaceHolder = previewSurfaceView.getHolder();
            surfaceHolder.removeCallback(shCallback);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper is only built on M or later, so it is released only under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mFAFingerPrintAuthentication != null) {
                mFAFingerPrintAuthentication.release();
                mFAFingerPrintAuthentication = null;
            }
        }

        // Releases a camera still held if surfaceDestroyed has not already done so, then stops the
        // camera thread so it does not outlive the activity.
        releaseCamera();
        if (cameraHandler != null) {
            cameraHandler.getLooper().quit();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(killLockActivity);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends a different action from the one this screen listens for, so the back key closes
        // this screen without triggering its own receiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY"));
        finish();
    }

    @Override
    public void onAuthenticationFailed(int errorCode) {
        MyLogs.d("Dev - getTimeIntruderSelfie " + mSharedPreMng.getTimeIntruderSelfie());

        numberTimeWrongPassword++;
        if (mSharedPreMng.getVibratePass()) {
            mVibrator.vibrate(500);
        }
        // shake animation
        img_service_title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

        if (previewSurfaceView != null && pictureCallback != null && camera != null && numberTimeWrongPassword == mSharedPreMng.getTimeIntruderSelfie()) {
            try {
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                //                                nothing
            }
            numberTimeWrongPassword = 0;
        }
    }

    @Override
    public void onAuthenticationSucceeded() {
        if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
            startActivity(new Intent(this, FAMainActivity.class));
        }

        finish();

        stopService(new Intent(this, FAServiceIncomingCallLockPattern.class));
        stopService(new Intent(this, FAServiceIncomingCallLockPin.class));
        stopService(new Intent(this, FAServiceLockDIY.class));
    }

}
