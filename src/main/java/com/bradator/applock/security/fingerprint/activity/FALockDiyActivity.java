/*
 * Shows a lock screen where the user enters a numeric code by tapping ten image buttons, or uses a
 * fingerprint where allowed, before reaching the locked app. Each tap is mapped to a digit in
 * onClick, stored by addText and checked by validatePassword once as many digits as the stored
 * code length have been entered. A row of dot views mirrors progress, and initUIPassCode rebuilds
 * that row after each reset. When intruder selfies are enabled, the preview surface's callbacks
 * open the camera on a background thread, and a wrong code or failed fingerprint can trigger
 * takePicture, which writes a rotated JPEG to the intruder folder. On success the screen finishes,
 * optionally opening the main screen first.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FALockDiyActivity extends AppCompatActivity implements View.OnClickListener, FAIFingerAuthorListener {
    private static final String LOG_TAG = "LOG_TAG";

    public LinearLayout mLLPassCode;

    /**
     * Digits typed so far, in tap order; cleared on a wrong code, on fingerprint failure and on a
     * long press of the erase button.
     */
    public ArrayList<Integer> arrNumber;
    private TextView mTxtNotifySupportTypePass;
    private ImageButton mIbtnRemove;
    private ImageView img_title;
    /**
     * Index of the last filled dot; -1 means none are filled, and each reset of the dot row sets
     * it back to -1.
     */
    public int indexPassCode = -1;
    public ArrayList<ImageView> mImageViews;
    private ImageView mImgFingerprint;
    private ImageView mImgBackground;
    private TextView tv_notify;
    private Vibrator vibrator;
    /**
     * Counts failures from both the code pad and the fingerprint sensor together, and is set back
     * to zero only after a selfie is attempted.
     */
    private int numberTimeWrongPassword = 0;
    private SurfaceView previewSurfaceView;
    /**
     * Written on the UI thread by startPreview and read there by the selfie and surface callbacks;
     * null means no camera is held.
     */
    public Camera camera = null;
    /**
     * Id passed to openCamera from surfaceCreated; startPreview overwrites it with the id that was
     * actually opened.
     */
    public int cameraId = 1;
    private Handler cameraHandler;
    /**
     * startCamera opens a camera only while this is false.
     */
    private boolean waitForPermission = false;

    private SharedPreMng sharedPreMng;
    private FATemplate faTemplate;
    private ApplicationInfo mApplicationInfo;
    private List<String> diyList;
    private String action;

    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;

    /**
     * Lets other components close this screen with a local broadcast on the action registered in
     * onCreate.
     */
    private BroadcastReceiver killLockActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock_diy_fa);
        Utils.hideKeyboard(this);

        sharedPreMng = new SharedPreMng(this);
        faTemplate = sharedPreMng.getTemplateForLockScreen();
        // The preview view is looked up only when selfies are enabled, so a null view later
        // disables both the camera callbacks and the selfie capture.
        if (sharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = findViewById(R.id.preview_surface);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // initData must run before initializeWidget, because the keyboard layout is chosen from
        // the template and the buttons are filled from the DIY list.
        initData();
        initializeWidget();
        setBackground();
        // The dot row starts empty, so no removeAllViews call is needed before this first build.
        initUIPassCode(R.drawable.circle);

        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            try {
                // The extra names the package being unlocked, and its icon becomes the title
                // image; an unknown package is logged and the default title image stays.
                String packageId = intent.getStringExtra("PACKAGE_ID_OTHER_APP");
                Drawable drawable = getPackageManager().getApplicationIcon(packageId);
                img_title.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        MyLogs.d("LockPinActivity - isAllowUseFingerprint " + sharedPreMng.isAllowUseFingerprint());
        if (!sharedPreMng.isAllowUseFingerprint()) {
            mTxtNotifySupportTypePass.setText(R.string.notify_support_manual_password);
            mImgFingerprint.setVisibility(View.GONE);
        } else {
            // Fingerprint checking needs API 23; below that, or without a sensor, only the code
            // pad is offered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
                if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    mTxtNotifySupportTypePass.setText(R.string.notify_support_fingerprint);
                    mImgFingerprint.setVisibility(View.VISIBLE);
                    // Starts listening; results come back through onAuthenticationFailed and
                    // onAuthenticationSucceeded because this activity is passed in as the
                    // listener.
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

    /**
     * Loads the ad banner.
     */
    private void loadAdMobBanner() {
        LinearLayout mAdContainer = findViewById(R.id.llBanner);
        AdsUtils.loadBannerAd(this, mAdContainer);
    }

    private void initData() {
        diyList = sharedPreMng.getListDIYForLockScreen();
        faTemplate = sharedPreMng.getTemplateForLockScreen();
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened, so callers only check for
     * null.
     */
    public static Camera openCamera(int id) {
        Camera result = null;
        try {
            Log.d(LOG_TAG, "opening camera " + id);
            result = Camera.open(id);

            Log.d(LOG_TAG, "opened camera " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setSurface() {
        if (previewSurfaceView != null) {
            // The camera is opened only through these surface callbacks, so without a preview view
            // no camera is ever opened.
            previewSurfaceView.getHolder().addCallback(shCallback);
        }
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor's mounting angle so
     * the preview appears upright. For a front camera mounted at 270 with the display at 0,
     * (270+0)%360 gives 270, then (360-270)%360 gives 90. For a back camera mounted at 90 with the
     * display at 90, (90-90+360)%360 gives 0.
     */
    public void restartPreview() {
        if (camera != null) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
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
            Camera.getCameraInfo(cameraId, info);

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                // A front camera preview is mirrored, so the sum is turned into its complement;
                // the extra %360 maps a sum of 0 back to 0 and not to 360.
                result = (360 - result) % 360;
            } else {
                // Adding 360 before the modulo keeps the result from going negative when the
                // display rotation is larger than the mounting angle.
                result = (info.orientation - degrees + 360) % 360;
            }

            camera.setDisplayOrientation(result);

            choosePictureResolution();

            camera.startPreview();
        }
    }

    /**
     * Opening a camera can block, so it runs on a lazily created HandlerThread, and the result is
     * handed back to the UI thread where the preview is attached. Any camera already held is
     * released first, so one id never ends up opened twice.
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
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Camera result = openCamera(id);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPreview(id, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Takes the first entry of the supported preview sizes and of the supported picture sizes,
     * whichever the device lists first, and applies both in one setParameters call.
     */
    private void choosePictureResolution() {
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> sizeArrayList = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizeArrayList) {
            Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
        }
        parameters.setPreviewSize(sizeArrayList.get(0).width, sizeArrayList.get(0).height);

        // Video sizes are only logged; nothing is set from them. null when the camera has no
        // separate video sizes.
        sizeArrayList = parameters.getSupportedVideoSizes();
        if (sizeArrayList != null) {
            for (Camera.Size size : sizeArrayList) {
                Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
            }
        }

        sizeArrayList = parameters.getSupportedPictureSizes();
        for (Camera.Size size : sizeArrayList) {
            Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
        }
        parameters.setPictureSize(sizeArrayList.get(0).width, sizeArrayList.get(0).height);

        Log.d(LOG_TAG, "current preview size " + parameters.getPreviewSize().width + "x" + parameters.getPreviewSize().height);
        Log.d(LOG_TAG, "current picture size " + parameters.getPictureSize().width + "x" + parameters.getPictureSize().height);
        camera.setParameters(parameters);
    }

    /**
     * A null result means openCamera failed, and then nothing is kept. If the surface cannot be
     * attached, the newly opened camera is released and the field keeps its previous value.
     */
    public void startPreview(int id, Camera result) {
        if (result != null) {
            try {
                previewSurfaceView = findViewById(R.id.preview_surface);
                result.setPreviewDisplay(previewSurfaceView.getHolder());
                // The field and id are set only after the display is attached, so restartPreview
                // never starts a preview without a surface.
                camera = result;
                cameraId = id;

                restartPreview();
            } catch (IOException e) {
                e.printStackTrace();
                result.release();
            }
        }
    }

    /**
     * Stops the preview before release and then clears the field, so a second call does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Ties the camera's lifetime to the preview surface: created opens the camera, changed
     * reapplies orientation and sizes, and destroyed releases it.
     */
    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceCreated callback");
            startCamera(cameraId);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(LOG_TAG, "surfaceChanged callback " + width + "x" + height);
            restartPreview();
        }
    };

    /**
     * Writes the captured JPEG bytes to a new file, decodes that file, rotates the image by 270
     * degrees and overwrites the same file at JPEG quality 85.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                File pictureFile = getOutputMediaFile();
                if (pictureFile != null) {
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();

                    Bitmap realImage = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(270);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);

                    FileOutputStream out = new FileOutputStream(pictureFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();

                    // The callback's own parameter shadows the field, so the outer instance is
                    // named here; the preview is restarted because it stops once a picture is
                    // taken.
                    FALockDiyActivity.this.camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    /**
     * Builds a path of the form IMG_yyyyMMdd_HHmmss.jpg in the intruder folder, creating the
     * folder if needed, and returns null only when the folder cannot be created.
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

    private void setBackground() {
        // A default template uses a bundled drawable, and any other template is loaded by Glide
        // from whatever getBackground returns.
        if (faTemplate.isDefault()) {
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            Glide.with(this)
                    .load(faTemplate.getBackground(this))
                    .into(mImgBackground);
        }
    }

    private void initializeWidget() {
        mImgFingerprint = findViewById(R.id.img_fingerprint);
        mLLPassCode = findViewById(R.id.ll_passcodes);
        mTxtNotifySupportTypePass = findViewById(R.id.txt_notify_type_password);
        mIbtnRemove = findViewById(R.id.button_erase);
        arrNumber = new ArrayList<>();
        mImageViews = new ArrayList<>();
        img_title = findViewById(R.id.img_title);
        mImgBackground = findViewById(R.id.img_background);
        tv_notify = findViewById(R.id.tv_notify);
        // Fetches the same vibrator service that onCreate already stored in this field.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        RelativeLayout rl = findViewById(R.id.diy_password);
        int layout;
        // The default background resource picks one of five keyboard layouts, and any other value
        // falls back to layout 5.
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
                break;
        }
        // The keyboard is inflated without a parent and then added to the container, so the
        // container's defaults decide the layout params.
        View view = LayoutInflater.from(this).inflate(layout, null, false);
        rl.addView(view);
        initViewKeyboard(view);

        mIbtnRemove.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false lets the usual click fire after the long press as well, and that
                // click finds the list empty and does nothing.
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                return false;
            }
        });

        mIbtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the last filled dot; arrNumber.size()-1 is the index of that dot
                // because dots are filled in typing order.
                if (arrNumber.size() > 0 && mImageViews.size() > 0) {
                    indexPassCode--;
                    mImageViews.get(arrNumber.size() - 1).setImageResource(R.drawable.circle);
                    arrNumber.remove(arrNumber.size() - 1);
                }
            }
        });

        try {
            // retrieveNewApp may return null when no app came to the foreground in the last
            // minute; the lookup failure is caught, and the notice text is then left as it is.
            mApplicationInfo = getPackageManager().getApplicationInfo(retrieveNewApp(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mApplicationInfo = null;
        }

        if (mApplicationInfo != null) {
            tv_notify.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.notify));
        }
    }

    private void initViewKeyboard(View view) {
        ImageView button1 = view.findViewById(R.id.button1);
        ImageView button2 = view.findViewById(R.id.button2);
        ImageView button3 = view.findViewById(R.id.button3);
        ImageView button4 = view.findViewById(R.id.button4);
        ImageView button5 = view.findViewById(R.id.button5);
        ImageView button6 = view.findViewById(R.id.button6);
        ImageView button7 = view.findViewById(R.id.button7);
        ImageView button8 = view.findViewById(R.id.button8);
        ImageView button9 = view.findViewById(R.id.button9);
        ImageView button0 = view.findViewById(R.id.button0);

        // diyList must hold at least ten entries: entry 0 goes on the zero key and entries 1 to 9
        // on keys 1 to 9.
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(0))
                .into(button0);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(1))
                .into(button1);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(2))
                .into(button2);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(3))
                .into(button3);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(4))
                .into(button4);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(5))
                .into(button5);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(6))
                .into(button6);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(7))
                .into(button7);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(8))
                .into(button8);
        Glide.with(FALockDiyActivity.this)
                .load(diyList.get(9))
                .into(button9);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
    }

    /**
     * Clears the dot list and the index but not the existing dot views, so callers remove the old
     * views from mLLPassCode first. One dot is added for each digit of the stored code length, so
     * a length of 4 gives four dots.
     */
    public void initUIPassCode(int image) {
        // Both are null before initializeWidget and sharedPreMng is created, and in that case
        // nothing is built.
        if (sharedPreMng != null && mImageViews != null) {
            mImageViews.clear();
            indexPassCode = -1;
            for (int i = 0; i < sharedPreMng.getLengthPassCode(); i++) {
                createViewPinCode(image);
            }
        }

    }

    private void createViewPinCode(int image) {
        final ImageView imageViewLight = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(6, 6, 6, 6);
        imageViewLight.setLayoutParams(params);
        imageViewLight.setImageResource(image);
        mLLPassCode.addView(imageViewLight);
        if (mImageViews != null) {
            mImageViews.add(imageViewLight);
        }
    }

    /**
     * Reads usage events from the last 60 seconds in order and keeps the package of the last move
     * to the foreground, so the newest foreground app wins. The result is null when there are
     * none.
     */
    private String retrieveNewApp() {
        String currentApp = null;
        long ts = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents usageEvents = usm.queryEvents(ts - 1000 * 60, ts);
        while (usageEvents.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                currentApp = event.getPackageName();
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                event.getPackageName().equals(currentApp);
            }
        }
        return currentApp;
    }

    /**
     * The dot index moves forward before the digit is found. Any view id not matched above,
     * button0 included, gives 0.
     */
    @Override
    public void onClick(View v) {
        int result;
        indexPassCode++;
        switch (v.getId()) {
            case R.id.button1:
                result = 1;
                break;
            case R.id.button2:
                result = 2;
                break;
            case R.id.button3:
                result = 3;
                break;
            case R.id.button4:
                result = 4;
                break;
            case R.id.button5:
                result = 5;
                break;
            case R.id.button6:
                result = 6;
                break;
            case R.id.button7:
                result = 7;
                break;
            case R.id.button8:
                result = 8;
                break;
            case R.id.button9:
                result = 9;
                break;
            default:
                result = 0;
                break;
        }
        addText(result);
    }

    private void addText(int value) {
        // Accepts a digit only while the pad holds at most 12 digits and a dot exists at the
        // current index, so taps beyond the code length are not stored.
        if (arrNumber.size() <= 12) {
            if (value != -1 && indexPassCode < mImageViews.size()) {
                arrNumber.add(value);
                mImageViews.get(indexPassCode).setImageResource(R.drawable.circle2);
                validatePassword();
            }
        }
    }

    private void validatePassword() {
        StringBuilder builder = new StringBuilder();
        // Checks only when the count equals the stored length exactly; digits [1,2,3,4] become
        // "1234" and are compared with the stored code as a string.
        if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
            for (int i = 0; i < arrNumber.size(); i++) {
                builder.append(arrNumber.get(i));
            }

            MyLogs.d("#handleInputPassword");
            if (builder.toString().equals(sharedPreMng.getPassLock())) {
                tv_notify.setText(R.string.password_success);
                sharedPreMng.setPassWord(true);
                // When the screen was opened with the main launcher action, the main screen is
                // started before this one finishes.
                if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
                    Intent intent = new Intent(this, FAMainActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                numberTimeWrongPassword++;
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                arrNumber.clear();
                tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                img_title.startAnimation(shake);
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                MyLogs.d("Tester - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

                // A selfie needs the preview view, which is set only when selfies are enabled, and
                // an open camera. It fires when the failure count reaches the configured number;
                // with a setting of 3, the third failure triggers it and the count restarts from
                // zero.
                if(previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        try {
                            camera.takePicture(null, null, pictureCallback);
                        } catch (Exception e) {
                            // ignore
                        }

                        numberTimeWrongPassword = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sends a different action from the one this screen listens for, so the broadcast goes to
        // other receivers and not back to this activity.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY"));
        finish();
    }

    /**
     * Treats a failed fingerprint like a wrong code: the dots and typed digits are reset, and the
     * same failure counter and selfie threshold apply.
     */
    @Override
    public void onAuthenticationFailed(int errorCode) {
        tv_notify.setText(R.string.authentication_fail);
        if (mLLPassCode != null) {
            mLLPassCode.removeAllViews();
        }
        initUIPassCode(R.drawable.circle);
        arrNumber.clear();
        MyLogs.d("Tester - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
        numberTimeWrongPassword++;
        if (sharedPreMng.getVibratePass()) {
            vibrator.vibrate(500);
        }
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        img_title.startAnimation(shake);

        if(previewSurfaceView != null && pictureCallback != null && camera != null) {
            if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                try {
                    camera.takePicture(null, null, pictureCallback);
                } catch (Exception e) {
                    // ignore
                }

                numberTimeWrongPassword = 0;
            }
        }
    }

    @Override
    public void onAuthenticationSucceeded() {
        tv_notify.setText(R.string.authentication_success);
        if (mLLPassCode != null) {
            mLLPassCode.removeAllViews();
        }
        // Filled dots are drawn as confirmation before the screen closes.
        initUIPassCode(R.drawable.circle2);
        if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
            Intent intent = new Intent(this, FAMainActivity.class);
            startActivity(intent);
        }
        // finish does not stop this method, so the three services below are still stopped after
        // it.
        finish();

        stopService(new Intent(this, FAServiceIncomingCallLockPattern.class));
        stopService(new Intent(this, FAServiceIncomingCallLockPin.class));
        stopService(new Intent(this, FAServiceLockDIY.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface callback is added on resume and kept until the activity finishes, so a
        // camera is held only while the surface exists.
        setSurface();
    }

    @Override
    protected void onPause() {
        // The callback is removed only when the activity is finishing, so a pause that is not
        // final keeps it attached.
        if (previewSurfaceView != null && isFinishing()) {
            previewSurfaceView.getHolder().removeCallback(shCallback);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The fingerprint helper exists only on API 23 and above, so it is released only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mFAFingerPrintAuthentication != null) {
                mFAFingerPrintAuthentication.release();
                mFAFingerPrintAuthentication = null;
            }
        }

        // Releases the camera before quitting the camera thread's looper, then unregisters the
        // receiver that was registered in onCreate.
        releaseCamera();
        if (cameraHandler != null) {
            cameraHandler.getLooper().quit();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killLockActivity);
        super.onDestroy();
    }
}
