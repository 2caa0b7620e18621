/*
 * Exercises the main screen's app lists, search, drawer settings, permission prompts and back
 * handling, each time reaching it as a user would: splash screen, first-run PIN setup with 1234,
 * then the main screen. openMain builds that chain and keeps the main activity in controller and
 * main, which the @After method tears down. The other helpers tap views in main or in the latest
 * dialog, read the two tab fragments' lists, and answer the runtime-permission requests the screen
 * makes. setUp installs one ordinary app and one system app and grants neither usage access nor
 * overlay drawing, so tests that need locking to go straight through grant both first.
 */
package com.bradator.applock.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bradator.applock.security.fingerprint.activity.FAIntruderManagerActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.activity.FAPrivatePhotoActivity;
import com.bradator.applock.security.fingerprint.activity.FAPrivateVideoActivity;
import com.bradator.applock.security.fingerprint.activity.FASettingPatternFirstActivity;
import com.bradator.applock.security.fingerprint.activity.FASplashActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAChangePasswordActivity;
import com.bradator.applock.security.fingerprint.alert_dialogs.FABackPressDialog;
import com.bradator.applock.security.fingerprint.alert_dialogs.FADialogRequestPermission;
import com.bradator.applock.security.fingerprint.service.FAServiceUsageAccessPermission;
import com.bradator.applock.security.fingerprint.utils.AdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs, each reached as the app reaches it: splash, first-run setup, main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Action and extra name of the intent the platform starts for a runtime-permission request;
     * grantRequested finds the request by this action and answers with these names.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file holding the lock state and settings; assertions read it directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE);
    private ActivityController<FAMainActivity> controller;
    private FAMainActivity main;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so app lists are loaded before setup
        // returns and assertions need not wait for them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // In these tests the ordinary app appears in each tab's lv_gen list and the FLAG_SYSTEM
        // app in lv_advan.
        install("com.example.notes", "Notes", 0);
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        // MODE_DEFAULT leaves usage access ungranted, so locking goes through the permission
        // checklist until a test calls grantLockPermissions.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void closeMain() {
        // controller is null when a test never opened main, and the destroyed check skips a main
        // that is already gone.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Gives the package a MAIN/LAUNCHER activity, so a query for launchable activities returns
        // it as well as the package itself.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private void idle() {
        // Moves the main looper's clock three seconds forward, running every task that falls due
        // in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Runs one screen as Android would, taps the given views and returns the screen it opens. */
    private Intent follow(Class<? extends Activity> screen, Intent intent, int... taps) {
        // setup() takes the screen through create, start and resume, so its views are laid out
        // before the taps.
        ActivityController<? extends Activity> screenController = Robolectric.buildActivity(screen, intent).setup();
        idle();
        for (int id : taps) {
            assertTrue(screenController.get().findViewById(id).performClick());
        }
        // Read before the screen is torn down so the returned intent is this screen's own
        // navigation; it is null if nothing was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Each screen is destroyed once its next screen is known, so only main stays alive
        // afterwards.
        screenController.pause().stop().destroy();
        return next;
    }

    /** Launcher, first-run PIN setup (1234), then the main screen it opens. */
    private void openMain() {
        Intent next = follow(FASplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Enters 1234, Done, then 1234 again; the matching second entry completes setup and opens
        // the main screen.
        next = follow(FASettingPatternFirstActivity.class, next, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.btn_done, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertEquals(FAMainActivity.class.getName(), next.getComponent().getClassName());
        // Setup starts a service; clearing it here leaves getNextStartedService returning only
        // what a test itself triggers.
        shadowOf(app).clearStartedServices();
        controller = Robolectric.buildActivity(FAMainActivity.class, next).setup();
        main = controller.get();
        idle();
        // Drops anything main opened while starting, so a test's getNextStartedActivity sees only
        // what its own taps start.
        shadowOf(app).clearNextStartedActivities();
    }

    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app-op rather than a runtime permission, so it is set per uid and
        // package on the shadow AppOpsManager.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void grantLockPermissions() {
        // Overlay drawing and usage access are the two items the permission checklist asks for, as
        // lockingWithoutPermissionsOpensChecklistThatLeadsToSettings walks through.
        ShadowSettings.setCanDrawOverlays(true);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
    }

    private void tap(int id) {
        assertTrue(main.findViewById(id).performClick());
        idle();
    }

    private void tapInDialog(int id) {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        idle();
    }

    private void pickInDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Uses the laid-out row at position as the clicked view and the position as the row id, so
        // only rows already present as list children can be picked this way.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private ListView list(int tab, int listId) {
        // Index 0 is the all-apps tab and index 1 the locked-apps tab, in the fragment manager's
        // order; each tab holds an lv_gen and an lv_advan list.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(tab);
        return fragment.requireView().findViewById(listId);
    }

    private int lockIcon(ListView list, int row) {
        ImageView button = list.getChildAt(row).findViewById(R.id.ibtn_lock);
        // Compares by the drawable resource the icon was created from, which tells the locked and
        // unlocked images apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Answers the app's latest permission request as the system does, granting everything it asked for. */
    private void grantRequested() {
        ShadowActivity.IntentForResult request = null;
        // Drains every start-for-result since the last read and keeps the last permission request
        // among them; if none was a permission request, request stays null and the next line
        // throws.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (REQUEST_PERMISSIONS.equals(next.intent.getAction())) request = next;
        }
        String[] names = request.intent.getStringArrayExtra(PERMISSION_NAMES);
        shadowOf(app).grantPermissions(names);
        // An all-zero results array marks every name as granted, since PERMISSION_GRANTED is 0;
        // receiveResult routes the answer to the activity's permission callback.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void lockingFromAllAppsShowsInLockedTabAndUnlockingThereUpdatesBothTabs() {
        grantLockPermissions();
        openMain();
        assertEquals("Version 1.0.24", ((TextView) main.findViewById(R.id.txt_version_app)).getText().toString());
        // The fingerprint row stays hidden while no fingerprint hardware is reported;
        // drawerSwitchesStoreTheirSettings covers the other case.
        assertEquals(View.GONE, main.findViewById(R.id.ll_finger_print).getVisibility());
        ListView allUser = list(0, R.id.lv_gen);
        assertEquals("Notes", ((TextView) allUser.getChildAt(0).findViewById(R.id.txt_name_app)).getText().toString());
        assertNotNull(((ImageView) allUser.getChildAt(0).findViewById(R.id.imv_icon_app)).getDrawable());
        assertEquals("Clock", ((TextView) list(0, R.id.lv_advan).getChildAt(0).findViewById(R.id.txt_name_app)).getText().toString());
        assertEquals(0, list(1, R.id.lv_gen).getChildCount());

        // Locking writes both a per-package flag and the JSON list of locked package names.
        allUser.getChildAt(0).findViewById(R.id.ibtn_lock).performClick();
        idle();
        assertEquals("Locked: Notes", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("com.example.notes", false));
        assertEquals("[\"com.example.notes\"]", prefs.getString("PKG_LIST_LOCK_KEY", null));
        assertEquals(R.drawable.apps_locked, lockIcon(allUser, 0));
        // The locked tab has refreshed without main being reopened.
        ListView lockedUser = list(1, R.id.lv_gen);
        assertEquals(1, lockedUser.getChildCount());

        // Unlocking from the locked tab removes the row from the same ListView in place and
        // switches the icon back in the all-apps tab.
        lockedUser.getChildAt(0).findViewById(R.id.ibtn_lock).performClick();
        idle();
        assertEquals(0, lockedUser.getChildCount());
        assertFalse(prefs.getBoolean("com.example.notes", true));
        assertEquals("[]", prefs.getString("PKG_LIST_LOCK_KEY", null));
        assertEquals(R.drawable.apps_unlocked, lockIcon(list(0, R.id.lv_gen), 0));
    }

    @Test
    public void lockingWithoutPermissionsOpensChecklistThatLeadsToSettings() {
        openMain();
        // Neither usage access nor overlay drawing is granted, so the lock tap opens the checklist
        // instead of locking.
        list(0, R.id.lv_gen).getChildAt(0).findViewById(R.id.ibtn_lock).performClick();
        idle();
        Dialog checklist = ShadowDialog.getLatestDialog();
        assertTrue(checklist instanceof FADialogRequestPermission && checklist.isShowing());
        // Continuing while items are still missing shows the warning, keeps the dialog open and
        // stores nothing.
        tapInDialog(R.id.btnContinue);
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.txt_warning).getVisibility());
        assertFalse(prefs.contains("com.example.notes"));

        // Each checklist item opens its system settings page for a result with this package's URI;
        // the usage-access item also starts FAServiceUsageAccessPermission.
        tapInDialog(R.id.cvOverLayPermission);
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        tapInDialog(R.id.cvAccessPermission);
        assertEquals(FAServiceUsageAccessPermission.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // With both granted, Continue closes the checklist and finishes the pending lock of Notes.
        grantLockPermissions();
        tapInDialog(R.id.btnContinue);
        assertFalse(checklist.isShowing());
        assertTrue(prefs.getBoolean("com.example.notes", false));

        // Revoking usage access again shows that unlocking passes through the same checklist.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        ListView lockedUser = list(1, R.id.lv_gen);
        assertEquals(1, lockedUser.getChildCount());
        lockedUser.getChildAt(0).findViewById(R.id.ibtn_lock).performClick();
        idle();
        grantLockPermissions();
        tapInDialog(R.id.btnContinue);
        assertEquals("Unlocked: Notes", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lockedUser.getChildCount());
    }

    @Test
    public void searchFiltersTheShownTab() {
        grantLockPermissions();
        // Both packages start locked, so the locked tab holds Notes in lv_gen and Clock in
        // lv_advan.
        prefs.edit().putBoolean("com.example.notes", true).putBoolean("com.example.clock", true)
                .putString("PKG_LIST_LOCK_KEY", "[\"com.example.notes\",\"com.example.clock\"]").commit();
        openMain();
        tap(R.id.img_search);
        assertEquals(View.GONE, main.findViewById(R.id.tabLayout).getVisibility());
        ((EditText) main.findViewById(R.id.ed_search)).setText("cLo");
        idle();
        assertEquals(0, list(0, R.id.lv_gen).getChildCount());
        assertEquals(1, list(0, R.id.lv_advan).getChildCount());
        assertEquals(1, list(1, R.id.lv_gen).getChildCount());

        // Back closes search, brings the tabs back and restores the full list.
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(1, list(0, R.id.lv_gen).getChildCount());

        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        tap(R.id.img_search);
        ((EditText) main.findViewById(R.id.ed_search)).setText("note");
        idle();
        // On the locked tab, note keeps Notes and drops Clock there, while the all-apps tab still
        // shows Clock.
        assertEquals(1, list(1, R.id.lv_gen).getChildCount());
        assertEquals(0, list(1, R.id.lv_advan).getChildCount());
        assertEquals(1, list(0, R.id.lv_advan).getChildCount());

        // Notes is unlocked while the list is filtered; clearing the search then shows a locked
        // list without Notes but still with Clock.
        list(1, R.id.lv_gen).getChildAt(0).findViewById(R.id.ibtn_lock).performClick();
        idle();
        ((EditText) main.findViewById(R.id.ed_search)).setText("");
        idle();
        assertEquals(0, list(1, R.id.lv_gen).getChildCount());
        assertEquals(1, list(1, R.id.lv_advan).getChildCount());
    }

    @Test
    public void searchingTheLockedTabWhileTheAppsLoadShowsThemOnceLoaded() {
        prefs.edit().putBoolean("com.example.notes", true).putString("PKG_LIST_LOCK_KEY", "[\"com.example.notes\"]").commit();
        // Background loads are queued instead of run, so the search is typed while the lists are
        // still empty.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        openMain();
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        tap(R.id.img_search);
        ((EditText) main.findViewById(R.id.ed_search)).setText("note");
        idle();
        // Running the held loads afterwards must apply the pending filter to the data that
        // arrives.
        loads.forEach(Runnable::run);
        idle();
        assertEquals(1, list(1, R.id.lv_gen).getChildCount());
    }

    @Test
    public void drawerSwitchesStoreTheirSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_finger_print).getVisibility());
        // Fingerprint and visible-pattern start on and turn off; asking to lock new apps starts
        // off and turns on with no dialog because overlay drawing is allowed.
        tap(R.id.switch_finger_print);
        tap(R.id.switch_visible_pattern);
        tap(R.id.switch_ask_locking_new_app);
        assertFalse(prefs.getBoolean("FINGERPRINT_AUTHENTICATION", true));
        assertFalse(prefs.getBoolean("VISIBLE_PATTERN", true));
        assertFalse(prefs.getBoolean("STATE_VISIBLE_PATTERN", true));
        assertTrue(prefs.getBoolean("ASK_LOCKING_NEW_APP", false));

        // The incoming-call lock first shows an explanation, then requests runtime permissions; it
        // is stored and shown checked only after they are granted.
        tap(R.id.switch_locking_incoming_call);
        tapInDialog(R.id.btn_ok);
        grantRequested();
        assertTrue(prefs.getBoolean("ENABLE_INCOMING_CALL_LOCK", false));
        assertTrue(((Checkable) main.findViewById(R.id.switch_locking_incoming_call)).isChecked());
    }

    @Test
    public void askingToLockNewAppsIsStoredOnceTheOverlayIsAllowedInSettings() {
        openMain();
        tap(R.id.switch_ask_locking_new_app);
        // Without overlay drawing, OK opens the overlay settings page for a result.
        tapInDialog(R.id.btn_ok);
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The answer is RESULT_CANCELED yet the setting is stored, so the outcome follows the
        // overlay permission itself rather than the result code.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("ASK_LOCKING_NEW_APP", false));
        assertTrue(((Checkable) main.findViewById(R.id.switch_ask_locking_new_app)).isChecked());
    }

    @Test
    public void disablingAppLockAsksFirstAndEnablingAgainIsShownOnNextStart() {
        openMain();
        tap(R.id.switch_enable_app_lock);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.getBoolean("ENABLE_APP_LOCK", true));
        assertFalse(prefs.getBoolean("STATE_APP_LOCK", true));
        // Turning it back on is stored at once, with no dialog.
        tap(R.id.switch_enable_app_lock);
        assertTrue(prefs.getBoolean("ENABLE_APP_LOCK", false));
        // Closes main and rebuilds it through the same launcher path, so the checked state is read
        // back from preferences.
        closeMain();

        openMain();
        assertTrue(((Checkable) main.findViewById(R.id.switch_enable_app_lock)).isChecked());
    }

    @Test
    public void autoLockAndIntruderSelfieDialogsStoreTheChoice() {
        openMain();
        tap(R.id.ll_set_auto_lock_timeout);
        // Row 6 is stored as 6, and picking closes the dialog.
        pickInDialog(6);
        assertEquals(6, prefs.getInt("TIME_AUTO_LOCK", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The selfie switch shows an explanation, requests permissions, then offers a list;
        // picking row 3 stores 5, so here the stored value is not the row position.
        tap(R.id.switch_intruder_selfie);
        tapInDialog(R.id.btn_ok);
        grantRequested();
        pickInDialog(3);
        assertEquals(5, prefs.getInt("TIME_INTRUDER_SELFIE", -1));
        assertTrue(prefs.getBoolean("STATE_INTRUDER_SELFIE", false));
    }

    @Test
    public void preventUninstallAsksForDeviceAdmin() {
        grantLockPermissions();
        openMain();
        // With both permissions granted, the switch opens an explanation whose settings button
        // asks to add this app's AdminReceiver as device admin.
        tap(R.id.switch_prevent_uninstallation);
        tapInDialog(R.id.btn_to_settings);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminReceiver.class.getName(), admin.getClassName());

        // The admin is made active before the result is delivered, so both are in place when
        // PREVENT_UNINSTALL is stored.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("PREVENT_UNINSTALL", false));
        assertTrue(((Checkable) main.findViewById(R.id.switch_prevent_uninstallation)).isChecked());
    }

    @Test
    public void refusingOrCancellingLeavesDrawerSettingsOff() {
        openMain();
        tap(R.id.switch_ask_locking_new_app);
        // Cancel on the new-app explanation leaves that setting off.
        tapInDialog(R.id.btn_cancel);
        tap(R.id.switch_intruder_selfie);
        tapInDialog(R.id.btn_ok);
        grantRequested();
        // Cancelling the interval list after permissions were granted leaves the selfie setting
        // off with its interval at 1.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(prefs.getBoolean("STATE_INTRUDER_SELFIE", true));
        assertEquals(1, prefs.getInt("TIME_INTRUDER_SELFIE", -1));

        // Without usage access, the uninstall switch shows an alert instead and stores nothing;
        // its positive button opens usage-access settings with a plain start, not for a result.
        tap(R.id.switch_prevent_uninstallation);
        assertFalse(prefs.getBoolean("PREVENT_UNINSTALL", true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        for (int id : new int[]{R.id.switch_ask_locking_new_app, R.id.switch_intruder_selfie, R.id.switch_prevent_uninstallation}) {
            assertFalse(((Checkable) main.findViewById(id)).isChecked());
        }
    }

    @Test
    public void languageChoiceIsAppliedAndStored() throws InterruptedException {
        openMain();
        tap(R.id.ll_language);
        // The language dialog offers 16 choices; row 2 is stored as 2 and changes the
        // configuration's locale.
        assertEquals(16, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        pickInDialog(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, prefs.getInt("LANGUAGE_SELECTED", 0));
        assertEquals("vi", main.getResources().getConfiguration().locale.getLanguage());
        // Main restarts itself after the change; this waits in real time, up to 50 × 100 ms = 5 s,
        // idling the main looper after each sleep, until main is finishing.
        for (int wait = 0; wait < 50 && !main.isFinishing(); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(main.isFinishing());
        assertEquals(FAMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        openMain();
        tap(R.id.ll_private_photos);
        // Private photos first asks for media permissions behind an explanation dialog.
        tapInDialog(R.id.btn_ok);
        grantRequested();
        ShadowActivity.IntentForResult photos = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FAPrivatePhotoActivity.class.getName(), photos.intent.getComponent().getClassName());
        // The photo vault is started for a result with request code 1202.
        assertEquals(1202, photos.requestCode);
        shadowOf(app).clearNextStartedActivities();

        tap(R.id.ll_private_video);
        assertEquals(FAPrivateVideoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(R.id.ll_intruder_manager);
        assertEquals(FAIntruderManagerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Change password, themes and the more icon each open FAChangePasswordActivity.
        for (int id : new int[]{R.id.ll_change_password, R.id.ll_themes, R.id.img_more}) {
            tap(id);
            assertEquals(FAChangePasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        tap(R.id.llShareApp);
        // Sharing the app wraps a text intent naming the store page for this package in a chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeLeaving() {
        openMain();
        // Back shows FABackPressDialog instead of leaving; No keeps main open and Yes finishes it.
        main.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FABackPressDialog);
        tapInDialog(R.id.btn_no);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        tapInDialog(R.id.btn_yes);
        assertTrue(main.isFinishing());
    }

    @Test
    public void returningFromBackgroundOpensTheStoredLockScreen() throws Exception {
        // Creates the manifest's ProcessLifecycleOwnerInitializer provider by hand, so
        // process-wide start and stop events reach ProcessLifecycleOwner.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            if (provider.name.equals(ProcessLifecycleOwnerInitializer.class.getName())) {
                Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create(provider);
            }
        }
        openMain();
        // Going to the background opens nothing; coming back opens the PIN lock screen, since
        // setup stored a PIN.
        controller.pause().stop();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.start().resume();
        assertEquals(FALockPinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

