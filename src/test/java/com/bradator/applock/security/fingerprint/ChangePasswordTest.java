/*
 * Exercises the change-password screens end to end under Robolectric against a local theme server,
 * checking what each flow leaves in the LOCK_APP preferences. One HTTP server for the whole class
 * serves the theme catalogue and zips. Each test opens the hub, taps list items, starts each
 * screen with the intent the previous one launched, and feeds results back with receiveResult.
 * Main-looper work runs only on idle(), while downloads run on other threads and are polled with
 * sleeps. LOCK_KILL_APP ends as 0 for a pattern, 1 for a passcode and 2 for a DIY picture PIN.
 */
package com.bradator.applock.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bradator.applock.security.fingerprint.activity.changepassword.FAAlbumDIYSelectedActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAChangePassCodeActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAChangePasswordActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADefaultTemplateActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADiyPasswordActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FADiyPasswordSetupActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAPatternChangePasswordActivity;
import com.bradator.applock.security.fingerprint.activity.changepassword.FAPhotosSelectedActivity;
import com.bradator.applock.security.fingerprint.api_calling.FAApiGet;
import com.bradator.applock.security.fingerprint.items.FATemplate;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.DownloadManager;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;
import com.bradator.applock.security.fingerprint.view.FALock9View;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    private static final File THEMES = new File("stubs/theme-server/themes");
    private static HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE);

    /** The stub theme server, on the address the build gives Constants.THEME_SERVER. */
    @BeforeClass
    public static void startThemeServer() throws IOException {
        // ThemeServer serves the THEMES folder on the port of that URI, so the app's catalogue and
        // zip requests reach it with no other setup.
        server = ThemeServer.start(THEMES, URI.create(Constants.THEME_SERVER).getPort());
    }

    @AfterClass
    public static void stopThemeServer() {
        // A delay of 0 closes the server without waiting for exchanges that are still open.
        server.stop(0);
    }

    @Before
    public void runAsyncTasksInline() {
        // With an inline executor, each AsyncTask's background work runs on the thread that calls
        // execute(); its result still goes through the main looper, so idle() has to follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void closeRewardGate() {
        // REWARD_SHOW_COUNT is static and outlives a single test; resetting it to 0 restores the
        // state in which a premium save waits for a reward.
        Constants.REWARD_SHOW_COUNT = 0;
    }

    private static void idle() {
        // Runs every main-looper task due at the current simulated time, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * The folder that downloaded themes and the change screens' node paths are compared against:
     * Downloads/Android/data/<package>/.theme/<type>/<name>.
     */
    private File themeDir(String type, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Android/data/" + app.getPackageName() + "/.theme/" + type + "/" + name);
    }

    /** Puts a theme of the stub server's folder where a download unpacks it. */
    private void installTheme(String type, String name) throws IOException {
        // Files.copy needs the target folder to exist and, without REPLACE_EXISTING, fails if the
        // file is already there, so each theme is installed once per test.
        themeDir(type, name).mkdirs();
        for (File file : new File(THEMES, type + "/" + name).listFiles()) {
            Files.copy(file.toPath(), new File(themeDir(type, name), file.getName()).toPath());
        }
    }

    private static Activity hub() {
        Activity hub = Robolectric.buildActivity(FAChangePasswordActivity.class).setup().get();
        // idle() lets the catalogue result reach the lists before any item is looked up.
        idle();
        return hub;
    }

    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The holder is null for a position that is not laid out, so callers scroll to it first or
        // use items already on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tap(Activity activity, int listId, int position) {
        // The click listener sits on the item's frame_layout, and the next screen is expected to
        // be started for a result.
        assertTrue(item(activity, listId, position).findViewById(R.id.frame_layout).performClick());
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails with both class names, before the activity is built, when a flow opens a different
        // screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            // performClick() returns true only when a click listener is set, so a view that is not
            // wired fails here.
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    private static void draw(FALock9View view, int... nodes) {
        // All events share one timestamp; nodes are numbered 1 to 9 and map to child index n - 1.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= nodes.length; i++) {
            // i runs up to nodes.length inclusive and is clamped to the last node, so {1, 2, 3}
            // gives DOWN on 1, MOVE on 2, MOVE on 3 and UP on 3, while a single node gives DOWN
            // and UP on the same node.
            View node = view.getChildAt(nodes[Math.min(i, nodes.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                    (node.getLeft() + node.getRight()) / 2f, (node.getTop() + node.getBottom()) / 2f, 0));
        }
    }

    /** Answers "yes" in the latest AlertDialog, after checking its message. */
    private static void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the text first makes a dialog from the wrong step fail instead of being
        // accepted.
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
    }

    /** Says yes to the download, waits for Ion (its own threads) and the unzip, says yes to using the theme. */
    private static void downloadAndApply() throws InterruptedException {
        confirm(R.string.description_download_theme);
        // Right after the first confirm, the newest dialog is of another type while the download
        // runs. The loop ends once an AlertDialog is newest again, or after 1000 × 10 ms = 10 s of
        // real time, in which case the next confirm fails on its message.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            idle();
        }
        confirm(R.string.description_change_theme);
    }

    @Test
    public void hubListsThemesAndOpensTheTemplateScreens() {
        Activity hub = hub();
        TabLayout tabs = hub.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.title_tab_layout_diy), tabs.getTabAt(2).getText().toString());
        // The default theme, then the two pattern themes and the one passcode theme of the server.
        assertEquals(3, ((RecyclerView) hub.findViewById(R.id.rvPattern)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) hub.findViewById(R.id.rvPasscodePattern)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) hub.findViewById(R.id.rc_diy_password)).getAdapter().getItemCount());

        click(hub, R.id.ll_default_pattern);
        // LOCK_TYPE_SCREEN is 0 for the pattern defaults and 1 for the passcode defaults.
        assertEquals(0, shadowOf(hub).getNextStartedActivity().getIntExtra("LOCK_TYPE_SCREEN", -1));
        click(hub, R.id.ll_default_pas_code);
        Intent passcodes = shadowOf(hub).getNextStartedActivity();
        assertEquals(1, passcodes.getIntExtra("LOCK_TYPE_SCREEN", -1));

        Activity templates = start(FADefaultTemplateActivity.class, passcodes);
        // Opened with type 1, the template screen lists the two passcode templates.
        assertEquals(2, ((RecyclerView) templates.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        Intent change = tap(templates, R.id.recycler_view, 0);
        assertEquals(FAChangePassCodeActivity.class.getName(), change.getComponent().getClassName());
        // Position 0 is the default template, carried as a Parcelable extra.
        assertTrue(((FATemplate) change.getParcelableExtra("TEMPLATE_KEY")).isDefault());
        // An OK result from the change screen makes the template screen finish itself.
        shadowOf(templates).receiveResult(change, Activity.RESULT_OK, null);
        assertTrue(templates.isFinishing());
    }

    @Test
    public void changePatternWithADownloadedTheme() throws IOException {
        // Installed before the hub opens, Neon counts as downloaded, so tapping it skips the
        // download dialog and goes straight to the change screen.
        installTheme("pattern", "Neon");
        Activity hub = hub();
        Activity change = start(FAPatternChangePasswordActivity.class, tap(hub, R.id.rvPattern, 1));
        FALock9View lock = change.findViewById(R.id.lock_view_pattern);
        // Node images and line colour come from the installed theme; lineColor is private, so it
        // is read by reflection.
        assertEquals(new File(themeDir("pattern", "Neon"), "pattern_normal.png").getPath(), lock.nodeSrcPath);
        assertEquals(Color.parseColor("#00E5FF"), (int) ReflectionHelpers.getField(lock, "lineColor"));

        // A one-node pattern is rejected with a toast and is not taken as the first entry.
        draw(lock, 5);
        assertEquals(app.getString(R.string.notice_warning_password), ShadowToast.getTextOfLatestToast());
        draw(lock, 1, 2, 3);
        // 1-2-3 becomes the first entry and 1-5-9 fails as its confirmation, so nothing is stored
        // yet.
        draw(lock, 1, 5, 9);
        assertEquals(app.getString(R.string.pattern_not_match), ((TextView) change.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(-1, prefs.getInt("LOCK_KILL_APP", -1));
        // The first entry survives the mismatch, so drawing 1-2-3 again confirms it.
        draw(lock, 1, 2, 3);
        idle();

        // 0 marks a pattern lock, and the pattern is stored as the string form of its node list.
        assertEquals(0, prefs.getInt("LOCK_KILL_APP", -1));
        assertEquals("[1, 2, 3]", prefs.getString("PASS_LOCk", ""));
        assertEquals("Neon", new SharedPreMng(app).getTemplateForLockScreen().getFolderName());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // PASSWORD_CHANGED_SUCCESS puts the hub's mark on the pattern tab.
        assertEquals(View.VISIBLE, mark(hub, R.id.ll_default_pattern));
        assertEquals(View.GONE, mark(hub, R.id.ll_default_pas_code));
    }

    private static int mark(Activity hub, int tabDefault) {
        // The selection mark is a sibling of the tab's default view and is found through their
        // shared parent.
        return ((View) hub.findViewById(tabDefault).getParent()).findViewById(R.id.img_selected).getVisibility();
    }

    @Test
    public void changePinWithADownloadedTheme() throws IOException {
        installTheme("passcode", "Mint");
        Activity hub = hub();
        // The downloaded theme replaces the server's entry of the same name.
        assertEquals(2, ((RecyclerView) hub.findViewById(R.id.rvPasscodePattern)).getAdapter().getItemCount());
        // Position 1 is the installed Mint theme, whose digit buttons are circular image views.
        Activity change = start(FAChangePassCodeActivity.class, tap(hub, R.id.rvPasscodePattern, 1));
        assertTrue(change.findViewById(R.id.button0) instanceof CircularImageView);

        // Three digits are too short: a toast appears, and the digits stay entered.
        click(change, R.id.button1, R.id.button2, R.id.button3, R.id.button_done);
        assertEquals(app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        // button4 completes 1234 as the first entry; 4321 then fails as the confirmation and
        // nothing is stored.
        click(change, R.id.button4, R.id.button_done, R.id.button4, R.id.button3, R.id.button2, R.id.button1, R.id.button_done);
        assertEquals(app.getString(R.string.passcode_not_match), ((TextView) change.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("", prefs.getString("PASS_LOCk", ""));
        // 1234 now matches the first entry and is saved.
        click(change, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button_done);
        idle();

        // 1 marks a passcode lock, stored as plain digits together with its length.
        assertEquals(1, prefs.getInt("LOCK_KILL_APP", -1));
        assertEquals("1234", prefs.getString("PASS_LOCk", ""));
        assertEquals(4, prefs.getInt("LENGTH_PASS_CODE", 0));
        assertEquals("Mint", new SharedPreMng(app).getTemplateForLockScreen().getFolderName());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(View.VISIBLE, mark(hub, R.id.ll_default_pas_code));
    }

    @Test
    public void diyPicturePinFromTenDevicePhotos() throws IOException {
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        album.mkdirs();
        // The registered provider takes the MediaStore authority, so the screens' image queries
        // are answered from its images list.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (int i = 0; i < 10; i++) {
            File photo = new File(album, "photo" + i + ".jpg");
            Files.write(photo.toPath(), ("photo" + i).getBytes());
            // Modification times fall from 100 s for photo0 to 91 s for photo9, so newest-first
            // order puts photo i at position i, which the copy checks at the end rely on.
            assertTrue(photo.setLastModified((100 - i) * 1000L));
            media.images.add(photo);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        Activity hub = hub();
        // DIY item 2 starts its preview with a plain start, not for a result.
        assertTrue(item(hub, R.id.rc_diy_password, 2).findViewById(R.id.frame_layout).performClick());
        Activity preview = start(FADiyPasswordActivity.class, shadowOf(hub).getNextStartedActivity());
        click(preview, R.id.tv_confirm);
        // Confirming marks the third DIY template as used: its flag, true by default, is now
        // false.
        assertFalse(prefs.getBoolean("sTHIRD_DIY", true));

        FAAlbumDIYSelectedActivity albums = start(FAAlbumDIYSelectedActivity.class, shadowOf(preview).getNextStartedActivity());
        click(albums, R.id.tv_confirm);
        // Confirming with nothing picked gives the DIY warning.
        assertEquals(app.getString(R.string.notify_diy_warning), ShadowToast.getTextOfLatestToast());
        GridView grid = albums.findViewById(R.id.gv_list_album);
        // All ten photos sit in one folder, so one album is listed.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(albums).getNextStartedActivityForResult().intent;

        Activity photos = start(FAPhotosSelectedActivity.class, pick);
        RecyclerView list = photos.findViewById(R.id.rc_download_photo);
        for (int i = 0; i < 10; i++) {
            // With nine photos picked the confirm is still refused, so picking the tenth is what
            // lets it pass.
            if (i == 9) {
                click(photos, R.id.ll_confirm);
                assertEquals(app.getString(R.string.notify_diy_warning), ShadowToast.getTextOfLatestToast());
            }
            // Scrolling first makes sure item i has a view holder.
            list.scrollToPosition(i);
            idle();
            assertTrue(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.linear_layout).performClick());
        }
        click(photos, R.id.ll_confirm);
        // Handing the picker's result code and data to the album screen plays its return, which
        // then starts the setup screen.
        shadowOf(albums).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        Activity setup = start(FADiyPasswordSetupActivity.class, shadowOf(albums).getNextStartedActivity());
        // The PIN 1234 is entered once and then repeated.
        click(setup, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        // The template was not used before, so it is premium: the ads stand-in never rewards.
        click(setup, R.id.tv_confirm);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.findViewById(R.id.txt_watch_now).performClick());
        assertEquals("The rewarded ad wasn't ready yet.", ShadowToast.getTextOfLatestToast());
        // Without a reward the lock stays unsaved.
        assertEquals(-1, prefs.getInt("LOCK_KILL_APP", -1));

        Constants.REWARD_SHOW_COUNT = 1;
        click(setup, R.id.tv_confirm);
        idle();
        // 2 marks a DIY picture lock.
        assertEquals(2, prefs.getInt("LOCK_KILL_APP", -1));
        assertEquals("1234", prefs.getString("PASS_LOCk", ""));
        List<String> copies = new SharedPreMng(app).getListDIYForLockScreen();
        // Each picked photo is copied, in pick order, into the hidden DIY folder, and the original
        // stays in DCIM.
        assertEquals(10, copies.size());
        for (int i = 0; i < 10; i++) {
            assertEquals("photo" + i, new String(Files.readAllBytes(new File(copies.get(i)).toPath())));
            assertTrue(copies.get(i).contains("/.Secret Folder/DIY/"));
            assertTrue(new File(album, "photo" + i + ".jpg").exists());
        }
        assertTrue(setup.isFinishing());
    }

    @Test
    public void downloadAThemeOfTheCatalogueAndApplyIt() throws InterruptedException {
        Activity hub = hub();
        View neon = item(hub, R.id.rvPattern, 1);
        // The download icon shows that Neon is not on the device yet.
        assertEquals(View.VISIBLE, neon.findViewById(R.id.img_download).getVisibility());
        assertTrue(neon.findViewById(R.id.frame_layout).performClick());
        downloadAndApply();

        for (String file : new String[]{"background.png", "preview.png", "pattern_normal.png", "pattern_press.png", "color.txt"}) {
            assertTrue(file, new File(themeDir("pattern", "Neon"), file).isFile());
        }
        // After the unzip, the same item shows as downloaded.
        assertEquals(View.GONE, item(hub, R.id.rvPattern, 1).findViewById(R.id.img_download).getVisibility());
        // Applying the theme makes the hub start the pattern change screen for a result.
        Intent change = shadowOf(hub).getNextStartedActivityForResult().intent;
        FALock9View lock = start(FAPatternChangePasswordActivity.class, change).findViewById(R.id.lock_view_pattern);
        assertEquals(new File(themeDir("pattern", "Neon"), "pattern_press.png").getPath(), lock.nodeOnSrcPath);
    }

    @Test
    public void downloadUnpacksAThemeZipWithoutFolderEntries() throws Exception {
        // A common layout: "Flat/background.png" and the like, with no "Flat/" entry of its own.
        server.createContext("/zip/flat.zip", exchange -> {
            // Builds the zip in memory from Neon's files, with each entry under Flat/.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File file : new File(THEMES, "pattern/Neon").listFiles()) {
                    zip.putNextEntry(new ZipEntry("Flat/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                }
            }
            // The exact body length goes in the header before the body is written.
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        Activity hub = hub();
        // A one-slot array lets the callback lambda hand back the unpacked path.
        String[] unpacked = {null};
        new DownloadManager(hub, hub, "Flat", (name, path) -> unpacked[0] = path)
                .downloadFileId(Constants.THEME_SERVER + "/zip/flat.zip", "Flat", FileUtils.pathPatternThemeDataURI(hub));
        // Polls for up to 10 s of real time, idling the main looper each time, until the callback
        // fires.
        for (int i = 0; i < 1000 && unpacked[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The callback gets the theme root plus the theme name, and every file is unpacked under
        // it.
        assertEquals(FileUtils.pathPatternThemeDataURI(hub) + "Flat", unpacked[0]);
        for (String file : new String[]{"background.png", "preview.png", "pattern_normal.png", "pattern_press.png", "color.txt"}) {
            assertTrue(file, new File(themeDir("pattern", "Flat"), file).isFile());
        }
    }

    @Test
    public void premiumThemeStaysBehindTheRewardedAd() throws InterruptedException {
        // Type 0 opens the pattern template list directly, without the hub.
        Intent intent = new Intent(app, FADefaultTemplateActivity.class).putExtra("LOCK_TYPE_SCREEN", 0);
        Activity templates = start(FADefaultTemplateActivity.class, intent);
        // Position 1 is free and position 2 is premium.
        assertEquals(View.GONE, item(templates, R.id.recycler_view, 1).findViewById(R.id.img_premium).getVisibility());
        View premium = item(templates, R.id.recycler_view, 2);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.img_premium).getVisibility());
        assertTrue(premium.findViewById(R.id.frame_layout).performClick());
        downloadAndApply();
        Intent apply = shadowOf(templates).getNextStartedActivityForResult().intent;
        Activity change = start(FAPatternChangePasswordActivity.class, apply);
        FALock9View lock = change.findViewById(R.id.lock_view_pattern);

        draw(lock, 1, 2, 3);
        // Drawing on the premium theme brings up the reward offer.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.findViewById(R.id.txt_watch_now).performClick());
        assertEquals("The rewarded ad wasn't ready yet.", ShadowToast.getTextOfLatestToast());
        // While the count is 0, an entered and repeated pattern still saves nothing.
        draw(lock, 1, 2, 3);
        draw(lock, 1, 2, 3);
        assertEquals(-1, prefs.getInt("LOCK_KILL_APP", -1));

        // With the count at 1, the next entry and confirmation save the pattern along with the
        // premium theme.
        Constants.REWARD_SHOW_COUNT = 1;
        draw(lock, 1, 2, 3);
        draw(lock, 1, 2, 3);
        assertEquals(0, prefs.getInt("LOCK_KILL_APP", -1));
        assertEquals("pattern_themes_3", new SharedPreMng(app).getTemplateForLockScreen().getFolderName());
        // Passing the change screen's result back makes the template screen finish.
        shadowOf(templates).receiveResult(apply, shadowOf(change).getResultCode(), null);
        assertTrue(templates.isFinishing());
    }

    @Test
    public void catalogueFailureGivesNullAndOfflineDownloadClosesItsDialog() {
        Activity hub = hub();
        // The slot starts as an empty list, so null afterwards proves the callback ran with the
        // failure.
        List<?>[] catalogue = {List.of()};
        // The server has no such file, so the fetch fails.
        new FAApiGet(hub, Constants.THEME_SERVER + "/mob_download/Missing.txt", list -> catalogue[0] = list).execute();
        idle();
        assertNull(catalogue[0]);

        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // With no active network, Utils.checkInternetNetwork returns false.
        shadowOf(network).setActiveNetworkInfo(null);
        assertTrue(item(hub, R.id.rvPattern, 1).findViewById(R.id.frame_layout).performClick());
        confirm(R.string.description_download_theme);
        assertEquals("please check the network connection", ShadowToast.getTextOfLatestToast());
        // The download dialog is dismissed rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
