/*
 * Shows a full-screen overlay window that asks for a PIN on an image keypad, and removes it with
 * stopSelf once the user gets through. onStartCommand builds the window only for starts flagged as
 * a phone call, showing the icon of the package named in the intent. It may also launch a
 * fingerprint activity whose result comes back as a local broadcast, while the service's own
 * fingerprint helper reports through the listener methods. Each keypad press flows through
 * onClick, addText and validatePassword, and a match or fingerprint success records the unlock in
 * SharedPreMng and stops the service. Wrong entries are counted, and when the count reaches the
 * intruder-selfie setting the front camera, opened on its own thread once the preview surface
 * exists, saves a picture to the intruder folder.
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
import android.graphics.drawable.Drawable;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as click listener for all ten digit buttons and as the listener its own
 * FAFingerPrintAuthentication instance reports to.
 */
public class FAServiceIncomingCallLockDiy extends Service implements View.OnClickListener, FAIFingerAuthorListener {

    public Vibrator vibrator;
    private static final String LOG_TAG = "ServiceLockDIY LOG_TAG";
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    private ImageView mImgFingerprint;
    /**
     * Image sources for the keypad, read from SharedPreMng in initData; entry n is drawn on digit
     * button n.
     */
    private List<String> diyList;
    private ImageView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private ImageButton ibtnerase;
    /**
     * Digits typed so far, in order; validatePassword compares them only once their count equals
     * the configured PIN length.
     */
    public ArrayList<Integer> arrNumber;
    private View mView;
    public TextView tv_notify;
    public ImageView img_title;
    private WindowManager mWindow;
    public SharedPreMng sharedPreMng;
    /**
     * Dot views in mLLPassCode, one per PIN digit; index k is the dot filled for the (k+1)-th
     * digit.
     */
    public ArrayList<ImageView> mImageViews;
    public LinearLayout mLLPassCode;
    private FATemplate faTemplate;
    public SurfaceView previewSurfaceView;
    /**
     * Used from the main thread, the camera handler thread and the surface callbacks; every write
     * to it happens under the service's monitor, in releaseCamera, startPreview or
     * surfaceDestroyed.
     */
    public Camera camera = null;
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Index of the last filled dot, -1 when none; onClick raises it before each digit, the erase
     * button lowers it and initUIPassCode resets it.
     */
    public int indexPassCode = -1;
    /**
     * Wrong attempts since the last intruder picture, counting wrong PINs and fingerprint failure
     * broadcasts but not failures reported to onAuthenticationFailed.
     */
    public int numberTimeWrongPassword = 0;
    private ImageView mImgBackground;
    private boolean waitForPermission = false;
    /**
     * Handler on a lazily started CameraHandlerThread, so Camera.open runs off the main thread;
     * onDestroy quits its looper.
     */
    private Handler cameraHandler;

