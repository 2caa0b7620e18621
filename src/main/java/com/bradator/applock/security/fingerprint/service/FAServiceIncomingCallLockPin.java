/*
 * Shows a full-screen PIN pad overlay on top of another app when started with a true "PHONE CALL"
 * extra. A correct passcode or a successful fingerprint unlocks it: the service calls
 * setPassWord(true), broadcasts KILL_ACTIVITY_LOCK_KEY and stops itself. onStartCommand builds the
 * overlay through initService, which inflates the keypad, draws one empty slot per passcode digit
 * and may start fingerprint authentication. Digit taps flow through onClick, addText and
 * validatePassword. When the count of wrong attempts equals the configured intruder-selfie
 * threshold, a front-camera picture is saved as a rotated JPEG. The camera is opened on a
 * background handler thread once the preview surface exists, and onDestroy removes the overlay and
 * releases the camera and its thread.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAFingerActivity;
import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.DeviceUtils;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the ten digit buttons and as the fingerprint listener, so
 * keypad and fingerprint results both land on this instance's shared state.
 */
public class FAServiceIncomingCallLockPin extends Service implements View.OnClickListener, FAIFingerAuthorListener {

    private static final String LOG_TAG = "ServiceLockPin LOG_TAG";

    /**
     * Read once in onCreate; decides which keypad layout is inflated and whether digit and
     * background images come from resources or are loaded with Glide.
     */
    private FATemplate faTemplate;
    public SharedPreMng sharedPreMng;
    private View mView;
    private View itemView;
    public TextView tv_notify;
    private ImageView mImgFingerprint;
    private WindowManager mWindow;
    private ImageButton mImbDone;
    private ImageButton mImbRemove;
    public LinearLayout mLLPassCode;
    /**
     * Digits entered so far, in tap order; cleared after every wrong attempt and fingerprint
     * failure.
     */
    public ArrayList<Integer> arrNumber;
    /**
     * Slot image views in the same order as the children of mLLPassCode, so position i in this
     * list is the slot for digit i.
     */
    public ArrayList<ImageView> mImageViews;
    private ImageView img_title;
    /**
     * Index of the slot filled by the latest digit; -1 means nothing entered. onClick increments
     * it before each digit, so after two taps it is 1, and the erase button decrements it.
     */
    public int indexPassCode = -1;
    private ImageView mImgBackground;

    public SurfaceView previewSurfaceView;
    public Camera camera = null;
    /**
     * Starts as the front camera and is replaced by startPreview only after a camera opens and
     * gets its preview display.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;//1
    /**
     * Counts wrong PIN entries and fingerprint-failure broadcasts, and is reset to 0 when a
     * picture is triggered; with a threshold of 3, the third wrong entry takes a picture and
     * counting starts over.
     */
    public int numberTimeWrongPassword = 0;

    private Vibrator vibrator;

    private boolean isMIUIDevices;

    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    /**
     * Created lazily by startCamera; its looper is quit in onDestroy, which ends the thread.
     */
    private Handler cameraHandler;

