/*
 * Shows a full-screen overlay with a PIN keypad that unlocks a locked app, either by matching the
 * typed digits against the stored pass code or by fingerprint, and then stops itself. onCreate
 * adds the overlay, builds the keypad and the row of dots, and starts fingerprint authentication
 * when it is allowed. onStartCommand sets the locked app's icon, may launch FAFingerActivity and
 * listen for its local broadcasts, and attaches the camera surface. Key presses pass through
 * onClick, addText and validatePassword, which share arrNumber, mImageViews and indexPassCode.
 * Once enough wrong attempts add up, a picture is taken and saved as a rotated JPEG, and onDestroy
 * removes the overlay, the receiver and the camera.
 */
package com.bradator.applock.security.fingerprint.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.bradator.applock.security.fingerprint.utils.AdsUtils;
import com.bradator.applock.security.fingerprint.utils.DeviceUtils;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the ten digit buttons through onClick, and receives direct sensor results through
 * onAuthenticationFailed and onAuthenticationSucceeded.
 */
public class FAServiceLockPin extends Service implements View.OnClickListener, FAIFingerAuthorListener {

    private static final String LOG_TAG = "ServiceLockPin LOG_TAG";

    public SharedPreMng sharedPreMng;
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    private ImageView mImgFingerprint;
    public LinearLayout mLLPassCode;
    /**
     * Digits typed so far, in order. Cleared on every reset and after each full-length attempt.
     */
    public ArrayList<Integer> arrNumber;
    /**
     * One dot per pass code digit, in display order. It is rebuilt by initUIPassCode and indexed
     * by indexPassCode.
     */
    public ArrayList<ImageView> mImageViews;
    private View itemView;
    private ImageButton mImbRemove;
    private ImageButton mImbDone;
    public Vibrator vibrator;
    public ImageView img_title;
    private View mView;
    private WindowManager mWindow;
    public TextView tv_notify;

    private ImageView mImgBackground;
    private boolean isMIUIDevices;
    public Camera camera = null;
    public int cameraId = 1;
    /**
     * Index of the dot the next digit fills; -1 means none typed. onClick increments it before
     * addText, so the first digit fills dot 0.
     */
    public int indexPassCode = -1;
    public SurfaceView previewSurfaceView;
    /**
     * Compared for equality with getTimeIntruderSelfie, so with a threshold of 3 the third counted
     * failure triggers a picture and the counter returns to 0.
     */
    public int numberTimeWrongPassword = 0;
    private Handler cameraHandler;
    /**
     * When true, startCamera only logs and opens no camera.
     */
    private boolean waitForPermission = false;
    private FATemplate faTemplate;

