/*
 * Shows a PIN lock screen over another app and lets the user in by PIN or, on API 23 and later, by
 * fingerprint. Keypad taps append digits to arrNumber and fill one dot per digit in a row sized to
 * the stored PIN length. Once the row is full, the digits are compared with the stored PIN: a
 * match finishes the screen, and a miss resets the entry and counts a failure. Fingerprint results
 * arrive through the listener callbacks and share that failure count. When intruder selfie is
 * enabled, the preview surface's callback opens camera cameraId on a background thread, and the
 * count reaching the configured number takes a picture that is rotated and saved as JPEG. A local
 * "KILL_ACTIVITY_LOCK_KEY" broadcast also closes the screen; its receiver is registered in
 * onCreate and unregistered in onDestroy.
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
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FALockPinActivity extends AppCompatActivity implements View.OnClickListener,FAIFingerAuthorListener {

	private SharedPreMng sharedPreMng;
	private ImageView mImgFingerprint;
	private TextView mTxtNotifySupportTypePass;
	private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
	public AdView adView;

	private ImageButton mImbRemove;
	public LinearLayout mLLPassCode;
	public ArrayList<Integer> arrNumber;
	public ArrayList<ImageView> mImageViews;

	private Vibrator vibrator;
	public Camera camera = null;
	/**
	 * Camera id that surfaceCreated passes to startCamera; startPreview overwrites it with the id
	 * actually opened.
	 */
	public int cameraId = 1;
	private Handler cameraHandler;
	private SurfaceView previewSurfaceView;
	/**
	 * startCamera opens the camera only while this is false.
	 */
	private boolean waitForPermission = false;
	private static final String LOG_TAG = "LOG_TAG";
	/**
	 * Lets other components close this screen through a local broadcast; onDestroy unregisters it.
	 */
	private BroadcastReceiver killLockActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onClick(View view) {
		// The index is bumped before the digit is stored, so the first tap after a reset (index
		// -1) fills dot 0.
		indexPassCode++;
		// A view id not listed below leaves the digit at 0.
		int number = 0;
		switch (view.getId()) {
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
			case R.id.button0:
				number = 0;
				break;
		}
		addText(number);
	}

	//pin
	public int indexPassCode = -1;
	/**
	 * Failures since the last selfie attempt, counted from both wrong PINs and fingerprint
	 * failures; reset to 0 after each picture attempt.
	 */
	private int numberTimeWrongPassword = 0;
	/**
	 * Action of the launching intent; ACTION_MAIN makes a successful unlock open FAMainActivity
	 * before finishing.
	 */
	private String action;
	private View itemView;
	private ImageView mImgBackground, img_title;
	private TextView tv_notify;
	private FATemplate faTemplate;
	private ImageButton mImbDone;

	/**
	 * Writes the raw JPEG bytes, decodes them, rotates them by a fixed 270 degrees, and rewrites
	 * the same file at quality 85. Preview is restarted afterwards because it stops after
	 * takePicture.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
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
					FALockPinActivity.this.camera.startPreview();
				}
			} catch (Exception e) {
				// A failed write or decode is only logged, and the preview is then not restarted.
				e.printStackTrace();
				Log.e("abcde", "exception: " + e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lock_pin_fa);

		Utils.hideKeyboard(this);
		sharedPreMng = new SharedPreMng(this);
		// The template supplies the background and keypad images, so without it the screen cannot
		// be built and closes at once.
		faTemplate = sharedPreMng.getTemplateForLockScreen();

		if (faTemplate == null) {
			Toast.makeText(this, "Error Try Again!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// previewSurfaceView stays null when selfies are off, which keeps setSurface from
		// attaching the camera callback and skips every takePicture branch.
		if (sharedPreMng.isEnableIntruderSelfie()) {
			previewSurfaceView = findViewById(R.id.preview_surface);
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// initView must run first: setBackground needs mImgBackground, and initUIPassCode needs
		// mLLPassCode and mImageViews.
		initView();
		setBackground();
		initUIPassCode(R.drawable.circle);
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
			try {
				// Shows the icon of the package named in PACKAGE_ID_OTHER_APP; if that package is
				// not found, the layout's own image stays.
				img_title.setImageDrawable(getPackageManager().getApplicationIcon(intent
					.getStringExtra("PACKAGE_ID_OTHER_APP")));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		MyLogs.d("LockPinActivity - isAllowUseFingerprint " + sharedPreMng.isAllowUseFingerprint());
		// With fingerprint disallowed, the hint switches to manual password. With it allowed but
		// unavailable (API below 23 or no supported sensor), only the icon is hidden and the hint
		// text is left as it was.
		if (!sharedPreMng.isAllowUseFingerprint()) {
			mTxtNotifySupportTypePass.setText(R.string.notify_support_manual_password);
			mImgFingerprint.setVisibility(View.GONE);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this, this);
				if (mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
					mTxtNotifySupportTypePass.setText(R.string.notify_support_fingerprint);
					mImgFingerprint.setVisibility(View.VISIBLE);
					mFAFingerPrintAuthentication.authenticate();
				} else
					mImgFingerprint.setVisibility(View.GONE);

			} else
				mImgFingerprint.setVisibility(View.GONE);
		}
		// Listens on an action different from the "KILL_ACTIVITY" one that onBackPressed sends.
		LocalBroadcastManager.getInstance(this).registerReceiver(killLockActivity, new IntentFilter("KILL_ACTIVITY_LOCK_KEY"));

		loadAdMobBanner();
	}

	private void loadAdMobBanner() {
		LinearLayout llBanner = findViewById(R.id.llBanner);
		AdsUtils.loadBannerAd(this, llBanner);
	}

	/**
	 * Called from onResume; surfaceCreated and surfaceChanged then drive camera opening and
	 * preview setup.
	 */
	private void setSurface() {
		if (previewSurfaceView != null) {
			previewSurfaceView.getHolder().addCallback(shCallback);
		}
	}

	/**
	 * Ties the camera's lifetime to the preview surface: it is released when the surface is
	 * destroyed and reopened when the surface is created.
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
			startCamera(cameraId);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Log.i(LOG_TAG, "surfaceChanged callback " + w + "x" + h);
			restartPreview();
		}
	};

	/**
	 * Returns null when Camera.open throws, for example if the camera is busy or the id does not
	 * exist. startCamera calls it on the handler thread.
	 */
	public static Camera openCamera(int cameraId) {
		Camera open = null;
		try {
			Log.d(LOG_TAG, "opening camera " + cameraId);
			open = Camera.open(cameraId);
			Log.d(LOG_TAG, "opened camera " + cameraId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return open;
	}

	/**
	 * Display rotation is mapped to degrees and combined with the sensor orientation. Front-camera
	 * example: display 90 and sensor 270 give 360 - (360 % 360) = 360, which becomes 0 after %
	 * 360. Back-camera example: display 0 and sensor 90 give 360 - 0 + 90 = 450, which becomes 90.
	 */
	public void restartPreview() {
		if (camera != null) {
			int degrees = 0;
			int rotation = getWindowManager().getDefaultDisplay().getRotation();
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

			Camera.CameraInfo info =
				new Camera.CameraInfo();

			Camera.getCameraInfo(cameraId, info);
			int orientation = 0;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				orientation = 360 - ((degrees + info.orientation) % 360);
			} else {
				orientation = 360 - degrees + info.orientation;
			}
			camera.setDisplayOrientation(orientation % 360);
			// Sizes are reapplied before the preview starts on every restart, including from
			// surfaceChanged.
			choosePictureResolution();
			camera.startPreview();

		}

	}


	/**
	 * The handler thread is created once and reused. The current camera is released on the UI
	 * thread, the new one is opened on the handler thread so the blocking open stays off the UI,
	 * and the result is posted back to the UI thread for startPreview.
	 */
	protected void startCamera(final int cameraId) {
		if (cameraHandler == null) {
			HandlerThread handlerThread = new HandlerThread("CameraHandlerThread");
			handlerThread.start();
			cameraHandler = new Handler(handlerThread.getLooper());
		}
		Log.d(LOG_TAG, "startCamera(" + cameraId + "): " + (waitForPermission ? "waiting" : "proceeding"));
		if (!waitForPermission) {
			releaseCamera();

			cameraHandler.post(new Runnable() {
				public void run() {
					final Camera openCamera = openCamera(cameraId);
					runOnUiThread(new Runnable() {
						public void run() {
							startPreview(cameraId, openCamera);
						}
					});
				}
			});
		}
	}

	/**
	 * Takes the first supported preview and picture sizes in whatever order the camera lists them.
	 * The JPEG quality set here is for the captured picture; pictureCallback re-encodes at 85.
	 */
	private void choosePictureResolution() {
		Camera.Parameters parameters = camera.getParameters();

		// Set compression quality for Jpeg pictures
		parameters.setJpegQuality(100);

		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		for (Camera.Size size : supportedPreviewSizes) {
			Log.d(LOG_TAG, "supportedPreviewSizes " + size.width + "x" + size.height);
		}
		parameters.setPreviewSize(supportedPreviewSizes.get(0).width, supportedPreviewSizes.get(0).height);
		List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
		// null when the camera has no separate video sizes
		if (supportedVideoSizes != null) {
			for (Camera.Size size : supportedVideoSizes) {
				Log.d(LOG_TAG, "supportedVideoSizes " + size.width + "x" + size.height);
			}
		}

		List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
		for (Camera.Size size : supportedPictureSizes) {
			Log.d(LOG_TAG, "supportedPictureSizes " + size.width + "x" + size.height);
		}
		parameters.setPictureSize(supportedPictureSizes.get(0).width, supportedPictureSizes.get(0).height);
		Log.d(LOG_TAG, "current preview size " + parameters.getPreviewSize().width + "x" + parameters.getPreviewSize().height);
		Log.d(LOG_TAG, "current picture size " + parameters.getPictureSize().width + "x" + parameters.getPictureSize().height);

		camera.setParameters(parameters);
	}

	/**
	 * A null openCamera (open failed) is ignored. The camera field is assigned only after
	 * setPreviewDisplay succeeds; on IOException the new camera is released and the field stays
	 * null, since startCamera already cleared it.
	 */
	public void startPreview(int cameraId, Camera openCamera) {
		if (openCamera != null) {
			try {
				previewSurfaceView = findViewById(R.id.preview_surface);
				openCamera.setPreviewDisplay(previewSurfaceView.getHolder());
				// Important: Call startPreview() to start updating the preview surface.
				// Preview must be started before you can take a picture.
				camera = openCamera;
				this.cameraId = cameraId;
				restartPreview();

			} catch (IOException exception) {
				exception.printStackTrace();
				openCamera.release();
			}
		}
	}


	/**
	 * Nulling the field makes every later camera != null check skip capture and preview work.
	 */
	private void releaseCamera() {
		if (camera != null) {
			// Call stopPreview() to stop updating the preview surface.
			camera.stopPreview();
			// Important: Call release() to release the camera for use by other
			// applications.
			camera.release();
			camera = null;
		}
	}

	/**
	 * Returns null if the intruder folder cannot be created. Names use one-second resolution
	 * (IMG_yyyyMMdd_HHmmss.jpg), so two captures in the same second map to one file.
	 */
	public File getOutputMediaFile() {

		File mediaStorageDir = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		return new File(mediaStorageDir.getPath() + File.separator
			+ "IMG_" + timeStamp + ".jpg");
	}

	private void setBackground() {
		if (sharedPreMng == null) {
			return;
		}

		// A default template hides the background view, though its resource is still set. A custom
		// template shows the view and loads the image through Glide.
		if (faTemplate.isDefault()) {
			mImgBackground.setVisibility(View.GONE);
			mImgBackground.setImageResource(faTemplate.getmBackgroundDefault());
		} else {
			mImgBackground.setVisibility(View.VISIBLE);
			Glide.with(this)
				.load(faTemplate.getBackground(this))
                .into(mImgBackground);
		}
	}

	private void initView() {
		mImgFingerprint = findViewById(R.id.img_fingerprint);
		mLLPassCode = findViewById(R.id.ll_passcodes);
		mTxtNotifySupportTypePass = findViewById(R.id.txt_notify_type_password);

		arrNumber = new ArrayList<>();
		mImageViews = new ArrayList<>();

		RelativeLayout patternLayout = findViewById(R.id.view_pattern);
		// The keypad layout depends on the template kind. With a custom template the digit views
		// are later cast to CircularImageView, so that layout must use that class for button0 to
		// button9.
		itemView = LayoutInflater.from(this).inflate(faTemplate.isDefault() ? R.layout.custom_keyboard_layout_fa : R.layout.custom_keyboard_passlock_layout_fa,
			null, false);

		patternLayout.addView(itemView);
		mImbDone = itemView.findViewById(R.id.button_done);
		// No done button is needed: validatePassword runs by itself once the last dot is filled.
		mImbDone.setVisibility(View.INVISIBLE);
		mImbRemove = itemView.findViewById(R.id.button_erase);
		mImbRemove.setVisibility(View.VISIBLE);
		View bt0 = itemView.findViewById(R.id.button0);
		View bt1 = itemView.findViewById(R.id.button1);
		View bt2 = itemView.findViewById(R.id.button2);
		View bt3 = itemView.findViewById(R.id.button3);
		View bt4 = itemView.findViewById(R.id.button4);
		View bt5 = itemView.findViewById(R.id.button5);
		View bt6 = itemView.findViewById(R.id.button6);
		View bt7 = itemView.findViewById(R.id.button7);
		View bt8 = itemView.findViewById(R.id.button8);
		View bt9 = itemView.findViewById(R.id.button9);

		bt0.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		bt5.setOnClickListener(this);
		bt6.setOnClickListener(this);
		bt7.setOnClickListener(this);
		bt8.setOnClickListener(this);
		bt9.setOnClickListener(this);

		if (!faTemplate.isDefault()) {
			Glide.with(this)
				.load(faTemplate.getPassCodeNum0(this))
                .into(((CircularImageView)bt0));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum1(this))
                .into(((CircularImageView)bt1));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum2(this))
                .into(((CircularImageView)bt2));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum3(this))
                .into(((CircularImageView)bt3));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum4(this))
                .into(((CircularImageView)bt4));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum5(this))
                .into(((CircularImageView)bt5));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum6(this))
                .into(((CircularImageView)bt6));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum7(this))
                .into(((CircularImageView)bt7));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum8(this))
                .into(((CircularImageView)bt8));

			Glide.with(this)
				.load(faTemplate.getPassCodeNum9(this))
                .into(((CircularImageView)bt9));
		}

		img_title = findViewById(R.id.img_title);
		mImgBackground = findViewById(R.id.img_background);
		tv_notify = findViewById(R.id.tv_notify);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Clears every digit and rebuilds the dots, which also resets indexPassCode. Returning
		// false leaves the event unconsumed; the click listener then finds arrNumber empty and
		// does nothing.
		mImbRemove.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				arrNumber.clear();
				mLLPassCode.removeAllViews();
				initUIPassCode(R.drawable.circle);
				return false;
			}
		});

		mImbRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes only the last digit and reverts its dot. Example: with three digits,
				// index 2 drops to 1 and dot 2 returns to empty.
				if (arrNumber.size() > 0 && mImageViews.size() > 0) {
					indexPassCode--;
					ImageView imageView = mImageViews.get(arrNumber.size() - 1);
					imageView.setImageResource(R.drawable.circle);
					arrNumber.remove((arrNumber.size() - 1));
				}
			}
		});
		try {
			// The lookup uses the most recent foreground package from retrieveNewApp; if no
			// package is found, mApplicationInfo ends up null.
			mApplicationInfo = getPackageManager().getApplicationInfo(retrieveNewApp(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mApplicationInfo = null;
		}
	}

	/**
	 * Only adds dots, so callers remove the old views from mLLPassCode first; otherwise the row
	 * would double. Dot count equals the stored PIN length.
	 */
	public void initUIPassCode(int res) {
		if (sharedPreMng == null || mImageViews == null) {
			return;
		}

		mImageViews.clear();
		indexPassCode = -1;
		for (int i = 0; i < sharedPreMng.getLengthPassCode(); i++) {
			createViewPinCode(res);
		}
	}

	private void createViewPinCode(int res) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
			.WRAP_CONTENT);
		// setMargins takes pixels, so the spacing does not scale with screen density.
		layoutParams.setMargins(6, 6, 6, 6);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(res);
		mLLPassCode.addView(imageView);
		if (mImageViews != null) {
			mImageViews.add(imageView);
		}
	}

	private ApplicationInfo mApplicationInfo;

	// Package of the last app moved to the foreground within the past minute
	private String retrieveNewApp() {

		final long end = System.currentTimeMillis();
		final long start = end - 60 * 1000;
		final UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		final UsageEvents usageEvents = usageStatsManager.queryEvents(start, end);
		UsageEvents.Event event;
		String foregroundApp = null;
		while (usageEvents.hasNextEvent()) {
			event = new UsageEvents.Event();
			usageEvents.getNextEvent(event);

			final int eventType = event.getEventType();
			switch (eventType) {
				case UsageEvents.Event.MOVE_TO_FOREGROUND:
					foregroundApp = event.getPackageName();
					break;
				case UsageEvents.Event.MOVE_TO_BACKGROUND:
					final String packageName = event.getPackageName();
					packageName.equals(foregroundApp);
					break;
			}
		}

		return foregroundApp;
	}

	private void addText(int number) {
		// Ignores a digit once 13 are stored or when the index has run past the last dot, so the
		// index never addresses a missing view.
		if (arrNumber.size() > 12 || number == -1 || indexPassCode >= mImageViews.size()) {
			return;
		}
		arrNumber.add(number);
		ImageView imageView = mImageViews.get(indexPassCode);
		imageView.setImageResource(R.drawable.circle2);
		validatePassword();
	}

	private void validatePassword() {
		StringBuilder stringBuilder = new StringBuilder();
		// Checks only at the exact PIN length, joining the digits as text. For example, [1, 2, 3,
		// 4] becomes "1234" and is compared with the stored PIN string.
		if (arrNumber.size() == sharedPreMng.getLengthPassCode()) {
			for (int i = 0; i < arrNumber.size(); i++) {
				stringBuilder.append(arrNumber.get(i));
			}

			MyLogs.d("#handleInputPassword");

			if (stringBuilder.toString().equals(sharedPreMng.getPassLock())) {
				tv_notify.setText(R.string.password_success);
				sharedPreMng.setPassWord(true);

				if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
					startActivity(new Intent(this, FAMainActivity.class));
				}
				// Finishes on every match, whether or not FAMainActivity was started.
				finish();
			} else {
				numberTimeWrongPassword++;
				if (sharedPreMng.getVibratePass()) {
					vibrator.vibrate(500);
				}
				arrNumber.clear();
				tv_notify.setText(getResources().getString(R.string.toast_wrong_pass));
				img_title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				// Views are removed before initUIPassCode adds fresh empty dots, so the row keeps
				// the PIN length.
				mLLPassCode.removeAllViews();
				initUIPassCode(R.drawable.circle);

				MyLogs.d("LockPin - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

				if (previewSurfaceView != null && pictureCallback != null) {
					if (camera != null) {
						// Fires only when the count equals the setting exactly. With a setting of
						// 3, the third failure takes a picture and resets the count, so the next
						// one comes on the sixth failure.
						if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
							try {
								camera.takePicture(null, null, pictureCallback);
							} catch (Exception exception) {
								exception.printStackTrace();
							}
							numberTimeWrongPassword = 0;
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Sends "KILL_ACTIVITY" for other receivers and closes this screen; this screen's own
		// receiver does not react to that action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("KILL_ACTIVITY"));
		finish();
	}

	@Override
	public void onAuthenticationFailed(int errorCode) {
		tv_notify.setText(R.string.authentication_fail);
		if (mLLPassCode != null) {
			mLLPassCode.removeAllViews();
		}
		initUIPassCode(R.drawable.circle);
		arrNumber.clear();
		numberTimeWrongPassword++;

		if (sharedPreMng.getVibratePass()) {
			vibrator.vibrate(500);
		}
		img_title.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
		MyLogs.d("LockPin - getTimeIntruderSelfie " + sharedPreMng.getTimeIntruderSelfie());

		if (previewSurfaceView != null && pictureCallback != null) {
			if (camera != null) {
				if (numberTimeWrongPassword == sharedPreMng.getTimeIntruderSelfie()) {
					try {
						camera.takePicture(null, null, pictureCallback);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					numberTimeWrongPassword = 0;
				}
			}
		}
	}

	@Override
	public void onAuthenticationSucceeded() {
		tv_notify.setText(R.string.authentication_success);
		if (mLLPassCode != null) {
			mLLPassCode.removeAllViews();
		}
		initUIPassCode(R.drawable.circle2);

		if (Intent.ACTION_MAIN.equalsIgnoreCase(action)) {
			startActivity(new Intent(this, FAMainActivity.class));
		}
		finish();

		stopService(new Intent(this, FAServiceIncomingCallLockPattern.class));
		stopService(new Intent(this, FAServiceIncomingCallLockPin.class));
		stopService(new Intent(this, FAServiceLockDIY.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaching the callback here lets surfaceCreated open the camera each time the surface
		// comes back.
		setSurface();
	}

	@Override
	protected void onPause() {
		// The surface callback stays while the screen is only left, so surfaceDestroyed releases
		// the camera when the surface goes and surfaceCreated opens it again on return. It is
		// removed once the activity finishes; onDestroy then releases the camera.
		if (previewSurfaceView != null && isFinishing()) {
			previewSurfaceView.getHolder().removeCallback(shCallback);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the fingerprint helper, then the camera, then quits the handler looper so the
		// camera thread ends, and finally unregisters the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mFAFingerPrintAuthentication != null) {
				mFAFingerPrintAuthentication.release();
				mFAFingerPrintAuthentication = null;
			}
		}
		releaseCamera();
		if (cameraHandler != null) {
			cameraHandler.getLooper().quit();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killLockActivity);
		super.onDestroy();
	}
}
