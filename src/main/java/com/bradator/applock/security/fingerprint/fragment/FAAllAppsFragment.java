/*
 * Shows installed apps in two expandable lists, general and system, and flips each app's locked
 * flag in shared preferences. A background loader fills both lists through onStartLoadApp and
 * onLoadAppDone. Full copies kept in the *Total fields let search broadcasts filter the shown
 * lists and restore them when the query is empty. Locking needs both overlay and usage-access
 * permission. Without them a request dialog is built, and its buttons go through the onRequest*
 * callbacks to system settings screens; onActivityResult then updates the dialog's check marks.
 * Each lock change is sent out as a local broadcast, and a broadcast from the other screen
 * triggers a reload.
 */
package com.bradator.applock.security.fingerprint.fragment;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.adapter.FAAdapterBaseApp;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogGuideOverlayPermission;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogRequestPermission;
import com.bradator.applock.security.fingerprint.coroutines.FALoadApp;
import com.bradator.applock.security.fingerprint.interfaces.FAIClickListener;
import com.bradator.applock.security.fingerprint.interfaces.FAIDialogClickListener;
import com.bradator.applock.security.fingerprint.interfaces.FAILoadAllAppListener;
import com.bradator.applock.security.fingerprint.items.FAItemApp;
import com.bradator.applock.security.fingerprint.service.FAServiceUsageAccessPermission;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FAAllAppsFragment extends Fragment implements FAILoadAllAppListener, FAIClickListener, FAIDialogClickListener {
    private static final String TAG = "FAAllAppsFragment";
    private SharedPreMng mSharedMng;
    public FAAdapterBaseApp mAdapterGenApp;
    public FAAdapterBaseApp mAdapterSysApp;
    private FALoadApp mFALoadApp;
    /**
     * List that mAdapterGenApp currently shows. Loads and searches replace it, so every
     * replacement is passed to the adapter through dataSetChanged.
     */
    public List<FAItemApp> genApps = new ArrayList<>();
    /**
     * Unfiltered copy of the last loaded general apps. Search filters read from it, and an empty
     * query rebuilds genApps from it.
     */
    public List<FAItemApp> genAppsTotal = new ArrayList<>();
    public List<FAItemApp> sysApps = new ArrayList<>();
    public List<FAItemApp> sysAppsTotal = new ArrayList<>();
    private ProgressDialog loadingDialog;
    private ExpandableHeightListView lvadvan;
    private ExpandableHeightListView lvgen;
    private ImageView mImgButtonPermission;
    /**
     * The item and button from the lock click that opened the permission dialog, kept so
     * onButtonClicked can finish that toggle once both permissions are granted.
     */
    private FAItemApp mFAItemApp;
    private FADialogRequestPermission mFADialogRequestPermission;

    /**
     * Request codes that tell onActivityResult which settings screen has returned.
     */
    private final int REQUEST_CODE_AUTO_RUN = 1021;
    private final int REQUEST_CODE_OVERLAY = 3000;
    private final int REQUEST_CODE_USAGE_ACCESS = 4000;
    /**
     * Created on each usage-access request; onDestroyView removes its pending runnable.
     */
    private Handler handlerGuideUsageAccess;

    public FAAllAppsFragment() {
        //do nothing
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_app_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        // This receiver lives for the whole view and is removed in onDestroyView, while the search
        // receiver is only registered between onResume and onPause.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(changeDataReceiver, new IntentFilter("LOCKED_TO_ALL_SCREEN_BROADCAST"));
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(searchDataReceiver, new IntentFilter("DATA_SEARCH_ALL_LOCK_BROADCAST"));
        // On return from settings with both permissions granted, the open dialog only restyles its
        // continue button; the toggle still waits for the user to tap it.
        if (isPermissionAccessGranted() && isPermissionOverLayGranted()) {
            if (mFADialogRequestPermission != null) {
                mFADialogRequestPermission.setBackgroundButtonContinue();
            }
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(searchDataReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(changeDataReceiver);
        if (mFALoadApp != null) {
            mFALoadApp.cancel(true);
        }
        // A cancelled loader never reaches onLoadAppDone, so its dialog is closed here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (handlerGuideUsageAccess != null) {
            // Drops a pending jump to usage-access settings so it cannot start an activity after
            // the view is gone.
            handlerGuideUsageAccess.removeCallbacks(guideUsageAccessRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Each call starts a new loader, both on view creation and on every change broadcast; the
     * loader reports back through onStartLoadApp and onLoadAppDone.
     */
    public void initData() {
        mFALoadApp = new FALoadApp(requireContext(), this);
        mFALoadApp.execute();
    }

    private void initView(View view) {
        lvgen = view.findViewById(R.id.lv_gen);
        lvadvan = view.findViewById(R.id.lv_advan);
        mSharedMng = new SharedPreMng(requireContext());

        // Adapters start with the empty initial lists; onLoadAppDone later hands them the loaded
        // ones.
        mAdapterGenApp = new FAAdapterBaseApp(requireContext(), mSharedMng, genApps);
        mAdapterGenApp.setClickListener(this);
        lvgen.setAdapter(mAdapterGenApp);
        // setExpanded(true) makes each list take the full height of its rows instead of scrolling
        // on its own.
        lvgen.setExpanded(true);
        mAdapterSysApp = new FAAdapterBaseApp(requireContext(), mSharedMng, sysApps);
        mAdapterSysApp.setClickListener(this);
        lvadvan.setAdapter(mAdapterSysApp);
        lvadvan.setExpanded(true);
    }

    /**
     * The stored per-package flag decides the direction, then the flag, the lock list and the
     * button icon are flipped together. For example, a locked package gets the unlocked icon, is
     * dropped from the lock list, and a toast reads "Unlocked: " plus its name.
     */
    private void handleUIItemApp(ImageView buttonPermission, FAItemApp mFAItemApp) {
        String packageid = mFAItemApp.getPackageid();
        if (mSharedMng.getLockPackage(packageid)) {
            buttonPermission.setImageResource(R.drawable.apps_unlocked);
            mSharedMng.setLockPackage(packageid, false);
            mSharedMng.removeLockPackageList(packageid);
            mShowToast("Unlocked: " + mFAItemApp.getAppName());
        } else {
            buttonPermission.setImageResource(R.drawable.apps_locked);
            mSharedMng.setLockPackage(packageid, true);
            mSharedMng.addLockPackageList(packageid);
            mShowToast("Locked: " + mFAItemApp.getAppName());
        }
    }

    private boolean isPermissionGranted() {
        return isPermissionOverLayGranted() && isPermissionAccessGranted();
    }

    private boolean isPermissionOverLayGranted() {
        // Below API 23 there is no runtime overlay check, so the permission counts as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(requireContext()) : true;
    }

    private boolean isPermissionAccessGranted() {
        return usageAccessGranted();
    }

    /**
     * Asks AppOpsManager for the usage-stats op under this app's uid and package. Only
     * MODE_ALLOWED counts, so an ignored, errored or default mode gives false, and any failure
     * during the lookup also gives false.
     */
    public boolean usageAccessGranted() {
        try {
            final Context context = requireContext();
            PackageManager packageManager = requireContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = 0;
            mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return false;
        }
    }

    private void mShowToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private BroadcastReceiver changeDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#AllAppsFragment: changeDataReceiver");
            initData();
        }
    };

    /**
     * Continue button of the permission dialog. While a permission is missing, the dialog shows
     * its warning. Otherwise the stored lock click is completed, both lists refresh and the other
     * screen is notified.
     */
    @Override
    public void onButtonClicked() {
        if (!isPermissionGranted()) {
            mFADialogRequestPermission.showWarningDialog();
        } else {
            if (mImgButtonPermission != null && mFAItemApp != null) {
                mFADialogRequestPermission.dismissMyDialog();
                handleUIItemApp(mImgButtonPermission, mFAItemApp);
                // Both adapters refresh because the toggled item may sit in either list.
                mAdapterSysApp.dataSetChanged(sysApps);
                mAdapterGenApp.dataSetChanged(genApps);
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("ALL_SCREEN_TO_LOCKED_BROADCAST"));
            }
        }
    }

    @Override
    public void onRequestOverLay() {
        // Every path that leaves for a settings screen first calls unregisterLifecycle, and
        // onActivityResult calls registerLifeCycle when the screen returns.
        if (!isPermissionOverLayGranted()) {
            FragmentActivity mActivity = getActivity();
            if (mActivity instanceof FAMainActivity) {
                ((FAMainActivity) mActivity).unregisterLifecycle();
            }
            if (mActivity != null) {
                mFADialogRequestPermission.hideWarningDialog();
                // Lowercasing with Locale.ROOT keeps the manufacturer match independent of the
                // device language. For the matched manufacturer, a guide dialog opens that
                // vendor's permission editor for this package, and the early return keeps the
                // standard overlay screen from opening as well.
                if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                    final FADialogGuideOverlayPermission dialog = new FADialogGuideOverlayPermission(requireContext(), new FADialogGuideOverlayPermission.PermissionCallback() {
                        @Override
                        public void acceptButton() {
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            intent.putExtra("extra_pkgname", requireContext().getPackageName());
                            try {
                                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void cancelButton() {

                        }
                    });
                    dialog.show();
                    return;
                }
                try {
                    // The package: URI scopes the standard overlay screen to this app; if the
                    // screen cannot start, the error is only logged.
                    Intent mIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().getPackageName()));
                    startActivityForResult(mIntent, REQUEST_CODE_OVERLAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs after the delay set in onRequestUsageAccess and opens the general usage-access settings
     * list, whose result comes back as REQUEST_CODE_USAGE_ACCESS.
     */
    private final Runnable guideUsageAccessRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentActivity mActivity = getActivity();
            if (mActivity instanceof FAMainActivity) {
                ((FAMainActivity) mActivity).unregisterLifecycle();
            }
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_USAGE_ACCESS);
        }
    };

    @Override
    public void onRequestUsageAccess() {
        if (!isPermissionAccessGranted()) {
            mFADialogRequestPermission.hideWarningDialog();
            MyLogs.e("show Guide Ussage Access");
            Intent intentScreenService = new Intent(requireContext(), FAServiceUsageAccessPermission.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 on, the guide service is started as a foreground service.
                requireContext().startForegroundService(intentScreenService);
            } else {
                requireContext().startService(intentScreenService);
            }
            handlerGuideUsageAccess = new Handler();
            // The settings screen opens 2000 ms after the service start, unless onDestroyView
            // removes the runnable first.
            handlerGuideUsageAccess.postDelayed(guideUsageAccessRunnable, 2000);
        }
    }

    @Override
    public void onRequestAutoRun(Intent intent) {
        final FragmentActivity mActivity = getActivity();
        if (mActivity instanceof FAMainActivity) {
            ((FAMainActivity) mActivity).unregisterLifecycle();
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_AUTO_RUN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartLoadApp() {
        // Indeterminate dialog; onLoadAppDone dismisses it. A load started while another runs
        // replaces the earlier dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = ProgressDialog.show(requireContext(), getResources().getString(R.string.empty_text),
                getResources().getString(R.string.loading_message_dialog), true);
    }

    @Override
    public void onLoadAppDone(List<FAItemApp> genApps, List<FAItemApp> sysApps) {
        // The shown lists and the adapters take the loader's lists directly, while the *Total
        // fields get copies. Search clears and refills the shown lists in place, so this keeps the
        // totals intact.
        this.genApps = genApps;
        genAppsTotal = new ArrayList<>(genApps);
        mAdapterGenApp.dataSetChanged(genApps);
        this.sysApps = sysApps;
        this.sysAppsTotal = new ArrayList<>(sysApps);
        mAdapterSysApp.dataSetChanged(sysApps);
        loadingDialog.dismiss();
    }

    @Override
    public void onLockClicked(View view, FAItemApp mFAItemApp) {
        Utils.hideKeyboard(requireActivity());
        final ImageView buttonPermission = (ImageView) view;
        if (!isPermissionGranted()) {
            mImgButtonPermission = buttonPermission;
            this.mFAItemApp = mFAItemApp;
            mFADialogRequestPermission = new FADialogRequestPermission(requireContext(), true);
            mFADialogRequestPermission.setDialogClickListener(this);
            mFADialogRequestPermission.setImageCheck1(isPermissionOverLayGranted());
            mFADialogRequestPermission.setImageCheck2(isPermissionAccessGranted());
            if (mFADialogRequestPermission != null && !mFADialogRequestPermission.isShowing()) {
                mFADialogRequestPermission.show();
            }
        } else {
            handleUIItemApp(buttonPermission, mFAItemApp);
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("ALL_SCREEN_TO_LOCKED_BROADCAST"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogs.e("onActivityResult requestCode" + requestCode);
        // Each branch turns lifecycle handling back on after the settings screen. The auto-run
        // branch sets check 3 without reading resultCode, while the overlay and usage-access
        // branches query the actual permission again.
        if (requestCode == REQUEST_CODE_AUTO_RUN) {
            if (mFADialogRequestPermission != null) {
                mFADialogRequestPermission.setImageCheck3(true);
            }
            final FragmentActivity mActivity = requireActivity();
            if (mActivity instanceof FAMainActivity) {
                ((FAMainActivity) mActivity).registerLifeCycle();
            }
        } else if (requestCode == REQUEST_CODE_OVERLAY) {
            final FragmentActivity mActivity = requireActivity();
            if (requireActivity() instanceof FAMainActivity) {
                ((FAMainActivity) mActivity).registerLifeCycle();
            }
            if (mFADialogRequestPermission != null) {
                mFADialogRequestPermission.setImageCheck1(isPermissionOverLayGranted());
            }
        } else if (requestCode == REQUEST_CODE_USAGE_ACCESS) {
            final FragmentActivity mActivity = requireActivity();
            if (mActivity instanceof FAMainActivity) {
                ((FAMainActivity) mActivity).registerLifeCycle();
            }
            if (mFADialogRequestPermission != null) {
                mFADialogRequestPermission.setImageCheck2(isPermissionAccessGranted());
            }
        }
    }

    /**
     * Filters both lists by a case-insensitive substring of the app name, taken from the *Total
     * lists. For example, the query "ca" becomes "CA" and keeps "Camera" and "Calculator". A null
     * or empty query restores full copies.
     */
    private BroadcastReceiver searchDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data;
            MyLogs.e("#AllAppsFragment: searchDataReceiver");
            if (intent == null) {
                MyLogs.e("#AllAppsFragment: searchDataReceiver: intent == null");
                return;
            }
            data = intent.getStringExtra("DATA_SEARCH_KEY");
            MyLogs.e("#AllAppsFragment: searchDataReceiver search data = " + data);
            if (TextUtils.isEmpty(data)) {
                // New copies are used so that later filtering never clears the totals.
                genApps = new ArrayList<>(genAppsTotal);
                sysApps = new ArrayList<>(sysAppsTotal);
            } else {
                if (genApps == null) {
                    genApps = new ArrayList<>();
                } else {
                    // Clearing in place leaves genAppsTotal untouched, because every assignment to
                    // genApps or genAppsTotal makes a separate copy.
                    genApps.clear();
                }
                for (FAItemApp item : genAppsTotal) {
                    if (data != null && item.getAppName().toUpperCase().contains(data.toUpperCase())) {
                        genApps.add(item);
                    }
                }
                mAdapterGenApp.notifyDataSetChanged();

                if (sysApps == null) {
                    sysApps = new ArrayList<>();
                } else {
                    sysApps.clear();
                }
                for (FAItemApp item : sysAppsTotal) {
                    if (item.getAppName().toUpperCase().contains(data.toUpperCase())) {
                        sysApps.add(item);
                    }
                }
            }
            // The current lists are passed again, since genApps and sysApps may now be new objects
            // that the adapters have not seen.
            mAdapterGenApp.dataSetChanged(genApps);
            mAdapterSysApp.dataSetChanged(sysApps);
        }
    };
}