    /**
     * Handles the local broadcasts sent during the FAFingerActivity flow. It is registered in
     * onStartCommand and unregistered in onDestroy.
     */
    private final BroadcastReceiver fingerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLogs.e("ServiceLockPin - action ");
            // equalsIgnoreCase is false for a null action, so any action other than success,
            // including a missing one, takes the failure branch.
            if ("FINGER_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                tv_notify.setText(R.string.authentication_success);
                MyLogs.e("ServiceLockPin - mLLPassCode = " + ((mLLPassCode != null) ? true : false));
                if (mLLPassCode != null) {
                    mLLPassCode.removeAllViews();
                }
                // Fills every dot with circle2 to show success. Unlike onAuthenticationSucceeded,
                // this branch only redraws and stops the service.
                initUIPassCode(R.drawable.circle2);
                stopSelf();
            } else {
                tv_notify.setText(R.string.authentication_fail);
                arrNumber.clear();
                if (mLLPassCode != null) {
                    mLLPassCode.removeAllViews();
                }
                initUIPassCode(R.drawable.circle);
                MyLogs.d("Debug - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // A fingerprint failure counts towards the selfie threshold just like a wrong PIN,
                // and like validatePassword it clears the digits already typed in arrNumber.
                incrementWrongPasswordCount();
                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                img_title.startAnimation(AnimationUtils.loadAnimation(FAServiceLockPin.this, R.anim.shake));
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                // A picture needs the preview surface, which exists only when intruder selfie is
                // enabled, and a camera opened by startPreview.
                if (previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        try {
                            camera.takePicture(null, null, pictureCallback);
                            // The counter resets only if takePicture does not throw. Otherwise it
                            // keeps growing past the threshold and no longer matches.
                            numberTimeWrongPassword = 0;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();

        // sharedPreMng and faTemplate must exist before initService, because initViewService reads
        // the template to choose layouts.
        sharedPreMng = new SharedPreMng(this);
        faTemplate = sharedPreMng.getTemplateForLockScreen();
        isMIUIDevices = DeviceUtils.isMIUIDevices();
        MyLogs.e("isMIUIDevices = " + isMIUIDevices);
        MyLogs.e("Log test = " + isMIUIDevices);
        initService();
        // Runs after initService because the banner container lives inside mView, which
        // initService inflates.
        loadAdMobBanner();
    }

    private void loadAdMobBanner() {
        LinearLayout llBanner = mView.findViewById(R.id.llBanner);
        AdsUtils.loadBannerAd(getApplicationContext(), llBanner);
    }

    /**
     * Registers for both actions, since fingerReceiver separates success from every other action
     * by itself.
     */
    private void registerFingerReceiver() {
        IntentFilter iff = new IntentFilter("FINGER_SUCCESS_ACTION");
        iff.addAction("FINGER_FAIL_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(fingerReceiver, iff);
    }

    private void unregisterFingerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerReceiver);
    }

    private void initService() {
        // Inflated with no parent, so the overlay's size and placement come only from mParam
        // below.
        mView = LayoutInflater.from(this).inflate(R.layout.service_pin_fa, null);
        mWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams mParam = new WindowManager.LayoutParams();
        mParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParam.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParam.gravity = Gravity.CENTER;
        // The overlay does not take key focus, so key events go to the window behind it, while
        // touches still reach the keypad.
        mParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        try {
            // From API 26 on, overlays use TYPE_APPLICATION_OVERLAY. Before that, TYPE_PHONE.
            mParam.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mParam.format = PixelFormat.TRANSLUCENT;
        mParam.windowAnimations = android.R.style.Animation_Dialog;

        try {
            // addView can throw, for example without overlay permission. The error is only logged
            // and the rest of setup still runs on the detached view.
            mWindow.addView(mView, mParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViewService();
        // Builds the initial empty dots. mImageViews and sharedPreMng are already set, so the
        // guard in initUIPassCode passes.
        initUIPassCode(R.drawable.circle);
        MyLogs.e("ServiceLockPin - onStartCommand - sharedPreMng.isAllowUseFingerprint() 1 = " + sharedPreMng.isAllowUseFingerprint());
        // The sensor is used only on API 23 and above when the device reports support. Otherwise
        // the fingerprint icon is hidden. With the preference off, the icon keeps its layout
        // visibility.
        if (sharedPreMng.isAllowUseFingerprint()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyLogs.e("ServiceLockPin - new FingerPrintAuthentication");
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

        // previewSurfaceView stays null unless intruder selfie is enabled, and setSurface and both
        // picture paths check for null first.
        if (sharedPreMng.isEnableIntruderSelfie()) {
            previewSurfaceView = mView.findViewById(R.id.preview_surface);
        }
    }


    private void initViewService() {

        mImgFingerprint = mView.findViewById(R.id.img_fingerprint);
        arrNumber = new ArrayList<>();
        mImageViews = new ArrayList<>();
        mLLPassCode = mView.findViewById(R.id.ll_passcodes);

        RelativeLayout mRLKeyboard = mView.findViewById(R.id.view_pattern);
        // A non-default template needs the second layout, because its digit buttons must be
        // CircularImageView for the casts in the Glide calls below.
        itemView = LayoutInflater.from(this).inflate(faTemplate.isDefault() ? R.layout.custom_keyboard_layout_fa : R.layout.custom_keyboard_passlock_layout_fa, null, false);
        mRLKeyboard.addView(itemView);
        mImbDone = itemView.findViewById(R.id.button_done);
        // No confirm button is needed, since validatePassword runs on its own once the digit count
        // reaches the pass code length.
        mImbDone.setVisibility(View.INVISIBLE);
        mImbRemove = itemView.findViewById(R.id.button_erase);
        mImbRemove.setVisibility(View.VISIBLE);

        View btn_0 = itemView.findViewById(R.id.button0);
        View btn_1 = itemView.findViewById(R.id.button1);
        View btn_2 = itemView.findViewById(R.id.button2);
        View btn_3 = itemView.findViewById(R.id.button3);
        View btn_4 = itemView.findViewById(R.id.button4);
        View btn_5 = itemView.findViewById(R.id.button5);
        View btn_6 = itemView.findViewById(R.id.button6);
        View btn_7 = itemView.findViewById(R.id.button7);
        View btn_8 = itemView.findViewById(R.id.button8);
        View btn_9 = itemView.findViewById(R.id.button9);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);

        // Custom templates supply one image per digit, loaded asynchronously into the matching
        // button.
        if (!faTemplate.isDefault()) {
            Glide.with(this).load(faTemplate.getPassCodeNum0(this)).into(((CircularImageView) btn_0));
            Glide.with(this).load(faTemplate.getPassCodeNum1(this)).into(((CircularImageView) btn_1));
            Glide.with(this).load(faTemplate.getPassCodeNum2(this)).into(((CircularImageView) btn_2));
            Glide.with(this).load(faTemplate.getPassCodeNum3(this)).into(((CircularImageView) btn_3));
            Glide.with(this).load(faTemplate.getPassCodeNum4(this)).into(((CircularImageView) btn_4));
            Glide.with(this).load(faTemplate.getPassCodeNum5(this)).into(((CircularImageView) btn_5));
            Glide.with(this).load(faTemplate.getPassCodeNum6(this)).into(((CircularImageView) btn_6));
            Glide.with(this).load(faTemplate.getPassCodeNum7(this)).into(((CircularImageView) btn_7));
            Glide.with(this).load(faTemplate.getPassCodeNum8(this)).into(((CircularImageView) btn_8));
            Glide.with(this).load(faTemplate.getPassCodeNum9(this)).into(((CircularImageView) btn_9));
        }

        tv_notify = mView.findViewById(R.id.tv_notify);
        img_title = mView.findViewById(R.id.img_title);

        mImgBackground = mView.findViewById(R.id.img_background_pass_code);
        // The default template keeps the background hidden even though its resource is assigned.
        if (faTemplate.isDefault()) {
            mImgBackground.setVisibility(View.GONE);
            mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
        } else {
            mImgBackground.setVisibility(View.VISIBLE);
            Glide.with(this).load(faTemplate.getBackground(this)).into(mImgBackground);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // A long press clears every typed digit. It returns false, so the plain click may also
        // fire on release, but that finds arrNumber empty and does nothing.
        mImbRemove.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                arrNumber.clear();
                mLLPassCode.removeAllViews();
                // rebuild the empty dots and reset the input index
                initUIPassCode(R.drawable.circle);
                return false;
            }
        });

        mImbRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the last filled dot, found at arrNumber.size() - 1, and steps the index
                // back. Example: with three digits typed and indexPassCode 2, dot 2 returns to
                // circle, one digit is dropped and the index becomes 1.
                if (arrNumber.size() > 0 && mImageViews.size() > 0) {
                    indexPassCode--;
                    mImageViews.get(arrNumber.size() - 1).setImageResource(R.drawable.circle);
                    arrNumber.remove(arrNumber.size() - 1);
                }
            }
        });
    }

