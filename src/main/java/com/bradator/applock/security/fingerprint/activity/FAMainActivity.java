/*
 * Runs the main screen: a tabbed pager of app lists and a gallery page, a search bar whose text is
 * sent as a local broadcast to the pages, and a navigation drawer of settings switches and rows.
 * Every drawer control goes through onClick, which writes the choice to SharedPreMng, often only
 * after an explanation dialog and a runtime permission request or a trip to a system screen. Those
 * trips come back through onRequestPermissionsResult and onActivityResult, keyed by the
 * request-code constants, which finish the action the click started. A process lifecycle observer
 * is registered on create, removed before some settings screens and before sharing, and added back
 * when the overlay screen answers.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bradator.applock.security.fingerprint.AppLifecycleListener;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.base.BaseActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAChangePasswordActivity;
import com.bradator.applock.security.fingerprint.adapter.FAMainPagerAdapter;
import com.bradator.applock.security.fingerprint.alert_dialogs.FABackPressDialog;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogCameraPermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogGuideOverlayPermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogOverlayPermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogPhoneStatePermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogRequestPermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogStoragePermission;
import com.bradator.applock.security.fingerprint.auth.FAFingerPrintAuthentication;
import com.bradator.applock.security.fingerprint.interfaces.FAIDialogClickListener;
import com.bradator.applock.security.fingerprint.utils.AdminReceiver;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.PermissionUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;
import com.bradator.applock.security.fingerprint.view.FALockActionBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays three listener roles: page changes from the pager, clicks from every drawer control, and
 * FAIDialogClickListener callbacks from the request-permission dialog.
 */
public class FAMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FAIDialogClickListener {
    /**
     * Ask-lock-new-app switch; onActivityResult keeps its checked state in step with the overlay
     * permission.
     */
    public SwitchCompat mAskLockNewApp;
    public FAMainPagerAdapter mFAMainPagerAdapter;
    public FirebaseAnalytics mFirebaseAnalytics;
    public TabLayout mTabLayout;
    public SharedPreMng mSharedPreMng;
    public DrawerLayout mDrawerLayout;
    public ViewPager mViewPager;
    public AdView adView;
    public SwitchCompat mPreventUninstall;
    public FALockActionBar mFALockActionBar;
    /**
     * Set by showProgressBar during a language change and kept in a field so the delayed restart
     * can dismiss it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Assigned only in showDialogPermission, so it stays null until that dialog has been shown
     * once, which is why onActivityResult checks it before use.
     */
    public FADialogRequestPermission mFADialogRequestPermission;
    /**
     * Request codes shared by permission requests and activity results; each must stay distinct
     * because both callbacks route on the number alone, and PERMISSION_OVERLAY_STATE is used by
     * both.
     */
    private static final int PERMISSION_READ_STATE = 204;
    private static final int PERMISSION_OVERLAY_STATE = 213;
    private static final int PRIVATE_VIDEO_CODE = 1201;
    private static final int PRIVATE_PHOTO_CODE = 1202;
    private static final int CHANGE_PASS_STORAGE_CODE = 210;

    private static final int PRIVATE_CAMERA_CODE = 2101;
    private static final int PRIVATE_STORAGE_INTRUDER_CODE = 2112;
    private static final int PRIVATE_STORAGE_VIDEO_CODE = 2113;
    private static final int PRIVATE_STORAGE_PHOTO_CODE = 2114;


    private TextView mTxtVersion;
    /**
     * Created only on API 23 and above; below that it stays null, which keeps the fingerprint row
     * visible.
     */
    private FAFingerPrintAuthentication mFAFingerPrintAuthentication;
    /**
     * Request code for the system add-device-admin screen; its result sets the prevent-uninstall
     * switch from whether the admin is active.
     */
    private final int REQUEST_CODE_ADMIN_GRANT = 1997;
    private SwitchCompat mFingerprintSettings;
    private SwitchCompat mVisiblePattern;
    private SwitchCompat mEnableAppLock;
    private LinearLayout ll_set_auto_lock_timeout;
    private LinearLayout mLLFingerprint;
    private LinearLayout mLLChangePassword;
    private LinearLayout mLLThemes;
    private LinearLayout mLLPrivatePhotos;
    private LinearLayout ll_private_video;
    private LinearLayout mLLIntruderManager;

    /**
     * Request code for overlay settings opened from the request dialog or the vendor guide dialog;
     * its result also registers the lifecycle observer again.
     */
    private final int REQUEST_CODE_OVERLAY = 1996;
    /**
     * Row picked in the language dialog, held between the row tap and the OK button;
     * changeLanguage uses it as a position in Utils.Language.
     */
    public int languageChecked = 0;
    public SwitchCompat switch_intruder_selfie;
    private LinearLayout mLLLanguage;
    /**
     * The AdminReceiver component that gets activated as device admin, checked with isAdminActive
     * and removed when prevent-uninstall is turned off.
     */
    public ComponentName mComponentName = null;
    private DevicePolicyManager mDevicePolicyManager = null;
    /**
     * Non-null exactly while appLifecycleListener is observing the process lifecycle;
     * unregisterLifecycle uses it as the registered flag.
     */
    private Lifecycle lifecycle;
    private AppLifecycleListener appLifecycleListener;
    public SwitchCompat switch_locking_incoming_call;
    private LinearLayout mLLShareApp;

    /**
     * Preselected row of the auto-lock dialog; the stored auto-lock setting is the row index
     * itself.
     */
    private int timeAutoLock = 0;

