/*
 * Shows the apps the user has locked, split into a general list and a system list, and lets the
 * user unlock them. Each load reads the locked package names from SharedPreMng and starts
 * FALoadApp with this fragment as listener. onLoadAppDone keeps only the apps whose package is in
 * that list and saves full copies (the Total lists), which search filtering restores from. A local
 * broadcast from the all-apps screen triggers a reload, and each unlock sends one back. Unlocking
 * needs both overlay and usage-access permission; without them a dialog asks for them, and its
 * callbacks open settings screens whose results refresh the dialog's check marks.
 */
package com.bradator.applock.security.fingerprint.fragment;

import android.app.AppOpsManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FALockedAppFragment extends Fragment implements FAILoadAllAppListener, FAIClickListener, FAIDialogClickListener {
    /**
     * Request codes for the settings screens opened by the dialog callbacks; onActivityResult uses
     * them to decide which check mark to refresh.
     */
    private final int REQUEST_CODE_OVERLAY = 3000;
    private final int REQUEST_CODE_USAGE_ACCESS = 4000;
    private ExpandableHeightListView lvgen, lvadvan;
    public FAAdapterBaseApp mAdapterGenApp, mAdapterSysApp;
    /**
     * Lists the adapters display, possibly narrowed by a search; the Total lists below hold the
     * unfiltered result of the last load and are the base every search filters from.
     */
    public List<FAItemApp> genAppsLock, sysAppsLock;
    public List<FAItemApp> genAppsLockTotal = new ArrayList<>();
    public List<FAItemApp> sysAppsLockTotal = new ArrayList<>();
    /**
     * The icon and item from a click made while permissions were missing, kept so onButtonClicked
     * can finish that unlock once both permissions are granted.
     */
    private ImageView mImgButtonPermission;
    private FAItemApp mFAItemApp;
    /**
     * Locked package names from preferences; their order decides the order of both displayed
     * lists.
     */
    private List<String> pkgListLock;
    private FADialogRequestPermission mFADialogRequestPermission;

    private SharedPreMng mSharedMng;
    /**
     * Kept in a field so onDestroyView can cancel the pending settings runnable.
     */
    private Handler handlerGuideUsageAccess;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated calls initData, which reads it.
        mSharedMng = new SharedPreMng(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.locked_app_fragment_fa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();

        // This receiver lives as long as the view and is unregistered in onDestroyView, while the
        // search receiver is registered only between onResume and onPause.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(dataChangeReceiver,
                new IntentFilter("ALL_SCREEN_TO_LOCKED_BROADCAST"));

    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchDataReceiver,
                new IntentFilter("DATA_SEARCH_LOCKED_BROADCAST"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchDataReceiver);
        super.onPause();
    }

    private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#LockedAppFragment: changeDataReceiver");
            // The all-apps screen changed the lock set, so the package list is re-read and the
            // apps reloaded.
            initData();
        }
    };

    public void initData() {
        pkgListLock = mSharedMng.getListPackageLock();
        // A missing stored list counts as no locked packages, so the loops in onLoadAppDone simply
        // add nothing.
        if (pkgListLock == null) {
            pkgListLock = new ArrayList<>();
        }
        MyLogs.e("LockedAppFragment onViewCreated");
        MyLogs.e("LockedAppFragment onStart");
        // The app query runs asynchronously; its result comes back through onLoadAppDone.
        new FALoadApp(getContext(), this).execute();

    }

    private void initView(View view) {
        lvgen = view.findViewById(R.id.lv_gen);
        lvadvan = view.findViewById(R.id.lv_advan);
        // New list views need their own adapters, so the next load builds them again.
        mAdapterGenApp = null;
        mAdapterSysApp = null;

        // The permission dialog is rebuilt with each view, and this fragment handles its button
        // and request callbacks.
        mFADialogRequestPermission = new FADialogRequestPermission(getContext(), true);
        mFADialogRequestPermission.setDialogClickListener(this);
    }

    /**
     * Flips the stored lock state of one package: when it is locked, it sets the unlocked icon,
     * clears the flag and removes the package from the stored list; otherwise it does the reverse.
     * The same item thus unlocks on one call and locks again on the next.
     */
    private void handleUIItemApp(ImageView mImgButtonPermission, FAItemApp appEntity) {
        String pkgName = appEntity.getPackageid();
        boolean isLock = mSharedMng.getLockPackage(pkgName);
        if (isLock) {
            mImgButtonPermission.setImageResource(R.drawable.apps_unlocked);
            mSharedMng.setLockPackage(pkgName, false);
            mSharedMng.removeLockPackageList(pkgName);
            mShowToast("Unlocked: " + appEntity.getAppName());
        } else {
            mImgButtonPermission.setImageResource(R.drawable.apps_locked);
            mSharedMng.setLockPackage(pkgName, true);
            mSharedMng.addLockPackageList(pkgName);
            mShowToast("Locked: " + appEntity.getAppName());
        }
    }

    private BroadcastReceiver searchDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogs.e("#AllAppsFragment: searchDataReceiver");
            if (intent == null) {
                MyLogs.e("#AllAppsFragment: searchDataReceiver: intent == null");
                return;
            }

            String strSearch = intent.getStringExtra("DATA_SEARCH_KEY");
            MyLogs.e("#AllAppsFragment: searchDataReceiver search data = " + strSearch);
            // An empty or missing query shows everything again by copying the Total lists into new
            // list objects, which the adapters then receive through dataSetChanged below.
            if (TextUtils.isEmpty(strSearch)) {
                genAppsLock = new ArrayList<>(genAppsLockTotal);
                sysAppsLock = new ArrayList<>(sysAppsLockTotal);
            } else {
                // A non-empty query empties the current list in place and refills it with
                // case-insensitive substring matches, so "cam" keeps "Camera" and drops "Clock".
                if (genAppsLock == null) {
                    genAppsLock = new ArrayList<>();
                } else {
                    genAppsLock.clear();
                }
                for (FAItemApp appEntity : genAppsLockTotal) {
                    if (strSearch == null) {
                        break;
                    }
                    if (appEntity.getAppName().toUpperCase().contains(strSearch.toUpperCase())) {
                        genAppsLock.add(appEntity);
                    }
                }
                if (mAdapterGenApp != null) {
                    mAdapterGenApp.notifyDataSetChanged();
                }

                if (sysAppsLock == null) {
                    sysAppsLock = new ArrayList<>();
                } else {
                    sysAppsLock.clear();
                }
                for (FAItemApp appEntity : sysAppsLockTotal) {
                    if (strSearch == null) {
                        break;
                    }
                    if (appEntity.getAppName().toUpperCase().contains(strSearch.toUpperCase())) {
                        sysAppsLock.add(appEntity);
                    }
                }

            }
            // Both adapters get the resulting lists; the null checks cover a search that arrives
            // before the first load has built the adapters.
            if (mAdapterGenApp != null && genAppsLock != null) {
                mAdapterGenApp.dataSetChanged(genAppsLock);
            }
            if (mAdapterSysApp != null && sysAppsLock != null) {
                mAdapterSysApp.dataSetChanged(sysAppsLock);
            }

        }
    };

    @Override
    public void onLoadAppDone(List<FAItemApp> genApps, List<FAItemApp> sysApps) {
        // Cleared in place rather than replaced, since the adapter created below is built with
        // this same list object and later loads only call notifyDataSetChanged on it.
        if (genAppsLock == null) {
            genAppsLock = new ArrayList<>();
        } else {
            genAppsLock.clear();
        }
        // only the first app matching each locked package is taken
        for (String pkgDb : pkgListLock) {
            for (FAItemApp genApp : genApps) {
                if (!genApp.getPackageid().equals(pkgDb)) {
                    continue;
                }
                genAppsLock.add(genApp);
                break;
            }
        }

        // A separate copy, so filtering genAppsLock during search never changes the base list.
        genAppsLockTotal = new ArrayList<>(genAppsLock);

        // Once the fragment is detached no adapter is touched; returning here also skips
        // rebuilding the system lists below.
        if (getActivity() == null) {
            return;
        }
        // The adapter is built on the first load for each view; later loads just notify it.
        if (mAdapterGenApp == null) {
            mAdapterGenApp = new FAAdapterBaseApp(getActivity(), mSharedMng, genAppsLock);
            mAdapterGenApp.setClickListener(FALockedAppFragment.this);
            lvgen.setAdapter(mAdapterGenApp);
            lvgen.setExpanded(true);
        } else {
            mAdapterGenApp.notifyDataSetChanged();
        }
        // Same filtering for system apps, kept in pkgListLock order and copied into
        // sysAppsLockTotal.
        if (sysAppsLock == null) {
            sysAppsLock = new ArrayList<>();
        } else {
            sysAppsLock.clear();
        }
        for (String pkgDb : pkgListLock) {
            for (FAItemApp sysApp : sysApps) {
                if (!sysApp.getPackageid().equals(pkgDb)) {
                    continue;
                }
                sysAppsLock.add(sysApp);
                break;
            }
        }

        sysAppsLockTotal = new ArrayList<>(sysAppsLock);

        if (mAdapterSysApp == null) {
            mAdapterSysApp = new FAAdapterBaseApp(getActivity(), mSharedMng, sysAppsLock);
            mAdapterSysApp.setClickListener(FALockedAppFragment.this);
            lvadvan.setAdapter(mAdapterSysApp);
            lvadvan.setExpanded(true);
        } else {
            mAdapterSysApp.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartLoadApp() {

    }

    /**
     * The clicked view is the item's lock icon. Without both permissions, the icon and item are
     * stored and the dialog opens showing which permission is already granted.
     */
    @Override
    public void onLockClicked(View view, FAItemApp appItem) {
        final ImageView mImgPermission = (ImageView) view;
        if (!isPermissionGranted()) {
            mImgButtonPermission = mImgPermission;
            this.mFAItemApp = appItem;

            mFADialogRequestPermission.setImageCheck1(isPermissionOverLayGranted());
            mFADialogRequestPermission.setImageCheck2(isPermissionAccessGranted());
            mFADialogRequestPermission.show();
            return;
        }
        // The item is removed from the general and system lists, both visible and total; removing
        // it from the group it is not in changes nothing.
        genAppsLock.remove(appItem);
        genAppsLockTotal.remove(appItem);
        mAdapterGenApp.notifyDataSetChanged();

        sysAppsLock.remove(appItem);
        sysAppsLockTotal.remove(appItem);
        mAdapterSysApp.notifyDataSetChanged();

        // The lock flag and the stored package list are both cleared, then the broadcast tells the
        // all-apps screen to refresh.
        mSharedMng.setLockPackage(appItem.getPackageid(), false);
        mSharedMng.removeLockPackageList(appItem.getPackageid());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCKED_TO_ALL_SCREEN_BROADCAST"));
    }

    /**
     * Unlocking needs both permissions; either one missing sends the click through the dialog.
     */
    private boolean isPermissionGranted() {
        return isPermissionOverLayGranted() && isPermissionAccessGranted();
    }

    private boolean isPermissionOverLayGranted() {
        boolean gran = true;
        // Before Android M, overlay permission is granted at install, so the check reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gran = Settings.canDrawOverlays(getContext());
        }
        return gran;
    }

    private boolean isPermissionAccessGranted() {
        return usageAccessGranted();
    }

    public boolean usageAccessGranted() {
        try {
            PackageManager packageManager = getContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns the app-op mode for this app's uid and package; only
            // MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED gives false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any failure, such as a missing context or package info, is treated as not granted.
            return false;
        }
    }

    private void mShowToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onButtonClicked() {
        // The dialog closes on every press; if a permission is still missing, the stored item
        // waits until a later click replaces it.
        mFADialogRequestPermission.dismiss();
        if (!isPermissionGranted()) {
            return;
        }
        //handle Permission Accepted
        if (mImgButtonPermission != null && mFAItemApp != null) {
            // The stored item is shown because it is locked, so handleUIItemApp unlocks it; it is
            // then removed from all four lists and the all-apps screen is told to refresh.
            handleUIItemApp(mImgButtonPermission, mFAItemApp);
            genAppsLock.remove(mFAItemApp);
            sysAppsLock.remove(mFAItemApp);
            genAppsLockTotal.remove(mFAItemApp);
            sysAppsLockTotal.remove(mFAItemApp);
            mAdapterSysApp.notifyDataSetChanged();
            mAdapterGenApp.notifyDataSetChanged();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("LOCKED_TO_ALL_SCREEN_BROADCAST"));
        }
    }

    @Override
    public void onRequestOverLay() {
        // Already granted means there is nothing to open.
        if (isPermissionOverLayGranted()) {
            return;
        }
        // On Xiaomi devices a guide dialog is shown first and its accept button opens the MIUI
        // permission editor for this package; other devices go straight to the standard overlay
        // settings screen. Both report back under REQUEST_CODE_OVERLAY.
        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
            new FADialogGuideOverlayPermission(getContext(), new FADialogGuideOverlayPermission.PermissionCallback() {
                @Override
                public void acceptButton() {
                    final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getContext().getPackageName());
                    startActivityForResult(intent, REQUEST_CODE_OVERLAY);
                }

                @Override
                public void cancelButton() {

                }
            }).show();
            return;
        }
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getContext().getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_OVERLAY);

    }

    @Override
    public void onRequestUsageAccess() {
        if (!isPermissionAccessGranted()) {
            MyLogs.e("show Guide Ussage Access");

            // A helper service starts before the settings screen; from Android O onward a
            // background app must start it with startForegroundService.
            Intent serIntent = new Intent(getContext(), FAServiceUsageAccessPermission.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getContext().startForegroundService(serIntent);

            } else {
                getContext().startService(serIntent);
            }

            handlerGuideUsageAccess = new Handler();
            // The usage-access settings screen opens 2000 ms later through
            // guideUsageAccessRunnable.
            handlerGuideUsageAccess.postDelayed(guideUsageAccessRunnable, 2000);
        }
    }

    private final Runnable guideUsageAccessRunnable = new Runnable() {
        @Override
        public void run() {
            // unregisterLifecycle is called only when the host is FAMainActivity; any other host
            // opens the settings screen directly.
            if (getActivity() instanceof FAMainActivity) {
                ((FAMainActivity) getActivity()).unregisterLifecycle();
            }

            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQUEST_CODE_USAGE_ACCESS);

        }
    };

    @Override
    public void onRequestAutoRun(Intent intent) {
        // The dialog supplies the intent, which starts with no result expected.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogs.e("onActivityResult requestCode" + requestCode);
        // resultCode is ignored: each check re-reads the real permission state, so the mark is
        // right whether the user granted the permission or backed out.
        if (requestCode == REQUEST_CODE_OVERLAY) {
            mFADialogRequestPermission.setImageCheck1(isPermissionOverLayGranted());
        } else if (requestCode == REQUEST_CODE_USAGE_ACCESS) {
            mFADialogRequestPermission.setImageCheck2(isPermissionAccessGranted());
        }
    }

    @Override
    public void onDestroyView() {
        MyLogs.e("LockedAppFragment onDestroyView()");
        // Matches the registration in onViewCreated, and the pending runnable is cancelled so it
        // cannot open settings after the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangeReceiver);
        if (handlerGuideUsageAccess != null) {
            handlerGuideUsageAccess.removeCallbacks(guideUsageAccessRunnable);
        }
        super.onDestroyView();
    }

}
