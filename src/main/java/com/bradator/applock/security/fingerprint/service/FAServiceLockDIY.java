/*
 * Draws a full-screen overlay lock screen whose keypad buttons show images from a stored list, and
 * unlocks when the typed digits match the stored pass code or a fingerprint check succeeds.
 * onCreate reads the template and image list from SharedPreMng, adds the overlay, builds the
 * keypad and the pass-code dots, and may start fingerprint authentication. onStartCommand shows
 * the locked app's icon, may launch FAFingerActivity and listen for its local broadcasts, and
 * attaches the preview surface callback. Key presses go onClick, then addText, then
 * validatePassword. Failed attempts are counted, and at a configured count a camera picture is
 * taken and saved. The camera is opened on a background HandlerThread, and the camera field is
 * guarded by the service's own lock.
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
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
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

public class FAServiceLockDIY extends Service implements View.OnClickListener, FAIFingerAuthorListener {
    /**
     * Digits typed so far, in order. Cleared by a wrong entry, a long press on erase, or a
     * fingerprint failure.
     */
    public ArrayList<Integer> arrNumber;
    public LinearLayout mLLPassCode;
    /**
     * Dot views for the pass code, one per digit. Position i is the dot filled by the i-th typed
     * digit. Filled by createViewPinCode.
     */
    public ArrayList<ImageView> mImageViews;
    public ImageView img_title;
    public TextView tv_notify;
    public SurfaceView previewSurfaceView;
    public Camera camera = null;
    public Vibrator vibrator;
    /**
     * Used as the index passed to Camera.open. startPreview replaces it with the index of the
     * camera actually attached.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Index of the dot that the next digit fills, or -1 when nothing is typed. onClick raises it
     * before addText, erase lowers it, and initUIPassCode resets it. Example with length 4: after
     * three presses it is 2, and the fourth press makes it 3, fills the last dot and triggers
     * validation.
     */
    public int indexPassCode = -1;
    public SharedPreMng sharedPreMng;
    /**
     * Failed PIN entries plus failures reported by the fingerprint activity since the last picture
     * attempt. Set back to 0 once a picture is attempted.
     */
    public int numberTimeWrongPassword = 0;
    private static final String LOG_TAG = "ServiceLockDIY LOG_TAG";

    private ImageView mImgFingerprint;
    /**
     * Only logged in this class.
     */
    private boolean isMIUIDevices;
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    /**
     * Image sources for the keypad, where entry i is drawn on the button for digit i.
     * initViewKeyboard reads entries 0 to 9, so the list needs at least ten.
     */
    private List<String> diyList;
    private View mView;
    private WindowManager mWindow;
    private ImageView mImgBackground;
    private FATemplate faTemplate;
    /**
     * Created on the first startCamera call. Its looper is quit in onDestroy.
     */
    private Handler cameraHandler;
    /**
     * While true, startCamera only logs and opens nothing. It starts false.
     */
    private boolean waitForPermission = false;

    private ImageView btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn0;
    private ImageButton ibtnerase;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreMng = new SharedPreMng(this);
        faTemplate = sharedPreMng.getTemplateForLockScreen();

        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
        MyLogs.e("Log test = " + isMIUIDevices);

        // Order matters: initService builds the keypad from diyList, so initData must run first,
        // and loadAdMobBanner looks up its container in mView, which initService inflates.
        initData();
        initService();
        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        LinearLayout llAdContainer = mView.findViewById(R.id.llBanner);
        AdsUtils.loadBannerAd(getApplicationContext(), llAdContainer);
    }

    private void initData() {
        diyList = sharedPreMng.getListDIYForLockScreen();
    }

    /**
     * Shows the lock screen as an overlay window.
     */
    private void initService() {
        mView = LayoutInflater.from(this).inflate(R.layout.service_diy_fa, null);
        mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;
        // The overlay covers the screen and takes touches, but FLAG_NOT_FOCUSABLE keeps it from
        // receiving key focus.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on, and older releases use
        // TYPE_PHONE. Either type needs the draw-over-apps permission, or addView throws; the
        // failure is only logged and the unattached view is still used below.
        param.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        param.format = PixelFormat.TRANSLUCENT;
        param.windowAnimations = android.R.style.Animation_Dialog;

        try {
            mWindow.addView(mView, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViewService creates mLLPassCode and mImageViews, so it must run before
        // initUIPassCode, which skips all work while mImageViews is null.
        initViewService();

        initUIPassCode(R.drawable.circle);

        // Fingerprint APIs exist only from API 23. Below that, or with the setting off,
        // mFAFingerPrintAuthentication stays null and only the PIN unlocks.
        if (sharedPreMng.isAllowUseFingerprint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
            if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                mImgFingerprint.setVisibility(View.VISIBLE);
                mFAFingerPrintAuthentication.authenticate();
            }
        }

        // if enable intruder selfie
        if (sharedPreMng.isEnableIntruderSelfie()) {
            // The camera is opened only from this surface's callback, which setSurface adds only
            // when this field is set, so no camera is used unless intruder selfie is enabled.
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }

    private void initViewService() {
        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);

        arrNumber = new ArrayList<>();
        mImageViews = new ArrayList<>();
        mLLPassCode = mView.findViewById(R.id.ll_passcodes);
        tv_notify = mView.findViewById(R.id.tv_notify);
        img_title = mView.findViewById(R.id.img_title);

        mImgBackground = mView.findViewById(R.id.img_background);

        // Default templates use a bundled drawable. Any other template has its background loaded
        // asynchronously by Glide.
        if(faTemplate.isDefault()){
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        }else {
            Glide.with(this)
                    .load(faTemplate.getBackground(this))
                    .into(mImgBackground);
        }

        ibtnerase = mView.findViewById(R.id.button_erase);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        RelativeLayout llContainer = mView.findViewById(R.id.diy_password);
        int layout;
        // The keyboard layout is picked from the template's default background drawable. For
        // example, bg3_thumb gives layout 3, and any value not listed falls to layout 5.
        switch (faTemplate.getmBackgroundDefault()) {
            case R.drawable.bg1_thumb:
                layout = R.layout.custom_keyboard_diy_1_layout_fa;
                break;
            case R.drawable.bg2_thumb:
                layout = R.layout.custom_keyboard_diy_2_layout_fa;
                break;
            case R.drawable.bg3_thumb:
                layout = R.layout.custom_keyboard_diy_3_layout_fa;
                break;
            case R.drawable.bg4_thumb:
                layout = R.layout.custom_keyboard_diy_4_layout_fa;
                break;
            default:
                layout = R.layout.custom_keyboard_diy_5_layout_fa;
        }
        View v = LayoutInflater.from(this).inflate(layout, null, false);
        llContainer.addView(v);
        // The button ids are looked up under llContainer, which now holds the keyboard inflated
        // just above.
        initViewKeyboard(llContainer);

        // Long press clears the typed digits and rebuilds empty dots.
        ibtnerase.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                // Returning false leaves the long press unconsumed, so the tap listener may also
                // run on release. It then finds arrNumber empty and changes nothing.
                return false;
            }
        });
        ibtnerase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last digit and blanks its dot. Example: with three digits typed,
                // indexPassCode is 2; erase resets dot 2, drops the third digit and sets the index
                // to 1.
                if (arrNumber.size() > 0 && mImageViews.size() > 0) {
                    indexPassCode--;
                    mImageViews.get(arrNumber.size() - 1).setImageResource(R.drawable.circle);
                    arrNumber.remove(arrNumber.size() - 1);
                }
            }
        });
    }

    private void initViewKeyboard(View view){
        btn1 = view.findViewById(R.id.button1);
        btn2 = view.findViewById(R.id.button2);
        btn3 = view.findViewById(R.id.button3);
        btn4 = view.findViewById(R.id.button4);
        btn5 = view.findViewById(R.id.button5);
        btn6 = view.findViewById(R.id.button6);
        btn7 = view.findViewById(R.id.button7);
        btn8 = view.findViewById(R.id.button8);
        btn9 = view.findViewById(R.id.button9);
        btn0 = view.findViewById(R.id.button0);

        // Entry i of diyList goes to the button for digit i, so entry 0 goes to btn0, not btn1.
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

        // All ten buttons share this service as their listener. onClick tells them apart by view
        // id.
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

    private void createViewPinCode(int drawable) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the gap between dots does not scale with screen density.
        layoutParams.setMargins(6, 6, 6, 6);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(drawable);
        mLLPassCode.addView(imageView);
        // The view is added to the layout even when mImageViews is null, but then it is not
        // tracked for filling.
        if (mImageViews != null) {
            mImageViews.add(imageView);
        }
    }

    /**
     * Adds getLengthPassCode new dots without removing old ones, so callers empty mLLPassCode
     * first. It clears mImageViews itself and resets indexPassCode to -1.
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

    private void registerFingerReceiver() {
        // Both actions go to fingerReceiver, which matches the success string case-insensitively
        // and treats every other action as a failure.
        IntentFilter filter = new IntentFilter("FINGER_SUCCESS_ACTION");
        filter.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerReceiver, filter);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(intent.getAction())) {
                // Marks the password as passed, fills the dots with the filled drawable, then
                // stops the service, which makes onDestroy remove the overlay.
                sharedPreMng.setPassWord(true);
                if(mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle2);
                stopSelf();
            } else {
                tv_notify.setText(R.string.authentication_fail);
                arrNumber.clear();
                if(mLLPassCode != null) mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // A failure from the fingerprint activity counts toward the picture threshold, the
                // same as a wrong PIN.
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                img_title.startAnimation(AnimationUtils.loadAnimation(FAServiceLockDIY.this, R.anim.shake));
                // A picture is taken only when the count exactly equals the configured threshold.
                // The count returns to 0 even if takePicture throws. With a threshold of 3,
                // pictures come on the 3rd and 6th failures, counting PIN and fingerprint failures
                // together.
                if (previewSurfaceView != null &&
                        pictureCallback != null && camera != null
                        && numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                    try {
                        camera.takePicture(null, null, pictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    numberTimeWrongPassword = 0;
                }
            }
        }
    };

    /**
     * The camera is opened on the camera handler thread, and Camera delivers its callbacks to the
     * looper of the thread that opened it, so this file work runs there, not on the main thread.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File pictureFile = getOutputMediaFile();
                // A null file means the folder could not be created. The picture is then dropped
                // and the preview is not restarted.
                if (pictureFile != null) {
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();

                    // The JPEG is written as received, then decoded, turned by a fixed 270
                    // degrees, and re-encoded at quality 85 over the same file.
                    Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    FileOutputStream out=new FileOutputStream(pictureFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    // This uses the service's camera field, not the parameter of the same name.
                    // The preview is restarted because it stops after takePicture.
                    FAServiceLockDIY.this.camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    private void setSurface() {
        if (previewSurfaceView != null) {
            // surfaceCreated on this callback opens the camera, so the camera starts only once the
            // preview surface exists.
            previewSurfaceView.getHolder().addCallback(shCallback);
        }
    }

    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        @Override public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            // Shares the service lock with startPreview and releaseCamera, so the camera is never
            // released while another thread attaches it.
            synchronized (FAServiceLockDIY.this) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                }
                camera = null;
            }
        }
        @Override public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            int cameraId = FAServiceLockDIY.this.cameraId;
            // Reopens using the last attached camera index.
            startCamera(cameraId);
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(LOG_TAG, "surfaceChanged callback " + width + "x" + height);
            restartPreview();
        }
    };

    public synchronized void restartPreview() {
        if (camera != null) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            // Fixes the display orientation at 0 degrees. The resolution is then set from the
            // camera's reported size lists.
            camera.setDisplayOrientation(0);
            choosePictureResolution();
            camera.startPreview();
        }
    }

    protected void startCamera(final int cameraIndex) {
        // The thread is created once and reused by later calls. Its looper is quit in onDestroy.
        if (cameraHandler == null) {
            final HandlerThread thread = new HandlerThread("CameraHandlerThread");
            thread.start();
            cameraHandler = new Handler(thread.getLooper());
        }
        Log.d(LOG_TAG, "startCamera(" + cameraIndex + "): " + (waitForPermission ? "waiting" : "proceeding"));
        if (! waitForPermission) {
            // The old camera is released on the calling thread before the open is posted, so two
            // cameras are never held at once.
            releaseCamera();
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Camera.open can block, so it runs on the handler thread. A null from
                    // openCamera makes startPreview do nothing.
                    startPreview(cameraIndex, openCamera(cameraIndex));
                }
            });
        }
    }

    private void choosePictureResolution() {
        // Called only from restartPreview after its null check, because it reads camera directly.
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        for (Camera.Size size : supportedPreviewSizes) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        // Takes the first entry of each list in the order the driver reports it, with no
        // comparison of sizes. An empty list would throw here.
        params.setPreviewSize(supportedPreviewSizes.get(0).width, supportedPreviewSizes.get(0).height);
        // null when the camera has no separate video sizes
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        if (videoSizes != null) {
            for (Camera.Size size : videoSizes) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }
        List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
        for (Camera.Size size : supportedPictureSizes) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        // The picture size is chosen the same way, from the first entry of the list.
        params.setPictureSize(supportedPictureSizes.get(0).width, supportedPictureSizes.get(0).height);
        Log.d(LOG_TAG, "current preview size " + params.getPreviewSize().width + "x" + params.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + params.getPictureSize().width + "x" + params.getPictureSize().height);
        camera.setParameters(params);
    }

    /**
     * Runs on the camera thread. The camera is kept only after it is attached to the surface. On
     * IOException it is released and this.camera is left as it was. It runs under the same lock
     * as releaseCamera, so a camera opened after onDestroy (mView null) is released here.
     */
    public synchronized void startPreview(int cameraId, Camera camera) {
        if (camera != null) {
            try {
                if (mView == null) {
                    camera.release();
                    return;
                }
                // The surface is looked up again from mView, so it does not depend on
                // previewSurfaceView having been set elsewhere.
                previewSurfaceView = mView.findViewById(R.id.preview_surface);
                camera.setPreviewDisplay(previewSurfaceView.getHolder());
                // The field is set only after setPreviewDisplay succeeds, so an unattached camera
                // is never stored.
                this.camera = camera;
                this.cameraId = cameraId;
                restartPreview();
            } catch (IOException e) {
                e.printStackTrace();
                camera.release();
            }
        }
    }

    /**
     * Shares the service lock with startPreview and restartPreview. Setting the field to null
     * makes later picture attempts skip the camera.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public File getOutputMediaFile() {
        // Returns null only when the folder is missing and mkdirs fails.
        File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Names follow IMG_yyyyMMdd_HHmmss.jpg with one-second resolution, so two pictures in the
        // same second share a path and the later overwrites the earlier.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private void addText(int number) {
        // The index guard keeps mImageViews.get from throwing once indexPassCode passes the last
        // dot. onClick never passes -1.
        if (arrNumber.size() > 9 || number == -1 || indexPassCode >= mImageViews.size()) return;
        arrNumber.add(number);
        mImageViews.get(indexPassCode).setImageResource(R.drawable.circle2);
        validatePassword();
    }

    private void validatePassword() {
        StringBuilder stringBuilder = new StringBuilder();
        // Nothing is checked until the digit count equals the stored length. Digits are joined
        // with no separator, so [1, 0, 2, 4] becomes "1024" and is compared with getPassLock.
        if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
            for (int i = 0; i < arrNumber.size(); i++) {
                stringBuilder.append(arrNumber.get(i));
            }
            MyLogs.d("#handleInputPassword");
            if (stringBuilder.toString().equals(sharedPreMng.getPassLock())) {
                sharedPreMng.setPassWord(true);
                // The broadcast is sent before stopSelf. onDestroy then removes the overlay and
                // releases the camera.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
                stopSelf();
            } else {
                // A wrong entry clears the digits, shows the error, shakes the title and rebuilds
                // empty dots.
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                arrNumber.clear();
                tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
                img_title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // Same threshold rule as in fingerReceiver: a picture only when the count equals
                // the setting, then the count resets to 0.
                if (previewSurfaceView != null &&
                        pictureCallback != null && camera != null
                        && numberTimeWrongPassword== sharedPreMng.getTimeIntruderSelfie()) {
                    try {
                        camera.takePicture(null, null, pictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    numberTimeWrongPassword = 0;
                }
            }
        }
    }

    /**
     * A safe way to open the Camera object; returns null on failure.
     */
    public static Camera openCamera(int cameraId) {
        Camera camera = null;
        try {
            Log.d("LOG_TAG", "opening camera " + cameraId);
            // Camera.open throws when the camera is busy or missing. The exception is caught, and
            // null is returned.
            camera = Camera.open(cameraId);
            Log.d("LOG_TAG", "opened camera " + cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera;
    }

    /**
     * Maps the pressed keyboard button to its digit.
     */
    @Override
    public void onClick(View v) {
        // Raised before addText so it points at the dot for this digit.
        indexPassCode++;
        int number;
        switch (v.getId()){
            case R.id.button1:number=1;
                break;
            case R.id.button2:number=2;
                break;
            case R.id.button3:number=3;
                break;
            case R.id.button4:number=4;
                break;
            case R.id.button5:number=5;
                break;
            case R.id.button6:number=6;
                break;
            case R.id.button7:number=7;
                break;
            case R.id.button8:number=8;
                break;
            case R.id.button9:number=9;
                break;
            // Any other id, button0 included, maps to 0.
            default:number=0;
        }
        addText(number);
    }

    /**
     * Resets the typed digits and the dots only. This path does not add to the wrong-attempt
     * count, so it never triggers a picture.
     */
    @Override
    public void onAuthenticationFailed(int errCode) {
        MyLogs.e("DevUser - getTimeIntruderSelfie - errorCode = " + errCode);
        tv_notify.setText(R.string.authentication_fail);
        arrNumber.clear();
        if(mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle);
    }

    @Override
    public void onAuthenticationSucceeded() {
        // Same outcome as a correct PIN: password marked as passed, dots filled, lock activity
        // told to close, service stopped.
        sharedPreMng.setPassWord(true);
        if(mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY_LOCK_KEY"));
        stopSelf();
    }

    /**
     * Shows the icon of the locked app named by the GET_PACKAGEID extra. If that package is not
     * found, or the intent is null as on a sticky restart, the fingerprint activity is not started,
     * but setSurface still runs. START_STICKY lets the system recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PackageManager packageManager = getPackageManager();
        if (intent != null) {
            String packageId = intent.getStringExtra("GET_PACKAGEID");
            try {
                // This call throws NameNotFoundException for an unknown package, which skips the
                // icon and the fingerprint activity.
                Drawable app_icon = packageManager.getApplicationIcon(packageId);
                img_title.setImageDrawable(app_icon);
                if (mFAFingerPrintAuthentication != null && sharedPreMng.isAllowUseFingerprint()
                        && mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    MyLogs.e("Log test = " + isMIUIDevices);
                    Intent intentFingerActivity = new Intent(this, FAFingerActivity.class);
                    intentFingerActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentFingerActivity);
                    // Registered only in this branch, which requires mFAFingerPrintAuthentication
                    // to be set, matching the condition in onDestroy.
                    registerFingerReceiver();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Runs on every start. setSurface adds the callback only when previewSurfaceView was set
        // in initService.
        setSurface();
        return Service.START_STICKY;
    }

    /**
     * The finger receiver is unregistered only when mFAFingerPrintAuthentication is set, matching
     * the onStartCommand branch that registers it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFAFingerPrintAuthentication != null) {
            // Released before the overlay is removed, so no authentication callback touches views
            // after this point.
            mFAFingerPrintAuthentication.release();
            mFAFingerPrintAuthentication = null;
            unregisterFingerReceiver();
        }

        if (mView != null) {
            // An overlay whose addView failed was never attached.
            try {
                mWindow.removeView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null mView tells a camera open still in progress on the handler thread to release
            // its camera in startPreview.
            mView = null;
        }

        releaseCamera();
        if (cameraHandler != null) {
            // quit drops pending posted opens. An open already running is caught by the null mView
            // check in startPreview.
            cameraHandler.getLooper().quit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, not bound.
        return null;
    }


}