    /**
     * While true, startCamera leaves the camera closed.
     */
    private boolean waitForPermission = false;
    /**
     * Receives the result broadcasts of the fingerprint activity; any action other than
     * FINGER_SUCCESS_ACTION, including FINGER_FAIL_ACTION, takes the failure branch.
     */
    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLogs.e("FingerActivity - action ");
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                // Success follows the same steps as onAuthenticationSucceeded: the lock screen is
                // told to close, the unlock is stored, and the slots are redrawn filled before the
                // service stops.
                LocalBroadcastManager.getInstance(FAServiceIncomingCallLockPin.this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                sharedPreMng.setPassWord(true);
                if (mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle2);
                stopSelf();
            } else {
                // Failure discards the digits typed so far, redraws empty slots and counts toward
                // the intruder-selfie threshold.
                tv_notify.setText(R.string.authentication_fail);
                arrNumber.clear();
                if (mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle); // no fill
                numberTimeWrongPassword++;

                MyLogs.d("Tester - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

                // A picture needs the selfie preview view, the callback and an opened camera;
                // without any of them the count keeps rising and nothing is captured.
                if (previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        try {
                            camera.takePicture(null, null, pictureCallback);
                        } catch (Exception e) {
                        }
                        numberTimeWrongPassword = 0;
                    }
                }

                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

                if (previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        camera.takePicture(null, null, pictureCallback);
                        numberTimeWrongPassword = 0;
                    }
                }
            }
        }
    };

    /**
     * Writes the captured JPEG bytes to a new timestamped file, then decodes that file, rotates it
     * and writes it back; if no file can be made, nothing is saved, and any exception is only
     * logged.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The camera stops its preview after takePicture, so it is restarted first, saved
                // or not, to allow a later capture.
                FAServiceIncomingCallLockPin.this.camera.startPreview();
                File mediaFile = getOutputMediaFile();
                if (mediaFile != null) {
                    FileOutputStream fos = new FileOutputStream(mediaFile.getPath());
                    fos.write(data);
                    fos.close();

                    // Rotating by 270 degrees swaps width and height, so a 640x480 capture is
                    // stored as 480x640 and re-encoded at JPEG quality 85 over the same file.
                    Bitmap myBitmap = BitmapFactory.decodeFile(mediaFile.getPath());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    FileOutputStream out = new FileOutputStream(mediaFile);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    /**
     * Ties the camera's lifetime to the preview surface: open when it is created, configure and
     * start the preview when its size is known, release when it is destroyed.
     */
    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            // Locks the same monitor as the synchronized methods, so this release cannot
            // interleave with startPreview running on the camera thread.
            synchronized (FAServiceIncomingCallLockPin.this) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;

                }
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            // Opening is asynchronous, so surfaceChanged can run before the camera exists;
            // restartPreview then does nothing, and startPreview restarts the preview itself once
            // the camera opens.
            startCamera(cameraId);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(LOG_TAG, "surfaceChanged callback " + w + "x" + h);
            // surface size is available, can finalize camera setup
            restartPreview();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the template are loaded here so they exist before onStartCommand builds
        // the views that read them.
        sharedPreMng = new SharedPreMng(this);
        faTemplate = sharedPreMng.getTemplateForLockScreen();

        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
        MyLogs.e("Log test = " + isMIUIDevices);
    }

    /**
     * Adds the overlay window and wires its views; every other view access in the class depends on
     * this having run first.
     */
    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.service_pin_fa, null);
        mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;
        // The overlay does not take input focus, so key events go to the window behind it while
        // touches on its views still arrive.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT below it;
        // both need the draw-over-other-apps permission.
        param.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.format = PixelFormat.TRANSLUCENT;
        param.windowAnimations = android.R.style.Animation_Dialog;
        mWindow.addView(mView, param);

        // initViewService must create mImageViews first, because initUIPassCode draws nothing
        // while that list is null.
        initViewService();
        initUIPassCode(R.drawable.circle);

        // Fingerprint is tried only when the user allows it, the platform is API 23 or later and
        // the sensor is supported; otherwise the fingerprint icon keeps its layout visibility.
        if (sharedPreMng.isAllowUseFingerprint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
            if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                mImgFingerprint.setVisibility(View.VISIBLE);
                mFAFingerPrintAuthentication.authenticate();
            }
        }
        // The preview view is kept only with intruder selfie enabled; setSurface uses it to decide
        // whether the camera is ever opened.
        if (sharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }

    /**
     * Finds the overlay's views, inflates the keypad that matches the template and installs the
     * digit, erase and long-press handlers.
     */
    private void initViewService() {
        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);
        arrNumber = new ArrayList<>();
        mImageViews = new ArrayList<>();
        mLLPassCode = mView.findViewById(R.id.ll_passcodes);

        RelativeLayout viewPattern = mView.findViewById(R.id.view_pattern);

        LayoutInflater inflaterPattern = LayoutInflater.from(this);
        // The non-default layout's digit buttons must be CircularImageView, because the Glide
        // calls below cast them to that type.
        itemView = inflaterPattern.inflate(faTemplate.isDefault() ? R.layout.custom_keyboard_layout_fa : R.layout.custom_keyboard_passlock_layout_fa, null, false);
        viewPattern.addView(itemView);

        mImbDone = itemView.findViewById(R.id.button_done);
        // The done button stays hidden because validatePassword runs on its own once the digit
        // count reaches the passcode length.
        mImbDone.setVisibility(View.INVISIBLE);

        mImbRemove = itemView.findViewById(R.id.button_erase);
        mImbRemove.setVisibility(View.VISIBLE);

        View button0 = itemView.findViewById(R.id.button0);
        View button1 = itemView.findViewById(R.id.button1);
        View button2 = itemView.findViewById(R.id.button2);
        View button3 = itemView.findViewById(R.id.button3);
        View button4 = itemView.findViewById(R.id.button4);
        View button5 = itemView.findViewById(R.id.button5);
        View button6 = itemView.findViewById(R.id.button6);
        View button7 = itemView.findViewById(R.id.button7);
        View button8 = itemView.findViewById(R.id.button8);
        View button9 = itemView.findViewById(R.id.button9);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);

        // A custom template supplies an image for each digit, loaded asynchronously into its
        // button.
        if (!faTemplate.isDefault()) {
            Glide.with(this).load(faTemplate.getPassCodeNum0(this)).into((CircularImageView) button0);
            Glide.with(this).load(faTemplate.getPassCodeNum1(this)).into((CircularImageView) button1);
            Glide.with(this).load(faTemplate.getPassCodeNum2(this)).into((CircularImageView) button2);
            Glide.with(this).load(faTemplate.getPassCodeNum3(this)).into((CircularImageView) button3);
            Glide.with(this).load(faTemplate.getPassCodeNum4(this)).into((CircularImageView) button4);
            Glide.with(this).load(faTemplate.getPassCodeNum5(this)).into((CircularImageView) button5);
            Glide.with(this).load(faTemplate.getPassCodeNum6(this)).into((CircularImageView) button6);
            Glide.with(this).load(faTemplate.getPassCodeNum7(this)).into((CircularImageView) button7);
            Glide.with(this).load(faTemplate.getPassCodeNum8(this)).into((CircularImageView) button8);
            Glide.with(this).load(faTemplate.getPassCodeNum9(this)).into((CircularImageView) button9);
        }

        tv_notify = mView.findViewById(R.id.tv_notify);
        img_title = mView.findViewById(R.id.img_title);
        mImgBackground = mView.findViewById(R.id.img_background_pass_code);

        // Default templates use a drawable resource for the background; custom ones load theirs
        // with Glide.
        if (faTemplate.isDefault()) {
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            Glide.with(this).load(faTemplate.getBackground(this)).into(mImgBackground);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mImbRemove.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the digits and rebuilds empty slot views.
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                return false;
            }
        });

        mImbRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Erase blanks the last filled slot and drops the last digit; with digits [4,7]
                // and index 1, slot 1 turns empty, the index becomes 0 and [4] remains. Nothing
                // happens when no digits are held.
                if (arrNumber.size() > 0 && mImageViews.size() > 0) {
                    indexPassCode--;
                    mImageViews.get(arrNumber.size() - 1).setImageResource(R.drawable.circle);
                    arrNumber.remove(arrNumber.size() - 1);
                }
            }
        });
    }

    /**
     * Listens on the local broadcast bus for both the success and the failure action of the
     * fingerprint activity.
     */
    private void registerFingerReceiver() {
        IntentFilter filter = new IntentFilter("FINGER_SUCCESS_ACTION");
        filter.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(FAServiceIncomingCallLockPin.this).registerReceiver(fingerReceiver, filter);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    /**
     * Appends one slot image with 6-pixel margins to mLLPassCode and records it in mImageViews, so
     * list position and child order stay the same.
     */
    private void createViewPinCode(int ic) {
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(6, 6, 6, 6);
        img.setLayoutParams(layoutParams);
        img.setImageResource(ic);
        mLLPassCode.addView(img);

        if (mImageViews != null) {
            mImageViews.add(img);
        }
    }

    /**
     * Rebuilds the slot views with the given drawable and resets the index to -1; callers remove
     * mLLPassCode's old children first so the layout and mImageViews stay in step. With a passcode
     * length of 4, four slots are drawn. arrNumber is not touched here.
     */
    public void initUIPassCode(int ic) {
        if (sharedPreMng != null && mImageViews != null) {
            mImageViews.clear();
            indexPassCode = -1;
            for (int i = 0; i < sharedPreMng.getLengthPassCode(); i++) {
                createViewPinCode(ic);
            }
        }
    }

    /**
     * Attaches the surface callback only when the selfie preview view was kept; that callback is
     * what starts and releases the camera.
     */
    private void setSurface() {
        if (previewSurfaceView != null) {
            previewSurfaceView.getHolder().addCallback(shCallback);
        }
    }

    /**
     * Does nothing until a camera is assigned; otherwise it applies display orientation 0 and the
     * chosen sizes, then starts the preview. Called from surfaceChanged and from startPreview.
     */
    public synchronized void restartPreview() {
        if (camera != null) {
            Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int degree = 0;
            camera.setDisplayOrientation(degree);
            choosePictureResolution();
            camera.startPreview();
        }
    }

    /**
     * Starts the camera thread once. It then releases any current camera right away and posts the
     * open and preview steps to that thread, so Camera.open never runs on the main thread.
     */
    protected void startCamera(final int id) {

        if (cameraHandler == null) {
            HandlerThread cameraThread = new HandlerThread("CameraHandlerThread");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        Log.d(LOG_TAG, "startCamera(" + id + "): " + (waitForPermission ? "waiting" : "proceeding"));

        if (!waitForPermission) {
            releaseCamera();

            // Because Camera.open runs on this looper thread, the camera delivers its callbacks,
            // pictureCallback included, on that thread.
            cameraHandler.post(new Runnable() {
                public void run() {
                    startPreview(id, openCamera(id));
                }
            });
        }
    }


    /**
     * Picks the first preview size and the first picture size in the lists the camera reports and
     * logs every supported size; the camera must already be open.
     */
    private void choosePictureResolution() {
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizes) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        params.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        if (videoSizes != null) {
            for (Camera.Size size : videoSizes) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        for (Camera.Size size : pictureSizes) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        params.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);

        Log.d(LOG_TAG, "current preview size " + params.getPreviewSize().width + "x" + params.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + params.getPictureSize().width + "x" + params.getPictureSize().height);

        camera.setParameters(params);
    }

    /**
     * Returns null when the camera cannot be opened, for example when it is in use or the id does
     * not exist; startPreview ignores a null camera.
     */
    public static Camera openCamera(int id) {
        Camera c = null;
        try {
            Log.d("LOG_TAG", "opening camera " + id);
            c = Camera.open(id);
            Log.d("LOG_TAG", "opened camera " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public synchronized void startPreview(final int id, final Camera inCam) {
        // If the preview display cannot be set, the new camera is released, and the camera field
        // and cameraId keep their earlier values. It runs on the camera thread, under the same
        // lock as releaseCamera, so a camera that opens after onDestroy is released here.
        if (inCam != null && mView == null) {
            inCam.release();
            return;
        }
        if (inCam != null) try {
            // The preview view is found again in the current overlay, and the camera is only kept
            // once its display is set, so a half-configured camera never reaches the camera field.
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
            inCam.setPreviewDisplay(previewSurfaceView.getHolder());
            camera = inCam;
            cameraId = id;
            // This covers the case where surfaceChanged ran before the camera finished opening.
            restartPreview();
        } catch (IOException e) {
            e.printStackTrace();
            inCam.release();
        }
    }

    /**
     * Can be called repeatedly; it only stops and releases when a camera is held, then clears the
     * field so later calls do nothing.
     */
    private synchronized void releaseCamera() {
        // stop and release camera
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    /**
     * Creates the intruder folder when needed and returns null if that fails. The file name is
     * IMG_ plus a date and time to the second, plus .jpg.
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

    private void addText(final int value) {
        // Input is dropped once more than 12 digits are held, for a -1 value, or when the index has
        // run past the last slot view.
        if (arrNumber.size() > 12 || value == -1 || indexPassCode >= mImageViews.size()) {
            return;
        }
        arrNumber.add(value);

        // onClick already advanced indexPassCode, so the first tap fills slot 0, the second slot
        // 1, and so on.
        mImageViews.get(indexPassCode).setImageResource(R.drawable.circle2);
        validatePassword();
    }

    /**
     * Checks only when the digit count equals the configured length; the digits are joined without
     * separators, so [1,2,3,4] becomes "1234", which is compared with the stored passcode string.
     */
    private void validatePassword() {
        StringBuilder sb = new StringBuilder();
        if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
            for (int j = 0; j < arrNumber.size(); j++) {
                sb.append(arrNumber.get(j));
            }
            MyLogs.d("#handleInputPassword");
            if (sb.toString().equals(sharedPreMng.getPassLock())) {
                // Success stores the unlock, tells the lock screen to close, and stops the
                // service, which removes the overlay in onDestroy.
                sharedPreMng.setPassWord(true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                stopSelf();
            } else {
                // A wrong passcode counts toward the selfie threshold, vibrates for 500 ms when
                // enabled, shakes the app icon and resets the slots for a new attempt.
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                arrNumber.clear();
                tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
                Animation shakeAnimation = AnimationUtils.loadAnimation(FAServiceIncomingCallLockPin.this, R.anim.shake);
                img_title.startAnimation(shakeAnimation);
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle); // no fill

                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

                // The picture is taken only on the exact attempt that equals the threshold, and
                // the counter then restarts from zero.
                if (previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        camera.takePicture(null, null, pictureCallback);
                        numberTimeWrongPassword = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Advancing the index before mapping the digit makes it point at the slot that addText
        // fills.
        indexPassCode++;

        int value;
        switch (v.getId()) {
            case R.id.button1:
                value = 1;
                break;
            case R.id.button2:
                value = 2;
                break;
            case R.id.button3:
                value = 3;
                break;
            case R.id.button4:
                value = 4;
                break;
            case R.id.button5:
                value = 5;
                break;
            case R.id.button6:
                value = 6;
                break;
            case R.id.button7:
                value = 7;
                break;
            case R.id.button8:
                value = 8;
                break;
            case R.id.button9:
                value = 9;
                break;
            // button0 has no case of its own and falls to this default, which gives it the value
            // 0.
            default:
                value = 0;
                break;
        }

        addText(value);
    }

    @Override
    public void onAuthenticationFailed(int error) {
        tv_notify.setText(R.string.authentication_fail);
        arrNumber.clear();
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle);
    }

    @Override
    public void onAuthenticationSucceeded() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        sharedPreMng.setPassWord(true);
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle2);

        LocalBroadcastManager.getInstance(FAServiceIncomingCallLockPin.this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only when fingerprint authentication was created, the same
        // condition onStartCommand needs before registering it.
        super.onDestroy();
        if (mFAFingerPrintAuthentication != null) {
            mFAFingerPrintAuthentication.release();
            mFAFingerPrintAuthentication = null;
            unregisterFingerReceiver();
        }
        if (mView != null) {
            mWindow.removeView(mView);
            // Clearing mView makes a camera that finishes opening after this point get released at
            // once by startPreview.
            mView = null;
        }

        releaseCamera();
        if (cameraHandler != null) {
            // Quitting the looper ends the camera thread, so no posted open runs after the service
            // is gone.
            cameraHandler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // a sticky restart delivers a null intent; a start while the overlay is shown adds no
            // second one
            if (intent != null && intent.getBooleanExtra("PHONE CALL", false) && mView == null) {
                initService();
                String pkgname = intent.getStringExtra("GET_PACKAGEID");
                // An unknown package name throws NameNotFoundException here; the overlay stays up
                // without the icon and the fingerprint activity is not launched.
                img_title.setImageDrawable(getPackageManager().getApplicationIcon(pkgname));

                // When fingerprint works, the fingerprint activity is started in a fresh task for
                // the locked package, and its result broadcasts are handled by fingerReceiver.
                if (sharedPreMng.isAllowUseFingerprint() && mFAFingerPrintAuthentication != null && mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    Intent localIntent = new Intent(this, FAFingerActivity.class);
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    localIntent.putExtra("PACKAGE_ID_OTHER_APP", pkgname);
                    startActivity(localIntent);
                    registerFingerReceiver();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs on every start, including sticky restarts, but only adds the surface callback when
        // the selfie preview view was kept.
        setSurface();
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // the null intent handled above.
        return START_STICKY;
    }
}