    /**
     * Stored intruder-selfie value read when its dialog opens; cancelling the dialog writes this
     * value back unchanged.
     */
    public int timeIntruderSelfie = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_fa);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mSharedPreMng = new SharedPreMng(this);
        mComponentName = new ComponentName(this, AdminReceiver.class);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A launch with ACTION_MAIN is sent on to the splash screen and this instance finishes;
        // the early return leaves every view field null, which onDestroy allows for.
        String actionName = getIntent().getAction();
        if (Intent.ACTION_MAIN.equalsIgnoreCase(actionName)) {
            openActivity(FASplashActivity.class);
            finish();
            return;
        }
        // The order below matters: initialView looks up the views all later calls use, and it
        // needs mSharedPreMng from above to set the switches.
        registerLifeCycle();
        initialView();
        setVersionApp();
        setUpActionBar();
        setActionNavigationItem();
        setUpViewPager();
        requestNotificationPermission();
    }

    /**
     * On API 33 and above asks for POST_NOTIFICATIONS on each create while it is not held; request
     * code 111 has no case in onRequestPermissionsResult, so the answer is not acted on here.
     */
    private void requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 111);
            }
        }
    }

    /**
     * Shows the word Version followed by the package's versionName in the drawer; if the package
     * lookup fails, the label keeps whatever the layout gave it.
     */
    private void setVersionApp() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String txtVersion = "Version " + versionName;
            mTxtVersion.setText(txtVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the fingerprint helper on API 23 and above and hides the fingerprint row when the
     * sensor lacks fingerprint support; below 23 the helper stays null and the row stays visible.
     * Then sends clicks of the drawer controls to onClick.
     */
    private void setActionNavigationItem() {
        MyLogs.d("#setActionNavigationItem");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mFAFingerPrintAuthentication == null) {
                mFAFingerPrintAuthentication = new FAFingerPrintAuthentication(this);

            }
        }
        if (mFAFingerPrintAuthentication != null && !mFAFingerPrintAuthentication.isSensorSupportFingerprint()) {
            mLLFingerprint.setVisibility(View.GONE);
        }
        mFingerprintSettings.setOnClickListener(this);
        mVisiblePattern.setOnClickListener(this);
        mEnableAppLock.setOnClickListener(this);
        mAskLockNewApp.setOnClickListener(this);
        mLLChangePassword.setOnClickListener(this);
        ll_set_auto_lock_timeout.setOnClickListener(this);
        mLLThemes.setOnClickListener(this);
        mLLIntruderManager.setOnClickListener(this);
        mPreventUninstall.setOnClickListener(this);
        mLLPrivatePhotos.setOnClickListener(this);
        ll_private_video.setOnClickListener(this);
        switch_intruder_selfie.setOnClickListener(this);
        mLLLanguage.setOnClickListener(this);
        mLLShareApp.setOnClickListener(this);
    }

    /**
     * Opened for a result so onActivityResult can broadcast a gallery refresh when the video
     * screen ends with RESULT_OK.
     */
    private void openPrivateVideo() {
        Intent moveVideo = new Intent(FAMainActivity.this, FAPrivateVideoActivity.class);
        startActivityForResult(moveVideo, PRIVATE_VIDEO_CODE);
    }

    /**
     * Opened for a result so onActivityResult can broadcast a gallery refresh when the photo
     * screen ends with RESULT_OK.
     */
    private void openPrivatePhoto() {
        Intent movePhotos = new Intent(FAMainActivity.this, FAPrivatePhotoActivity.class);
        startActivityForResult(movePhotos, PRIVATE_PHOTO_CODE);
    }

    private void openIntruderManager() {
        openActivity(FAIntruderManagerActivity.class);
    }

    /**
     * Reached from the switch click or from a granted camera request; the switch has already been
     * toggled, so on means the capture-count dialog must still confirm, and off stores the feature
     * as disabled at once.
     */
    private void startIntruderSelfie() {
        boolean isEnableIntruderSelfie = isEnableSwitch(switch_intruder_selfie);
        MyLogs.d("#onClick isEnableAppLock" + isEnableIntruderSelfie);
        if (isEnableIntruderSelfie) {
            switch_intruder_selfie.setChecked(true);
            showDialogSelectTimeIntruderSelfie();
        } else {
            switch_intruder_selfie.setChecked(false);
            mSharedPreMng.setStateIntruderSelfie(false);
        }
    }

    /**
     * The stored setting is the tapped row index: picking the third row stores 2, and 2 preselects
     * that row next time. The choice is saved on tap, with no OK button.
     */
    private void showDialogTimeAutoLock() {
        timeAutoLock = mSharedPreMng.getTimeAutoLock();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle(R.string.title_auto_lock_timeout);
        builder.setSingleChoiceItems(addTimeAutoLock(),
                timeAutoLock,
                (dialog, which) -> {
                    MyLogs.d("AlexK - time " + which);
                    mSharedPreMng.setTimeAutoLock(which);
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Unlike auto-lock, the stored setting is a value and not a row: Utils turns it into a row to
     * preselect, and changeTimeIntruderSelfie turns the tapped row back into a value before
     * saving.
     */
    private void showDialogSelectTimeIntruderSelfie() {
        timeIntruderSelfie = mSharedPreMng.getTimeIntruderSelfie();
        MyLogs.d("#showDialogSelectTimeIntruderSelfie - timeIntruderSelfie = " + timeIntruderSelfie);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle(R.string.option_capture_intruder);
        // Backing out turns the feature off and writes back the value read on open, so the switch
        // that startIntruderSelfie left on does not stay on without a confirmed choice.
        builder.setOnCancelListener(dialog -> {
            switch_intruder_selfie.setChecked(false);
            mSharedPreMng.setTimeIntruderSelfie(timeIntruderSelfie);
            mSharedPreMng.setStateIntruderSelfie(false);
            dialog.dismiss();
        });

        builder.setSingleChoiceItems(addTimeIntruderSelfie(),
                Utils.convertFromTimeIntruderToIndex(timeIntruderSelfie),
                (dialog, which) -> {
                    timeIntruderSelfie = which;
                    changeTimeIntruderSelfie(which);
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Takes a row index, converts it with Utils.convertFromIndexToValue and stores the value; a
     * confirmed choice is what switches the feature on.
     */
    public void changeTimeIntruderSelfie(int time) {
        int newTime = Utils.convertFromIndexToValue(time);
        MyLogs.d("#changeIntruderSelfie: timeIntruderSelfie = " + time);
        MyLogs.d("#changeIntruderSelfie: time = " + newTime);
        mSharedPreMng.setTimeIntruderSelfie(newTime);
        mSharedPreMng.setStateIntruderSelfie(true);
    }

    /**
     * Row taps only move languageChecked; nothing is applied until OK, which passes the last
     * tapped row to changeLanguage. Dismissing without OK leaves the stored language as it was.
     */
    private void showDialogSelectLanguage() {
        languageChecked = mSharedPreMng.getLanguageSelected();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle(R.string.select_language);
        builder.setSingleChoiceItems(addLanguage(),
                languageChecked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        languageChecked = which;
                    }
                })
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeLanguage(languageChecked);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Four rows; their position is the index that Utils.convertFromIndexToValue receives, so
     * reordering them changes what gets stored.
     */
    private CharSequence[] addTimeIntruderSelfie() {
        return new CharSequence[]{getString(R.string.one_time), getString(R.string.two_time),
                getString(R.string.three_time), getString(R.string.five_time)};
    }

    /**
     * Seven rows, index 0 to 6; the tapped index is stored as is, so reordering rows changes the
     * meaning of saved settings.
     */
    private CharSequence[] addTimeAutoLock() {
        return new CharSequence[]{
                getString(R.string.text_immediately),
                getString(R.string.text_5s), getString(R.string.text_15s), getString(R.string.text_30s),
                getString(R.string.text_5minutes), getString(R.string.text_15minutes),
                getString(R.string.text_turn_off)};
    }

    /**
     * Sixteen names, each written in its own language; changeLanguage uses the tapped position as
     * an index into Utils.Language.values(), so this list and that enum must share order and
     * length.
     */
    private CharSequence[] addLanguage() {
        return new CharSequence[]{
                "Auto", "English", "Tiếng Việt", "বাংলাদেশ", "Deutsche",
                "Español", "français", "हिंदी", "bahasa Indonesia", "italiano",
                "日本語", "한국어", "Bahasa melayu", "português",
                "русский", "ไทย" };
    }

    /**
     * Applies the locale to this activity's resources at once, then, only if the stored choice
     * differs, saves it, shows a progress dialog and restarts the activity after three seconds.
     * Picking the current language updates the configuration but neither saves nor restarts.
     */
    public void changeLanguage(int language) {
        MyLogs.d("#changeLanguage - language " + language);
        // A position past the enum's last constant throws ArrayIndexOutOfBoundsException.
        String convertLanguage = Utils.Language.values()[language].mLanguage;
        MyLogs.d("#changeLanguage - convertLanguage " + convertLanguage);
        Locale newLocale = new Locale(convertLanguage);
        Configuration config = new Configuration();
        config.locale = newLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        if (mSharedPreMng != null && mSharedPreMng.getLanguageSelected() != language) {
            mSharedPreMng.setLanguageSelected(language);
            showProgressBar();
            // The wait runs on a plain thread so the UI thread stays free to show the progress
            // dialog; dismissal and restart are posted back to the UI thread.
            Thread background = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Finishing and starting the same intent rebuilds the screen, so views
                        // load strings in the new locale; that intent already passed the
                        // ACTION_MAIN check in onCreate, so the restart lands here and not on the
                        // splash screen.
                        finish();
                        startActivity(getIntent());
                    });
                }
            };
            background.start();
        }

    }

    /**
     * Custom dialog that explains device admin and opens the system add-device-admin screen for
     * AdminReceiver; the outcome arrives in onActivityResult under REQUEST_CODE_ADMIN_GRANT.
     * Cancelling by back or by the cancel text leaves the switch and preference off.
     */
    private void showDialogActivateDeviceAdminPermission() {
        View customLayout = LayoutInflater.from(this).inflate(R.layout.custom_dialog_admin_permission_fa, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(customLayout)
                .show();
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setOnCancelListener(dialogInterface -> {
            mPreventUninstall.setChecked(false);
            mSharedPreMng.setEnablePreventUninstall(false);
        });



        customLayout.findViewById(R.id.btn_to_settings).setOnClickListener((view) -> {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName);
            // The system add-admin screen shows this explanation text next to the request.
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
            startActivityForResult(intent, REQUEST_CODE_ADMIN_GRANT);
            dialog.dismiss();
        });

        customLayout.findViewById(R.id.txt_cancel).setOnClickListener((view) -> {
            mPreventUninstall.setChecked(false);
            mSharedPreMng.setEnablePreventUninstall(false);
            dialog.dismiss();
        });
    }

    /**
     * Non-cancelable dialog leading to usage-access settings. Allow acts only while usage access
     * is still missing: it drops the lifecycle observer before leaving for the settings screen.
     */
    private void showDialogPreventUninstallation() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.notify_prevent_uninstall);
        alertDialog.setMessage(R.string.message_prevent_uninstall);
        alertDialog.setCancelable(false);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                boolean isEnable = isPermissionAccessGranted();
                if (!isEnable) {
                    unregisterLifecycle();
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        };
        alertDialog.setPositiveButton(R.string.allow_prevent_uninstall, listener).
                setNegativeButton(R.string.action_cancel, listener).create().show();
    }

    /**
     * Same answer as usageAccessGranted; prevent-uninstall needs it before device admin is
     * offered.
     */
    public boolean isPermissionAccessGranted() {
        return usageAccessGranted();
    }

    /**
     * Asks AppOpsManager for the usage-stats op of this app's uid without throwing. Only
     * MODE_ALLOWED counts, so default, ignored or errored modes all read as not granted, and any
     * exception during the lookup returns false.
     */
    public boolean usageAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            final int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below API 23 drawing overlays needs no grant, so it reports true.
     */
    private boolean isPermissionOverLayGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * Non-cancelable, so the user must pick: keep sets both lock preferences back to true and
     * re-checks the switch that the click unchecked; disable stores both as false.
     */
    private void showAlertDialogDisableAppLock(final SwitchCompat switchCompat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_dialog_warning);
        builder.setMessage(R.string.content_dialog_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_keep_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSharedPreMng.setEnableAppLock(true);
                mSharedPreMng.setStateEnableApplock(true);
                switchCompat.setChecked(true);
            }
        });

        builder.setNegativeButton(R.string.action_disable, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                mSharedPreMng.setEnableAppLock(false);
                mSharedPreMng.setStateEnableApplock(false);
                switchCompat.setChecked(false);
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tries the store app's market-scheme link first; when no activity can handle it, falls back
     * to the store's web page with the same id query.
     */
    public void rateApp() {
        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Appends a query of id equal to this app's package name to the given base. The flags keep the
     * store page out of this task's history and open it as a separate document task.
     */
    private Intent rateIntentForUrl(String url) {
        Uri uri = Uri.parse(String.format("%s?id=%s", url, getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Adds a new AppLifecycleListener to the process-wide lifecycle; the lifecycle field then
     * marks that an observer is registered.
     */
    public void registerLifeCycle() {
        appLifecycleListener = new AppLifecycleListener(this);
        lifecycle = ProcessLifecycleOwner.get().getLifecycle();
        lifecycle.addObserver(appLifecycleListener);
    }

    /**
     * Removes the observer and clears both fields; with lifecycle null it does nothing, so
     * repeated calls and calls after an early return from onCreate have no effect.
     */
    public void unregisterLifecycle() {
        if (lifecycle != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(appLifecycleListener);
            appLifecycleListener = null;
            lifecycle = null;
        }
    }

    /**
     * Looks up every view used elsewhere and sets each switch from its stored preference, so it
     * must run after mSharedPreMng exists. Search-bar events hide the tabs, restore the lists, or
     * pass each text change to searchData.
     */
    private void initialView() {
        mFALockActionBar = findViewById(R.id.tool_bar);
        mFALockActionBar.setLockActionBarListener(new FALockActionBar.LockActionBarListener() {
            @Override
            public void searchBarOnClickListener() {
                mTabLayout.setVisibility(View.GONE);
            }

            @Override
            public void cancelSearchBarOnClickListener() {
                restoreSearchData();
            }

            @Override
            public void searchBarTextChangedListener(String searchKey) {
                searchData(searchKey);
            }
        });

        mTxtVersion = findViewById(R.id.txt_version_app);
        mTabLayout = findViewById(R.id.tabLayout);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mViewPager = findViewById(R.id.viewPager);
        mFingerprintSettings = findViewById(R.id.switch_finger_print);
        mFingerprintSettings.setChecked(mSharedPreMng.isAllowUseFingerprint());

        mVisiblePattern = findViewById(R.id.switch_visible_pattern);
        mVisiblePattern.setChecked(mSharedPreMng.isStateVisiblePattern());

        mEnableAppLock = findViewById(R.id.switch_enable_app_lock);
        mEnableAppLock.setChecked(mSharedPreMng.isStateEnableApplock());

        mAskLockNewApp = findViewById(R.id.switch_ask_locking_new_app);
        mAskLockNewApp.setChecked(mSharedPreMng.isEnableAskLockingNewApp());

        mLLFingerprint = findViewById(R.id.ll_finger_print);
        mLLChangePassword = findViewById(R.id.ll_change_password);
        ll_set_auto_lock_timeout = findViewById(R.id.ll_set_auto_lock_timeout);
        mLLThemes = findViewById(R.id.ll_themes);
        mLLIntruderManager = findViewById(R.id.ll_intruder_manager);
        mLLPrivatePhotos = findViewById(R.id.ll_private_photos);
        ll_private_video = findViewById(R.id.ll_private_video);
        mPreventUninstall = findViewById(R.id.switch_prevent_uninstallation);
        mPreventUninstall.setChecked(mSharedPreMng.isEnablePreventUninstall());
        switch_intruder_selfie = findViewById(R.id.switch_intruder_selfie);
        switch_intruder_selfie.setChecked(mSharedPreMng.isEnableIntruderSelfie());
        mLLLanguage = findViewById(R.id.ll_language);
        // Page changes reach onPageSelected, which asks for storage when the gallery page shows.
        mViewPager.addOnPageChangeListener(this);
        switch_locking_incoming_call = findViewById(R.id.switch_locking_incoming_call);
        switch_locking_incoming_call.setChecked(mSharedPreMng.isIncomingCallLocked());
        // This switch gets its click listener here; the other drawer controls are wired in
        // setActionNavigationItem.
        switch_locking_incoming_call.setOnClickListener(this);
        mLLShareApp = findViewById(R.id.llShareApp);

    }

    /**
     * Read inside click handlers after the switch has already toggled, so it returns the state the
     * user just chose.
     */
    private boolean isEnableSwitch(SwitchCompat switchCompat) {
        return switchCompat.isChecked();
    }

    /**
     * The more button opens FAChangePasswordActivity behind a storage check: on API 33 and above
     * at least one of READ_MEDIA_IMAGES or READ_MEDIA_VIDEO must be held, on 23 to 28
     * WRITE_EXTERNAL_STORAGE, and other levels open it directly. When the check fails, an
     * explanation dialog asks first and the screen opens later from onRequestPermissionsResult
     * under CHANGE_PASS_STORAGE_CODE.
     */
    private void setUpActionBar() {
        mFALockActionBar.setMoreBarOnClickListener(v -> {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                boolean isGrantedReadExtImg = ContextCompat.checkSelfPermission(
                        FAMainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                boolean isGrantedReadExtVideo = ContextCompat.checkSelfPermission(
                        FAMainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                // The dialog appears only when both media permissions are missing; holding either
                // one is enough to continue.
                if (!isGrantedReadExtImg && !isGrantedReadExtVideo) {
                    new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                        @Override
                        public void acceptButton() {
                            List<String> permissionList = new ArrayList<>();
                            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                            // Both are requested in this order, so the result handler's check of
                            // grantResults[0] reads the READ_MEDIA_IMAGES answer.
                            ActivityCompat.requestPermissions(
                                    FAMainActivity.this,
                                    permissionList.toArray(new String[0]),
                                    CHANGE_PASS_STORAGE_CODE
                            );
                        }

                        @Override
                        public void cancelButton() {
                        }
                    }).show();
                } else {
                    openActivity(FAChangePasswordActivity.class);
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    android.os.Build.VERSION.SDK_INT < 29) {
                // Code to execute for API level 23 to 28
                if (ContextCompat.checkSelfPermission(FAMainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                        @Override
                        public void acceptButton() {
                            ActivityCompat.requestPermissions(FAMainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CHANGE_PASS_STORAGE_CODE);
                        }

                        @Override
                        public void cancelButton() {
                        }
                    }).show();
                } else {
                    openActivity(FAChangePasswordActivity.class);
                }
            } else {
                // Code to execute for the other API levels
                openActivity(FAChangePasswordActivity.class);
            }
        });
        // The navigation button opens the drawer from its start edge.
        mFALockActionBar.setNavigationBarOnClickListener(v -> mDrawerLayout.openDrawer(GravityCompat.START));
        mFALockActionBar.setTitleBar("AppLock");
    }

    /**
     * Sends the key as a local broadcast whose action depends on the current page: the locked-apps
     * action when the adapter reports that page as the locked list, otherwise the other action. A
     * null key, sent by restoreSearchData, travels the same way.
     */
    public void searchData(String searchKey) {
        Intent intent;
        if (mFAMainPagerAdapter.isLockedAppsFragmentDisplayed(mViewPager.getCurrentItem())) {
            intent = new Intent("DATA_SEARCH_LOCKED_BROADCAST");
        } else {
            intent = new Intent("DATA_SEARCH_ALL_LOCK_BROADCAST");
        }
        intent.putExtra("DATA_SEARCH_KEY", searchKey);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Closes search: shows the tabs again, hides the keyboard, clears the filter on the current
     * page with a null key and returns the toolbar to its main bar.
     */
    public void restoreSearchData() {
        mTabLayout.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(this);
        searchData(null);
        mFALockActionBar.showMainBar();
    }

    /**
     * Offscreen limit 2 keeps pages within two positions of the current one attached, and binding
     * the tab layout to the pager keeps tabs and pages in step.
     */
    private void setUpViewPager() {
        mFAMainPagerAdapter = new FAMainPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mFAMainPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Each tab change resets any search, hides the search icon on the gallery page, and logs
        // an analytics event for position 0, position 1, or any other position.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MyLogs.e("onTabSelected " + tab.getPosition());
                mViewPager.setCurrentItem(tab.getPosition());
                restoreSearchData();
                if (mFAMainPagerAdapter.isGalleryVaultFragmentDisplayed(tab.getPosition())) {
                    mFALockActionBar.hideSearchIconBar();
                } else {
                    mFALockActionBar.showSearchIconBar();
                }
                if (tab.getPosition() == 0) {
                    mFirebaseAnalytics.logEvent("tab_click_all_apps", new Bundle());
                } else if (tab.getPosition() == 1) {
                    mFirebaseAnalytics.logEvent("tab_click_locked_apps", new Bundle());
                } else {
                    mFirebaseAnalytics.logEvent("tab_click_gallery_vault", new Bundle());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Starts the given activity in this task with no extras.
     */
    public void openActivity(Class<?> clss) {
        startActivity(new Intent(this, clss));
    }

    /**
     * Shows the request-permission dialog with this activity as its click listener, so its buttons
     * reach onButtonClicked and the other FAIDialogClickListener methods; backing out turns the
     * ask-lock switch and preference off.
     */
    private void showDialogPermission() {
        mFADialogRequestPermission = new FADialogRequestPermission(FAMainActivity.this, false);
        mFADialogRequestPermission.setDialogClickListener(this);
        mFADialogRequestPermission.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mAskLockNewApp.setChecked(false);
                mSharedPreMng.setAskLockingNewApp(false);
            }
        });
        mFADialogRequestPermission.show();
    }

    private boolean isPhoneStatePermissionAllow() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Indeterminate, and kept in loadingDialog so the delayed restart in changeLanguage can close
     * it.
     */
    private void showProgressBar() {
        loadingDialog = ProgressDialog.show(FAMainActivity.this, getResources().getString(R.string.empty_text),
                getResources().getString(R.string.change_language), true);
    }

    /**
     * Starts the first element as a process and writes each remaining element to its stdin as one
     * line. After each line it waits for at least one stdout line, keeps reading while more bytes
     * are already buffered, then reads stderr lines that are already available, logging all of
     * them. Afterwards it writes exit, waits for the process and closes the streams.
     */
    public static boolean runCmd(String... cmdarray) {
        Process localProcess;
        DataInputStream ISB;
        DataInputStream ISE;
        DataOutputStream dos = null;
        String ret = "";
        boolean result = false;
        try {
            // Runtime.exec with one string splits it on whitespace, so the first element may carry
            // program and arguments together.
            localProcess = Runtime.getRuntime().exec(cmdarray[0]);
            dos = new DataOutputStream(localProcess.getOutputStream());
            ISB = new DataInputStream(localProcess.getInputStream());
            ISE = new DataInputStream(localProcess.getErrorStream());
            for (int i = 1; i < cmdarray.length; i++) {
                MyLogs.e("runCmd: " + cmdarray[i]);
                dos.writeBytes(cmdarray[i] + "\n");
                dos.flush();

                // readLine blocks until a line or end of stream arrives, and the do-while reads at
                // least once per written line.
                do {
                    ret = ISB.readLine();
                    MyLogs.e("runCmd result: " + ret);
                } while (ISB.available() > 0);

                while (ISE.available() > 0) {
                    ret = ISE.readLine();
                    MyLogs.e("runCmd error: " + ret);
                }
            }
            // Once all commands were written, the call counts as successful
            result = true;
            dos.writeBytes("exit\n");
            dos.flush();
            // An interrupted wait is logged and the streams are still closed; an IOException
            // anywhere skips the closes and returns whatever result was set by then.
            try {
                localProcess.waitFor();
            } catch (InterruptedException e) {
                MyLogs.e("runCmd !!! EXCEPTION_1 !!!");
                e.printStackTrace();
            }
            dos.close();
            ISB.close();
            ISE.close();
        } catch (IOException e) {
            MyLogs.e("runCmd !!! EXCEPTION_2 !!!");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Back first closes an open search and clears its text; otherwise it shows the back-press
     * dialog instead of calling super, so the activity does not finish here.
     */
    public void onBackPressed() {
        if (mFALockActionBar.isSearchBarShown()) {
            restoreSearchData();
            mFALockActionBar.resetSearchText();
        } else {
            new FABackPressDialog(this).show();
        }

    }

    @Override
    protected void onResume() {
        // Returning with the search bar open gives focus and the keyboard back to it; otherwise
        // the keyboard is hidden.
        if (mFALockActionBar.isSearchBarShown()) {
            mFALockActionBar.requestFocusSearchView();
            Utils.showKeyboard(this);
        } else {
            Utils.hideKeyboard(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Utils.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The action bar and pager can be null when onCreate returned early on ACTION_MAIN, hence
        // the checks; unregisterLifecycle does nothing in that case too.
        unregisterLifecycle();
        if (mFALockActionBar != null) {
            mFALockActionBar.removeSearchItemListener();
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Arriving at the gallery page asks for write storage through PermissionUtils; any answer
        // to that request makes onRequestPermissionsResult broadcast a gallery refresh.
        if (mFAMainPagerAdapter.isGalleryVaultFragmentDisplayed(position)) {
            PermissionUtils.requestWriteExternalStoragePermission(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of system screens are handled first and without looking at resultCode, because
        // the state is read back from the system instead.
        if (requestCode == REQUEST_CODE_OVERLAY) {
            // The observer was removed before the overlay screen opened, so it is added back
            // whatever the outcome.
            registerLifeCycle();
            if (isPermissionOverLayGranted()) {
                // On success the request dialog closes after a 500 ms wait on a background thread,
                // with the preference write and the dismissal posted back to the UI thread.
                Thread background = new Thread() {
                    private static final int TIME_DELAY = 500;

                    @Override
                    public void run() {
                        try {
                            sleep(TIME_DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSharedPreMng.setAskLockingNewAppSelected(true);
                                if (mFADialogRequestPermission != null) {
                                    mFADialogRequestPermission.dismiss();
                                }
                            }
                        });
                    }
                };
                background.start();
            } else {
                // Not granted: the ask-lock choice is cleared and the request dialog is shown
                // again.
                mSharedPreMng.setAskLockingNewAppSelected(false);
                showDialogPermission();
            }
            // The request dialog only exists when it was shown before
            if (mFADialogRequestPermission != null) {
                mFADialogRequestPermission.setImageCheck1(isPermissionOverLayGranted());
            }
            // The switch and preference end up matching the overlay state read fresh from the
            // system.
            mAskLockNewApp.setChecked(isPermissionOverLayGranted());
            mSharedPreMng.setAskLockingNewApp(isPermissionOverLayGranted());
        } else if (requestCode == REQUEST_CODE_ADMIN_GRANT) {
            // Switch and preference follow isAdminActive, so backing out of the admin screen
            // leaves both off.
            unregisterLifecycle();
            mPreventUninstall.setChecked(mDevicePolicyManager.isAdminActive(mComponentName));
            mSharedPreMng.setEnablePreventUninstall(mDevicePolicyManager.isAdminActive(mComponentName));
        } else if (requestCode == PERMISSION_OVERLAY_STATE) {
            // The overlay screen opened from the ask-lock explanation dialog answers here.
            mAskLockNewApp.setChecked(isPermissionOverLayGranted());
            mSharedPreMng.setAskLockingNewApp(isPermissionOverLayGranted());
        }
        // Only results that ended with RESULT_OK go further: a private photo or video screen that
        // did so triggers a gallery refresh broadcast.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PRIVATE_VIDEO_CODE:
            case PRIVATE_PHOTO_CODE:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("GALLERY_VAULT_SCREEN_BROADCAST"));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every case looks only at grantResults[0]; an empty array, as from an interrupted
        // request, counts as denied.
        switch (requestCode) {
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE_CODE:
                // The gallery refresh is broadcast whatever the user answered.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("GALLERY_VAULT_SCREEN_BROADCAST"));
                break;
            case PERMISSION_READ_STATE:
                // Granted finishes the toggle the click started, flipping the stored value and
                // setting the switch to match; denied puts the switch back to the stored value.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission is granted, you can perform your operation here
                    boolean isEnableSwitchCall = !mSharedPreMng.isIncomingCallLocked();
                    switch_locking_incoming_call.setChecked(isEnableSwitchCall);
                    mSharedPreMng.setIncomingCallLocked(isEnableSwitchCall);
                } else {
                    // permission is denied, you can ask for permission again, if you want
                    switch_locking_incoming_call.setChecked(mSharedPreMng.isIncomingCallLocked());
                }
                break;
            case CHANGE_PASS_STORAGE_CODE:
                // Opens the change-password screen only when the first requested permission was
                // granted; on API 33 and above that is READ_MEDIA_IMAGES.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openActivity(FAChangePasswordActivity.class);
                }
                break;
            case PERMISSION_OVERLAY_STATE:
                // Granted stores the switch's state; denied flips the switch back, undoing the
                // click's toggle.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission is granted, you can perform your operation here
                    mSharedPreMng.setAskLockingNewApp(mAskLockNewApp.isChecked());
                } else {
                    // permission is denied, you can ask for permission again, if you want
                    mAskLockNewApp.setChecked(!mAskLockNewApp.isChecked());
                }
                break;
            case PRIVATE_CAMERA_CODE:
                // Granted continues in startIntruderSelfie, which reads the already toggled
                // switch; denied flips the switch back.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission is granted, you can perform your operation here
                    startIntruderSelfie();
                } else {
                    // permission is denied, you can ask for permission again, if you want
                    switch_intruder_selfie.setChecked(!switch_intruder_selfie.isChecked());
                }
                break;
            case PRIVATE_STORAGE_INTRUDER_CODE:
                // Each storage code resumes the screen whose click asked for it, and only when
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openIntruderManager();
                }
                break;
            case PRIVATE_STORAGE_VIDEO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPrivateVideo();
                }
                break;
            case PRIVATE_STORAGE_PHOTO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPrivatePhoto();
                }
                break;
            default:
        }
    }

    /**
     * If overlay is not granted, drops the lifecycle observer and sends the user to grant it:
     * through the vendor guide dialog when Build.MANUFACTURER, lowercased, matches the compared
     * string, otherwise to this package's overlay settings. Both paths use REQUEST_CODE_OVERLAY,
     * whose result adds the observer back.
     */
    @Override
    public void onButtonClicked() {
        if (!isPermissionOverLayGranted()) {
            unregisterLifecycle();
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                new FADialogGuideOverlayPermission(FAMainActivity.this, new FADialogGuideOverlayPermission.PermissionCallback() {
                    @Override
                    public void acceptButton() {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        // The explicit component opens a vendor permission editor, with this
                        // package name passed in extra_pkgname.
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                    }

                    @Override
                    public void cancelButton() {
                    }
                }).show();
            } else {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_OVERLAY);
            }
        }
    }

    @Override
    public void onRequestUsageAccess() {
    }

    /**
     * Same steps as onButtonClicked, reached through the dialog's overlay callback.
     */
    @Override
    public void onRequestOverLay() {
        if (!isPermissionOverLayGranted()) {
            unregisterLifecycle();
            if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                new FADialogGuideOverlayPermission(FAMainActivity.this, new FADialogGuideOverlayPermission.PermissionCallback() {
                    @Override
                    public void acceptButton() {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                    }

                    @Override
                    public void cancelButton() {
                    }
                }).show();
            } else {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_OVERLAY);
            }
        }
    }

    @Override
    public void onRequestAutoRun(Intent intent){

    }

    @Override
    public void onClick(View view) {
        // Switches have already toggled when this runs, so isEnableSwitch returns the new state;
        // each case either stores it or starts a dialog or permission round trip that stores it
        // later.
        switch (view.getId()) {
            case R.id.switch_finger_print:
                boolean isEnableSwitchFingerprint = isEnableSwitch(mFingerprintSettings);
                MyLogs.d("#onClick isEnableSwitchFingerprint" + isEnableSwitchFingerprint);
                // setChecked with the value just read changes nothing visible; the preference
                // receives the new state.
                mFingerprintSettings.setChecked(isEnableSwitchFingerprint);
                mSharedPreMng.allowFingerprintAuthentication(isEnableSwitchFingerprint);
                break;
            case R.id.switch_visible_pattern:
                boolean isEnableVisiblePattern = isEnableSwitch(mVisiblePattern);
                // The visible-pattern choice goes into two preferences: the setting and its saved
                // switch state.
                mVisiblePattern.setChecked(isEnableVisiblePattern);
                mSharedPreMng.setVisiblePattern(isEnableVisiblePattern);
                mSharedPreMng.setStateVisiblePattern(isEnableVisiblePattern);
                break;
            case R.id.switch_enable_app_lock:
                boolean isEnableAppLock = isEnableSwitch(mEnableAppLock);
                MyLogs.d("#onClick isEnableAppLock" + isEnableAppLock);
                // Unchecking needs confirmation in showAlertDialogDisableAppLock; checking is
                // stored at once in both preferences.
                if (!isEnableAppLock) {
                    showAlertDialogDisableAppLock(mEnableAppLock);
                } else {
                    mSharedPreMng.setEnableAppLock(true);
                    mSharedPreMng.setStateEnableApplock(true);
                    mEnableAppLock.setChecked(true);
                }
                break;
            case R.id.switch_ask_locking_new_app:
                mFirebaseAnalytics.logEvent("menu_click_ask_locking_new_app", new Bundle());
                // Without overlay permission on API 23 and above, a dialog explains first: the
                // vendor guide when the manufacturer matches, otherwise FADialogOverlayPermission.
                // With the permission, or below API 23, the switch state is stored directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                            new FADialogGuideOverlayPermission(FAMainActivity.this, new FADialogGuideOverlayPermission.PermissionCallback() {
                                @Override
                                public void acceptButton() {
                                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                    intent.putExtra("extra_pkgname", getPackageName());
                                    startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                                }

                                @Override
                                public void cancelButton() {
                                }
                            }).show();
                        } else {
                            new FADialogOverlayPermission(FAMainActivity.this, new FADialogOverlayPermission.PermissionCallback() {
                                @Override
                                public void acceptButton() {
                                    if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                                        new FADialogGuideOverlayPermission(FAMainActivity.this, new FADialogGuideOverlayPermission.PermissionCallback() {
                                            @Override
                                            public void acceptButton() {
                                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                                intent.putExtra("extra_pkgname", getPackageName());
                                                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                                            }

                                            @Override
                                            public void cancelButton() {
                                            }
                                        }).show();
                                    } else if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                                        new FADialogGuideOverlayPermission(FAMainActivity.this, new FADialogGuideOverlayPermission.PermissionCallback() {
                                            @Override
                                            public void acceptButton() {
                                                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                                intent.putExtra("extra_pkgname", getPackageName());
                                                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                                            }

                                            @Override
                                            public void cancelButton() {
                                            }
                                        }).show();
                                    } else {
                                        // This path uses PERMISSION_OVERLAY_STATE, so its result
                                        // only syncs the switch and preference, without the
                                        // observer re-registration or request-dialog handling done
                                        // for REQUEST_CODE_OVERLAY.
                                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), PERMISSION_OVERLAY_STATE);
                                    }
                                }

                                @Override
                                public void cancelButton() {
                                    // Cancel undoes the click's toggle; the preference was never
                                    // written.
                                    mAskLockNewApp.setChecked(!mAskLockNewApp.isChecked());
                                }
                            }).show();
                        }
                    } else {
                        mSharedPreMng.setAskLockingNewApp(mAskLockNewApp.isChecked());
                    }
                } else {
                    mSharedPreMng.setAskLockingNewApp(mAskLockNewApp.isChecked());
                }
                break;
            // Both rows open FAChangePasswordActivity behind the same storage check as the
            // toolbar's more button.
            case R.id.ll_change_password:
            case R.id.ll_themes:
                // check permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean isGrantedReadExtImg = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                    boolean isGrantedReadExtVideo = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                    if (!isGrantedReadExtImg && !isGrantedReadExtVideo) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {

                            // Copies of the checks made at click time; the dialog is shown only
                            // when both are false, so both permissions end up requested, images
                            // first.
                            private boolean hasImage = isGrantedReadExtImg;
                            private boolean hasVideo = isGrantedReadExtVideo;

                            @Override
                            public void acceptButton() {
                                List<String> permissionList = new ArrayList<>();
                                if (!hasImage) {
                                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                                }

                                if (!hasVideo) {
                                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                                }
                                ActivityCompat.requestPermissions(
                                        FAMainActivity.this,
                                        permissionList.toArray(new String[0]),
                                        CHANGE_PASS_STORAGE_CODE
                                );
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                    } else {
                        openActivity(FAChangePasswordActivity.class);
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        android.os.Build.VERSION.SDK_INT < 29) {
                    // Code to execute for API level 23 to 28
                    if (ContextCompat.checkSelfPermission(FAMainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                ActivityCompat.requestPermissions(FAMainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        CHANGE_PASS_STORAGE_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                    } else {
                        openActivity(FAChangePasswordActivity.class);
                    }
                } else {
                    // Code to execute for the other API levels
                    openActivity(FAChangePasswordActivity.class);
                }
                break;
            // Same storage check, resuming through PRIVATE_STORAGE_INTRUDER_CODE once granted.
            case R.id.ll_intruder_manager:
                mFirebaseAnalytics.logEvent("menu_click_intruder_manager", new Bundle());
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean isGrantedReadExtImg = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                    boolean isGrantedReadExtVideo = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                    if (!isGrantedReadExtImg && !isGrantedReadExtVideo) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                List<String> permissionList = new ArrayList<>();
                                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                                ActivityCompat.requestPermissions(FAMainActivity.this,
                                        permissionList.toArray(new String[0]),
                                        PRIVATE_STORAGE_INTRUDER_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                    } else {
                        openIntruderManager();
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        android.os.Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(FAMainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                ActivityCompat.requestPermissions(FAMainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PRIVATE_STORAGE_INTRUDER_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                    } else {
                        openIntruderManager();
                    }
                } else {
                    openIntruderManager();
                }
                break;
            // The new switch state is read first. Without usage access, switch and preference are
            // cleared and the usage-access dialog shown; with access but the preference off, the
            // device-admin dialog starts activation. Separately, if the switch is now off while
            // the admin is active, the admin is removed and both are cleared: turning it off with
            // access granted and the preference on skips both dialogs and only removes the admin.
            case R.id.switch_prevent_uninstallation:
                mFirebaseAnalytics.logEvent("menu_click_prevent_uninstallation", new Bundle());
                boolean isEnablePreventUninstall = isEnableSwitch(mPreventUninstall);
                if (!isPermissionAccessGranted()) {
                    mPreventUninstall.setChecked(false);
                    mSharedPreMng.setEnablePreventUninstall(false);
                    showDialogPreventUninstallation();
                } else if (!mSharedPreMng.isEnablePreventUninstall()) {
                    showDialogActivateDeviceAdminPermission();
                }
                if (!isEnablePreventUninstall && mDevicePolicyManager.isAdminActive(mComponentName)) {
                    mDevicePolicyManager.removeActiveAdmin(mComponentName);
                    mPreventUninstall.setChecked(false);
                    mSharedPreMng.setEnablePreventUninstall(false);
                }
                break;
            case R.id.ll_private_photos:
                // The storage check falls through when it passes: held permissions, or API levels
                // 29 to 32 and below 23, reach the analytics event and openPrivatePhoto below.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean isGrantedReadExtImg = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                    boolean isGrantedReadExtVideo = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                    if (!isGrantedReadExtImg && !isGrantedReadExtVideo) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                List<String> permissionList = new ArrayList<>();
                                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                                ActivityCompat.requestPermissions(
                                        FAMainActivity.this,
                                        permissionList.toArray(new String[0]),
                                        PRIVATE_STORAGE_PHOTO_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                        // Leaves the whole switch, skipping the event and openPrivatePhoto; the
                        // screen opens from the permission result instead.
                        break;
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        android.os.Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(FAMainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                ActivityCompat.requestPermissions(FAMainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PRIVATE_STORAGE_PHOTO_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                        break;
                    }
                }
                mFirebaseAnalytics.logEvent("menu_click_private_photos", new Bundle());
                openPrivatePhoto();
                break;
            case R.id.ll_private_video:
                // Mirrors the photo case for video, resuming through PRIVATE_STORAGE_VIDEO_CODE,
                // and the break inside each failed check likewise skips the event and
                // openPrivateVideo.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean isGrantedReadExtImg = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                    boolean isGrantedReadExtVideo = ContextCompat.checkSelfPermission(
                            FAMainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
                    if (!isGrantedReadExtImg && !isGrantedReadExtVideo) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                List<String> permissionList = new ArrayList<>();
                                permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                                permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                                ActivityCompat.requestPermissions(
                                        FAMainActivity.this,
                                        permissionList.toArray(new String[0]),
                                        PRIVATE_STORAGE_VIDEO_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                        break;
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        android.os.Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(FAMainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        new FADialogStoragePermission(this, new FADialogStoragePermission.PermissionCallback() {
                            @Override
                            public void acceptButton() {
                                ActivityCompat.requestPermissions(FAMainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PRIVATE_STORAGE_VIDEO_CODE);
                            }

                            @Override
                            public void cancelButton() {
                            }
                        }).show();
                        break;
                    }
                }
                mFirebaseAnalytics.logEvent("menu_click_private_video", new Bundle());
                openPrivateVideo();
                break;
            case R.id.ll_set_auto_lock_timeout:
                mFirebaseAnalytics.logEvent("menu_click_lock_timeout", new Bundle());
                showDialogTimeAutoLock();
                break;
            case R.id.switch_intruder_selfie:
                // Without CAMERA an explanation dialog comes first: cancel flips the switch back,
                // accept asks for CAMERA and continues in onRequestPermissionsResult. The
                // analytics event is logged only on this path.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    new FADialogCameraPermission(this, new FADialogCameraPermission.PermissionCallback() {
                        @Override
                        public void acceptButton() {
                            ActivityCompat.requestPermissions(FAMainActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, PRIVATE_CAMERA_CODE);
                        }

                        @Override
                        public void cancelButton() {
                            switch_intruder_selfie.setChecked(!switch_intruder_selfie.isChecked());
                        }
                    }).show();
                    mFirebaseAnalytics.logEvent("menu_click_intruder_selfie", new Bundle());
                } else {
                    startIntruderSelfie();
                }
                break;
            case R.id.ll_language:
                mFirebaseAnalytics.logEvent("menu_click_language", new Bundle());
                showDialogSelectLanguage();
                break;
            case R.id.switch_locking_incoming_call:
                // Without READ_PHONE_STATE the dialog asks first, and cancel restores the switch
                // from the preference. With it, the stored value is flipped and the switch set to
                // match, overriding the click's own toggle if the two differ.
                if (!isPhoneStatePermissionAllow()) {
                    new FADialogPhoneStatePermission(this, new FADialogPhoneStatePermission.PermissionCallback() {
                        @Override
                        public void acceptButton() {
                            ActivityCompat.requestPermissions(FAMainActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    PERMISSION_READ_STATE);
                        }

                        @Override
                        public void cancelButton() {
                            switch_locking_incoming_call.setChecked(mSharedPreMng.isIncomingCallLocked());
                        }
                    }).show();
                } else {
                    boolean isEnableLockCall = !mSharedPreMng.isIncomingCallLocked();
                    switch_locking_incoming_call.setChecked(isEnableLockCall);
                    mSharedPreMng.setIncomingCallLocked(isEnableLockCall);
                }
                break;
            case R.id.llShareApp:
                // Drops the lifecycle observer before the share chooser opens; the shared text is
                // the store's web listing for this package.
                unregisterLifecycle();
                ShareCompat.IntentBuilder.from(this)
                        .setType("application/x-www-form-urlencoded")
                        .setChooserTitle("Chooser title")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                break;
        }
    }
}