    /**
     * Adds one dot to the passcode row. setMargins takes pixels, so the 6-pixel gap does not scale
     * with screen density.
     */
    private void createViewPinCode(int drawable) {
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(6, 6, 6, 6);
        img.setLayoutParams(params);
        img.setImageResource(drawable);
        mLLPassCode.addView(img);
        if (mImageViews != null) {
            mImageViews.add(img);
        }
    }

    /**
     * Resets the dot list and the index, then adds lengthPass new dots. It clears neither
     * arrNumber nor the layout, so every caller removes the old views first or the row would
     * double.
     */
    public void initUIPassCode(int drawable) {
        if (sharedPreMng == null || mImageViews == null) {
            return;
        }
        mImageViews.clear();
        indexPassCode = -1;
        // With a length of 0 no dots exist, so addText's check indexPassCode < mImageViews.size()
        // fails and no digit is ever accepted.
        int lengthPass = sharedPreMng.getLengthPassCode();
        for (int i = 0; i < lengthPass; i++) {
            createViewPinCode(drawable);
        }
    }

    /**
     * Opening the camera waits for the surface, because surfaceCreated on shCallback is what calls
     * startCamera.
     */
    private void setSurface() {

        if (previewSurfaceView != null) {
            SurfaceHolder sh = previewSurfaceView.getHolder();
            sh.addCallback(shCallback);
        }
    }