    private boolean isMIUIDevices;
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start command; initUIPassCode does nothing while it is null, and
        // every unlock path reads it.
        sharedPreMng = new SharedPreMng(this);
        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
        MyLogs.e("Log test = " + isMIUIDevices);
    }

    private void initData() {
        // Must run before initService: initViewService reads faTemplate and initViewKeyboard
        // indexes diyList.
        diyList = sharedPreMng.getListDIYForLockScreen();
        faTemplate = sharedPreMng.getTemplateForLockScreen();
    }

    private void initService() {
        // Inflated with a null parent, so the window parameters set below are the only layout
        // parameters the root gets.
        mView = LayoutInflater.from(this).inflate(R.layout.service_diy_fa, null);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.gravity = Gravity.CENTER;
        // The window never takes key input focus; being full screen, it still receives the touches
        // on its keypad.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // From API 26 apps may only add overlays of type TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.windowAnimations = android.R.style.Animation_Dialog;
        mWindow.addView(mView, mLayoutParams);
        // initViewService creates mImageViews, so it has to run before initUIPassCode, which skips
        // its work while that list is null.
        initViewService();
        initUIPassCode(R.drawable.circle);
        // Fingerprint needs API 23 and the user's opt-in; the helper's results arrive in
        // onAuthenticationSucceeded and onAuthenticationFailed.
        if (sharedPreMng.isAllowUseFingerprint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
            if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                mImgFingerprint.setVisibility(View.VISIBLE);
                mFAFingerPrintAuthentication.authenticate();
            }
        }
        // previewSurfaceView stays null when intruder selfies are off, which keeps setSurface from
        // attaching the camera callback and the wrong-entry paths from taking pictures.
        if (sharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }

    private void registerFingerReceiver() {
        // Any action other than the success one is handled as a failure by the receiver below.
        IntentFilter filter = new IntentFilter("FINGER_SUCCESS_ACTION");
        filter.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerReceiver, filter);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    /**
     * Handles the outcome of FAFingerActivity. Success repeats onAuthenticationSucceeded without
     * the KILL_ACTIVITY_LOCK_KEY broadcast; failure repeats the wrong-PIN steps, including the
     * intruder count.
     */
    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(intent.getAction())){
                sharedPreMng.setPassWord(true);
                // removeAllViews must come first because initUIPassCode only clears mImageViews
                // and appends new dots, so without it the row would hold two sets.
                if (mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle2);
                // stopSelf leads to onDestroy, which removes the overlay and unregisters this
                // receiver.
                stopSelf();
            } else {
                tv_notify.setText(R.string.authentication_fail);
                arrNumber.clear();
                if (mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                img_title.startAnimation(AnimationUtils.loadAnimation(FAServiceIncomingCallLockDiy.this, R.anim.shake));
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // Fires only when the count equals getTimeIntruderSelfie exactly and a camera is
                // open: with a setting of 3, the third failure takes the picture and resets the
                // count to 0.
                if (previewSurfaceView != null && pictureCallback != null && camera != null
                        && (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie())) {
                    camera.takePicture(null, null, pictureCallback);
                    numberTimeWrongPassword = 0;
                }
            }
        }
    };

    private void initViewService() {
        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);
        arrNumber = new ArrayList<>();
        mImageViews = new ArrayList<>();
        mLLPassCode = mView.findViewById(R.id.ll_passcodes);
        tv_notify = mView.findViewById(R.id.tv_notify);
        img_title = mView.findViewById(R.id.img_title);
        mImgBackground = mView.findViewById(R.id.img_background);
        // Default templates use a bundled drawable; others load their background through Glide
        // from what getBackground returns.
        if (faTemplate.isDefault()) {
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            Glide.with(this).load(faTemplate.getBackground(this)).into(mImgBackground);
        }
        ibtnerase = mView.findViewById(R.id.button_erase);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        RelativeLayout rllDiyPass = mView.findViewById(R.id.diy_password);
        int id;
        // The keypad layout follows the template's default background resource: bg1 to bg4 thumbs
        // pick layouts 1 to 4, and any other value picks layout 5.
        switch (faTemplate.getmBackgroundDefault()) {
            case R.drawable.bg1_thumb:
                id = R.layout.custom_keyboard_diy_1_layout_fa;
                break;
            case R.drawable.bg2_thumb:
                id = R.layout.custom_keyboard_diy_2_layout_fa;
                break;
            case R.drawable.bg3_thumb:
                id = R.layout.custom_keyboard_diy_3_layout_fa;
                break;
            case R.drawable.bg4_thumb:
                id = R.layout.custom_keyboard_diy_4_layout_fa;
                break;
            default:
                id = R.layout.custom_keyboard_diy_5_layout_fa;
                break;
        }
        // The keypad must be attached before initViewKeyboard, whose button lookups search
        // rllDiyPass.
        rllDiyPass.addView(LayoutInflater.from(this).inflate(id, null, false));
        initViewKeyboard(rllDiyPass);

        // Long press wipes all digits and rebuilds empty dots, which also resets indexPassCode to
        // -1. Returning false leaves the event unconsumed, so a plain click may follow; it finds
        // no digits and does nothing.
        ibtnerase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                return false;
            }
        });
        ibtnerase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last digit: with digits [4, 7], dot 1 is emptied, 7 is dropped
                // and indexPassCode falls from 1 to 0, so the next digit refills dot 1.
                if (arrNumber.size() > 0 && mImageViews.size() > 0) {
                    indexPassCode--;
                    mImageViews.get(arrNumber.size() - 1).setImageResource(R.drawable.circle);
                    arrNumber.remove(arrNumber.size() - 1);
                }
            }
        });
    }

    /**
     * All ten buttons share this service's onClick, which tells them apart by view id.
     */
    private void initViewKeyboard(View v) {
        btn1 = v.findViewById(R.id.button1);
        btn2 = v.findViewById(R.id.button2);
        btn3 = v.findViewById(R.id.button3);
        btn4 = v.findViewById(R.id.button4);
        btn5 = v.findViewById(R.id.button5);
        btn6 = v.findViewById(R.id.button6);
        btn7 = v.findViewById(R.id.button7);
        btn8 = v.findViewById(R.id.button8);
        btn9 = v.findViewById(R.id.button9);
        btn0 = v.findViewById(R.id.button0);
        // diyList must hold at least 10 images. Index n goes to button n, as in the DIY setup.
        Glide.with(this).load(diyList.get(0)).into(btn0);
        Glide.with(this).load(diyList.get(1)).into(btn1);
        Glide.with(this).load(diyList.get(2)).into(btn2);
        Glide.with(this).load(diyList.get(3)).into(btn3);
        Glide.with(this).load(diyList.get(4)).into(btn4);
        Glide.with(this).load(diyList.get(5)).into(btn5);
        Glide.with(this).load(diyList.get(6)).into(btn6);
        Glide.with(this).load(diyList.get(7)).into(btn7);
        Glide.with(this).load(diyList.get(8)).into(btn8);
        Glide.with(this).load(diyList.get(9)).into(btn9);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);
    }

    /**
     * Adds one dot with 6-pixel margins and records it in mImageViews, so addText and the erase
     * button can change it by index.
     */
    private void createViewPinCode(int drawable) {
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(6, 6, 6, 6);
        img.setLayoutParams(layoutParams);
        img.setImageResource(drawable);
        mLLPassCode.addView(img);
        if (mImageViews != null) mImageViews.add(img);
    }

    /**
     * Appends getLengthPassCode dots and resets indexPassCode without removing existing dot views,
     * so callers clear mLLPassCode first. The circle drawable gives empty dots and circle2 filled
     * ones after an unlock.
     */
    public void initUIPassCode(int drawable) {
        if (sharedPreMng != null && mImageViews != null) {
            mImageViews.clear();
            indexPassCode = -1;
            for (int i = 0; i < sharedPreMng.getLengthPassCode(); i++) {
                createViewPinCode(drawable);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent.
            boolean statePhone = intent != null && intent.getBooleanExtra("PHONE CALL", false);
            // The package id is read only for a phone-call start; its icon heads the overlay and
            // it is forwarded to FAFingerActivity.
            String mPackageId = statePhone ? intent.getStringExtra("GET_PACKAGEID") : null;
            // The overlay is built only when the caller marks the start as a phone call, and only
            // once while it is shown.
            if (statePhone == true && mView == null) {
                initData();
                initService();

                // An id the PackageManager does not know throws NameNotFoundException, caught
                // below; the window is already shown by then, but the icon and the fingerprint
                // activity are skipped.
                Drawable mIcon = getPackageManager().getApplicationIcon(mPackageId);
                img_title.setImageDrawable(mIcon);
                MyLogs.e("Log test = " + isMIUIDevices);
                // The activity starts only if initService created the helper, which needs the same
                // opt-in, API 23 and sensor support; the receiver registered next gets its
                // outcome.
                if (sharedPreMng.isAllowUseFingerprint() && mFAFingerPrintAuthentication != null
                        && mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    Intent intentFinger = new Intent(this, FAFingerActivity.class);
                    // NEW_TASK is required to start an activity from a service, and CLEAR_TASK
                    // with it replaces any task the activity already has.
                    intentFinger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentFinger.putExtra("PACKAGE_ID_OTHER_APP", mPackageId);
                    startActivity(intentFinger);
                    registerFingerReceiver();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs on every start; it attaches the surface callback only when the preview view was
        // found, and the camera opens once that surface is created.
        setSurface();
        // START_STICKY makes the system recreate the service after it is killed, with a null
        // intent, which the check above turns into a start that builds nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when this helper exists, so both are torn down together.
        if (mFAFingerPrintAuthentication != null) {
            mFAFingerPrintAuthentication.release();
            mFAFingerPrintAuthentication = null;
            unregisterFingerReceiver();
        }
        if (mView != null) {
            // Nulling mView tells startPreview that a camera opened late must be released at once.
            mWindow.removeView(mView);
            mView = null;
        }
        releaseCamera();
        // Quitting the looper ends the camera thread and drops a posted open that has not run yet.
        if (cameraHandler != null) {
            cameraHandler.getLooper().quit();
        }
    }

    private void setSurface() {
        if (previewSurfaceView != null) previewSurfaceView.getHolder().addCallback(shCallback);
    }

    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        // Without a surface the preview cannot go on, so the camera is stopped and released under
        // the same lock as releaseCamera.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            synchronized (FAServiceIncomingCallLockDiy.this) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                camera = null;
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            // Opening waits for this callback because setPreviewDisplay needs a live surface
            // holder.
            startCamera(cameraId);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(LOG_TAG, "surfaceChanged callback " + w + "x" + h);
            // Each size change reapplies orientation and sizes and restarts the preview; with no
            // camera open yet it does nothing.
            restartPreview();
        }
    };

    /**
     * Called from surfaceChanged on the main thread and from startPreview on the camera thread;
     * the service lock keeps it from running while the camera is being released.
     */
    public synchronized void restartPreview() {
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The preview is shown unrotated; the saved picture is turned separately in
            // pictureCallback.
            camera.setDisplayOrientation(0);
            choosePictureResolution();

            camera.startPreview();
        }
    }

    protected void startCamera(final int cameraId) {
        // The thread is created on the first surface creation and reused afterwards.
        if (cameraHandler == null) {
            HandlerThread cameraHandlerThread = new HandlerThread("CameraHandlerThread");
            cameraHandlerThread.start();
            cameraHandler = new Handler(cameraHandlerThread.getLooper());
        }

        Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));
        if (!waitForPermission) {
            // Any camera still held is released first, so reopening on a new surface does not find
            // it in use.
            releaseCamera();
            cameraHandler.post(new Runnable() {
                public void run() {
                    // openCamera returns null on failure, and startPreview ignores a null camera.
                    startPreview(cameraId, openCamera(cameraId));
                }
            });
        }
    }

    /**
     * Takes the first entry of the supported preview and picture size lists, in the order the
     * camera reports them, whatever their size.
     */
    private void choosePictureResolution() {
        Camera.Parameters currentParameters = camera.getParameters();
        // for preview
        List<Camera.Size> supportedPreviewSizes = currentParameters.getSupportedPreviewSizes();
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        currentParameters.setPreviewSize(supportedPreviewSizes.get(0).width, supportedPreviewSizes.get(0).height);
        // for video
        List<Camera.Size> supportedVideoSizes = currentParameters.getSupportedVideoSizes();
        // Video sizes are only logged and never applied. The list is null when the camera has no
        // separate video sizes.
        for (int i = 0; supportedVideoSizes != null && i < supportedVideoSizes.size(); i++) {
            Camera.Size size = supportedVideoSizes.get(i);
            Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
        }
        // for picture
        List<Camera.Size> supportedPictureSizes = currentParameters.getSupportedPictureSizes();
        for (int i = 0; i < supportedPictureSizes.size(); i++) {
            Camera.Size size = supportedPictureSizes.get(i);
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        currentParameters.setPictureSize(supportedPictureSizes.get(0).width, supportedPictureSizes.get(0).height);
        Log.d(LOG_TAG, "current preview size " + currentParameters.getPreviewSize().width + "x" + currentParameters.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + currentParameters.getPictureSize().width + "x" + currentParameters.getPictureSize().height);

        // The sizes set above only change this local copy until setParameters applies them.
        camera.setParameters(currentParameters);
    }

    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // The picture is written as received, read back, turned 270 degrees and written again as
        // JPEG at quality 85 over the same file, so a 640x480 shot is saved as 480x640.
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // takePicture stops the preview, so it is restarted first, saved or not, for
                // later shots.
                FAServiceIncomingCallLockDiy.this.camera.startPreview();
                // Null means the intruder folder could not be created, and the picture is dropped.
                File pictureFile = getOutputMediaFile();
                if (pictureFile != null) {
                    FileOutputStream fStream = new FileOutputStream(pictureFile.getPath());
                    fStream.write(data);
                    fStream.close();
                    // rotate the saved shot and write it back as JPEG
                    Bitmap realImage = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix m = new Matrix();
                    m.postRotate(270);
                    Bitmap resizedBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), m, true);
                    FileOutputStream out = new FileOutputStream(pictureFile);
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                // Any failure, such as a failed write or decode, is only logged and the picture is
                // lost; the preview was already restarted above.
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    /**
     * Returns null instead of throwing when the camera cannot be opened.
     */
    public static Camera openCamera(int cameraId) {
        Camera c = null;
        try {
            Log.d("LOG_TAG", "opening camera " + cameraId);
            c = Camera.open(cameraId);
            Log.d("LOG_TAG", "opened camera " + cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    public synchronized void startPreview(int cameraId, Camera cam) {
        // It runs on the camera thread, under the same lock as releaseCamera, so a camera that
        // opens after onDestroy is released here.
        if (cam != null && mView == null) {
            cam.release();
            return;
        }
        if (cam != null) {
            try {
                previewSurfaceView = mView.findViewById(R.id.preview_surface);
                cam.setPreviewDisplay(previewSurfaceView.getHolder());
                camera = cam;
                this.cameraId = cameraId;
                restartPreview();
            } catch (IOException e) {
                e.printStackTrace();
                cam.release();
            }
        }
    }

    /**
     * Used by startCamera and onDestroy; the null check and reset make a second call do nothing.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public File getOutputMediaFile() {
        // Pictures go to FileUtils.SECRET_FOLDER_INTRUDER_PATH, created on first use.
        File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // The name is IMG_ plus the local time to the second in yyyyMMdd_HHmmss form, then .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void addText(int number) {
        // Accepts at most 10 digits and only while a dot exists at indexPassCode, which onClick
        // has already raised; -1 is rejected, though onClick never passes it.
        if (arrNumber.size() > 9 || number == -1) return;
        if (indexPassCode >= mImageViews.size()) return;
        arrNumber.add(number);
        mImageViews.get(indexPassCode).setImageResource(R.drawable.circle2);

        // Runs after every digit but acts only when the input length matches the PIN length.
        validatePassword();

    }

    private void validatePassword() {
        String pass;
        StringBuilder passBuilder = new StringBuilder();
        // Shorter input falls through with no effect.
        if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
            for (int i = 0; i < arrNumber.size(); i++) {
                // Digits are joined without separators: [0, 4, 2, 7] gives "0427", which must
                // equal the stored string exactly.
                passBuilder.append(arrNumber.get(i));
            }
            pass = passBuilder.toString();
            MyLogs.d("#handleInputPassword");
            if (pass.equals(sharedPreMng.getPassLock())) {
                sharedPreMng.setPassWord(true);
                // Local receivers of KILL_ACTIVITY_LOCK_KEY are told about the unlock; stopSelf
                // then leads to onDestroy, which removes the overlay.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                stopSelf();

            } else {
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                arrNumber.clear();
                tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
                img_title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                // As in the fingerprint receiver, the old dots must go before initUIPassCode adds
                // a fresh empty row.
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // The reset means the next picture needs as many further failures as the setting.
                if (previewSurfaceView != null && pictureCallback != null && camera != null
                        && (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie())) {
                    camera.takePicture(null, null, pictureCallback);
                    numberTimeWrongPassword = 0;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        int num;
        // The first press after a reset moves the index from -1 to 0, the dot addText fills.
        indexPassCode++;
        switch (v.getId()) {
            case R.id.button1:
                num = 1;
                break;
            case R.id.button2:
                num = 2;
                break;
            case R.id.button3:
                num = 3;
                break;
            case R.id.button4:
                num = 4;
                break;
            case R.id.button5:
                num = 5;
                break;
            case R.id.button6:
                num = 6;
                break;
            case R.id.button7:
                num = 7;
                break;
            case R.id.button8:
                num = 8;
                break;
            case R.id.button9:
                num = 9;
                break;
            // Only button0 is left among the registered buttons, so this case yields 0.
            default:
                num = 0;
                break;
        }
        addText(num);
    }

    @Override
    public void onAuthenticationFailed(int failCode) {
        // A failure reported here only resets the typed digits and the dots. It does not count
        // toward the intruder picture.
        tv_notify.setText(R.string.authentication_fail);
        arrNumber.clear();
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle);
    }

    @Override
    public void onAuthenticationSucceeded() {
        // Same unlock steps as a correct PIN, after redrawing all dots filled.
        sharedPreMng.setPassWord(true);
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        stopSelf();
    }
}