    /**
     * Synchronized on the service, like startPreview, releaseCamera and surfaceDestroyed, so that
     * resizing the preview never overlaps opening or releasing the camera.
     */
    public synchronized void restartPreview() {
        try {
            if (camera != null) {

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);

                camera.setDisplayOrientation(0);

                choosePictureResolution();

                // Failures in parameter setup or startPreview are only logged, leaving the camera
                // open but possibly not previewing.
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera.open runs on a dedicated handler thread instead of the main thread. That thread is
     * created on first use and quit in onDestroy.
     */
    protected void startCamera(final int cameraId) {
        // start camera processing on separate handler
        if (cameraHandler == null) { // Only do once for each service instance
            HandlerThread handlerThread = new HandlerThread("CameraHandlerThread");
            handlerThread.start();
            cameraHandler = new Handler(handlerThread.getLooper());
        }
        Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));
        if (!waitForPermission) {
            // Any earlier camera is released before the new open is posted, since the same id
            // cannot be opened twice.
            releaseCamera();
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPreview(cameraId, openCamera(cameraId));
                }
            });
        }
    }

    private SurfaceHolder.Callback shCallback = new SurfaceHolder.Callback() {
        // Takes the same service lock as the synchronized methods, so a preview start on the
        // camera thread cannot race this release.
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(LOG_TAG, "surfaceDestroyed callback");
            synchronized (FAServiceLockPin.this) {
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

        // Restarts the preview so the resolution choice is redone for the new surface size.
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            Log.i(LOG_TAG, "surfaceChanged callback " + w + "x" + h);
            restartPreview();
        }
    };

    // Called whenever preview is restarted
    @SuppressWarnings("deprecation")
    private void choosePictureResolution() {
        List<Camera.Size> sizes = null;

        // figure out preview sizes
        Camera.Parameters parms = camera.getParameters();
        sizes = parms.getSupportedPreviewSizes();
        for (Camera.Size sz : sizes)
            Log.d(LOG_TAG, "supportedPreviewSizes " + sz.width + "x" + sz.height);
        parms.setPreviewSize(sizes.get(0).width, sizes.get(0).height); // May not be optimal size

        // figure out video sizes
        sizes = parms.getSupportedVideoSizes();
        if (sizes != null) {
            for (Camera.Size sz : sizes)
                Log.d(LOG_TAG, "supportedVideoSizes " + sz.width + "x" + sz.height);

            sizes = parms.getSupportedPictureSizes();
            for (Camera.Size sz : sizes)
                Log.d(LOG_TAG, "supportedPictureSizes " + sz.width + "x" + sz.height);
            parms.setPictureSize(sizes.get(0).width, sizes.get(0).height);

            Log.d(LOG_TAG, "current preview size " + parms.getPreviewSize().width + "x" + parms.getPreviewSize().height);
            Log.d(LOG_TAG, "current picture size " + parms.getPictureSize().width + "x" + parms.getPictureSize().height);

            camera.setParameters(parms);
        }
    }

    /**
     * Runs on the camera handler thread with the camera openCamera returned for cameraId.
     */
    public synchronized void startPreview(int cameraId, Camera camera) {

        // openCamera returns null on failure, so a failed open leaves the service without a camera
        // and disables the selfie. It runs on the camera thread, under the same lock as
        // releaseCamera, so a camera opened after onDestroy (mView null) is released here.
        if (camera == null) {
            return;
        }

        try {
            if (mView != null) {
                // The fields are assigned only after setPreviewDisplay succeeds, so on IOException
                // the passed camera is released and the fields keep their previous values.
                previewSurfaceView = mView.findViewById(R.id.preview_surface);
                camera.setPreviewDisplay(previewSurfaceView.getHolder());

                // assign to main camera variable
                this.camera = camera;
                this.cameraId = cameraId;

                restartPreview();
            } else {
                camera.release();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            camera.release();
        }
    }

    /**
     * stopPreview precedes release, and the field is nulled so later null checks skip the released
     * camera.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Writes the JPEG bytes to a new file, decodes them, rotates them and re-encodes over the same
     * file at quality 85. takePicture stops the preview, so the preview is restarted at the end.
     * Any exception is logged and the file may be left partly written.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera cam) {
            try {

                File pictureFile = getOutputMediaFile();
                if (pictureFile != null) {
                    FileOutputStream fos = new FileOutputStream(pictureFile.getPath());
                    fos.write(data);
                    fos.close();
                    Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
                    Matrix matrix = new Matrix();

                    // A 270-degree turn swaps width and height, so a 640x480 capture is saved as
                    // 480x640.
                    matrix.postRotate(270);

                    myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    FileOutputStream out = new FileOutputStream(pictureFile);

                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.flush();
                    out.close();
                    camera.startPreview();
                }
            } catch (Exception e) {

                e.printStackTrace();
                Log.e("abcde", "exception: " + e.getMessage());
            }
        }
    };

    /**
     * Returns null when the intruder folder cannot be created, and pictureCallback then skips
     * saving. Names have one-second resolution, so two captures in the same second share a file.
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
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String mImageName = "IMG_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }


    /**
     * Example with a 4-digit code: the fourth press makes indexPassCode 3, fills dot 3 and adds
     * the fourth digit, so validatePassword sees size 4 and checks it. A press whose index is not
     * below the dot count is dropped.
     */
    private void addText(int number) {
        try {
            // Accepts digits while at most 12 are held, as the lock activities do. validatePassword
            // only acts when the count equals the configured length.
            if (arrNumber.size() <= 12) {
                if (number != -1
                        && indexPassCode < mImageViews.size()) {
                    try {
                        arrNumber.add(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mImageViews.get(indexPassCode).setImageResource(R.drawable.circle2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        validatePassword();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing until exactly getLengthPassCode digits are held. Then it joins them, so [1, 2,
     * 3, 4] becomes "1234".
     */
    private void validatePassword() {
        StringBuilder input = new StringBuilder();
        if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
            for (int position = 0; position < arrNumber.size(); position++) {
                input.append(arrNumber.get(position));
            }

            MyLogs.d("#handleInputPassword");

            String passLock = sharedPreMng.getPassLock();
            // MessageDigest.isEqual compares the bytes in time that does not depend on where they
            // first differ. A null stored pass never matches.
            if (passLock != null && MessageDigest.isEqual(
                    input.toString().getBytes(StandardCharsets.UTF_8),
                    passLock.getBytes(StandardCharsets.UTF_8))) {
                // Marks the password as entered before telling the lock activities to close
                // through KILL_ACTIVITY_LOCK_KEY.
                sharedPreMng.setPassWord(true);

                Intent intentKillActivityLockKey = new Intent("KILL_ACTIVITY_LOCK_KEY");

                LocalBroadcastManager.getInstance(this).sendBroadcast(intentKillActivityLockKey);

                stopSelf();
            } else {
                // A wrong code vibrates if enabled, clears the digits, shakes the title and
                // redraws the empty dots, so the next attempt starts at index -1.
                numberTimeWrongPassword++;

                if (sharedPreMng.getVibratePass()) {
                    vibrator.vibrate(500);
                }
                arrNumber.clear();
                tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
                img_title.startAnimation(AnimationUtils.loadAnimation(FAServiceLockPin.this, R.anim.shake));
                mLLPassCode.removeAllViews();
                initUIPassCode(R.drawable.circle);
                MyLogs.d("#validatePassword - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());
                if (previewSurfaceView != null && pictureCallback != null && camera != null) {
                    if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
                        try{
                            camera.takePicture(null, null, pictureCallback);
                        }catch (Exception e){}

                        // Unlike the fingerprint failure branch, the counter resets here even when
                        // takePicture throws.
                        numberTimeWrongPassword = 0;
                    }
                }
            }
        }
    }

    /**
     * Counts a failure without checking the threshold, which the caller does right after.
     */
    private void incrementWrongPasswordCount(){
        numberTimeWrongPassword++;
    }

    /**
     * Returns null when Camera.open throws, for example when the id does not exist or the camera
     * is in use, and startPreview then does nothing.
     */
    public static Camera openCamera(int id) {
        Camera cam = null;
        try {
            Log.d("LOG_TAG", "opening camera " + id);
            cam = Camera.open(id);
            Log.d("LOG_TAG", "opened camera " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cam;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogs.e("ServiceLockPin - onStartCommand");
        try {
            // A START_STICKY restart can deliver a null intent. The exception is caught, so
            // neither the icon nor the fingerprint activity is set up, but setSurface below still
            // runs.
            img_title.setImageDrawable(getPackageManager().getApplicationIcon(intent.getStringExtra("GET_PACKAGEID")));
            MyLogs.e("ServiceLockPin - onStartCommand - 1");
            MyLogs.e("ServiceLockPin - sharedPreMng.isAllowUseFingerprint() - " + sharedPreMng.isAllowUseFingerprint());
            MyLogs.e("ServiceLockPin - fingerPrintAuthentication.isSensorSupportFingerprint() - " + mFAFingerPrintAuthentication.isSensorSupportFingerprint());
            if (sharedPreMng.isAllowUseFingerprint()) {
                if (mFAFingerPrintAuthentication != null && mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
                    MyLogs.e("ServiceLockPin - onStartCommand - true");
                    // Opens the fingerprint screen in a new, cleared task, and its result comes
                    // back to fingerReceiver as a local broadcast.
                    Intent finger = new Intent(this, FAFingerActivity.class);
                    finger.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(finger);
                    registerFingerReceiver();
                }
            }
        } catch (Exception e) {
            MyLogs.e("ServiceLockPin - onStartCommand - Exception = " + e.getMessage());
            e.printStackTrace();
        }
        // Kept outside the try block so the camera surface is attached even when the icon or
        // fingerprint setup failed.
        setSurface();
        // START_STICKY asks the system to recreate the service after it is killed, with the
        // null-intent case noted above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The index moves forward before the digit is mapped. The default case covers button0 and
        // any other view id, giving 0.
        indexPassCode++;
        int number;
        switch (v.getId()) {
            case R.id.button1:
                number = 1;
                break;
            case R.id.button2:
                number = 2;
                break;
            case R.id.button3:
                number = 3;
                break;
            case R.id.button4:
                number = 4;
                break;
            case R.id.button5:
                number = 5;
                break;
            case R.id.button6:
                number = 6;
                break;
            case R.id.button7:
                number = 7;
                break;
            case R.id.button8:
                number = 8;
                break;
            case R.id.button9:
                number = 9;
                break;
            default:
                number = 0;
                break;
        }
        addText(number);
    }

    @Override
    public void onAuthenticationFailed(int errorCode) {
        // A sensor failure only resets the typed digits and the dots. It does not count towards
        // the selfie threshold.
        tv_notify.setText(R.string.authentication_fail);
        arrNumber.clear();
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle);
    }

    @Override
    public void onAuthenticationSucceeded() {
        sharedPreMng.setPassWord(true);
        if (mLLPassCode != null) mLLPassCode.removeAllViews();
        initUIPassCode(R.drawable.circle2);
        Intent intentKillActivityLockKey = new Intent("KILL_ACTIVITY_LOCK_KEY");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentKillActivityLockKey);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only when fingerprint authentication was created, the only
        // case in which onStartCommand registers it.
        super.onDestroy();
        if (mFAFingerPrintAuthentication != null) {
            mFAFingerPrintAuthentication.release();
            mFAFingerPrintAuthentication = null;
            unregisterFingerReceiver();
        }
        if (mView != null) {
            // The overlay is removed and the camera released last, so that no window or camera
            // handle outlives the service. An overlay whose addView failed was never attached.
            try {
                mWindow.removeView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mView = null;
        }
        releaseCamera();
        if (cameraHandler != null) {
            // Quitting the looper ends the camera handler thread. Runnables still queued on it are
            // not run.
            cameraHandler.getLooper().quit();
        }
    }
}
