/*
 * Drives the photo and video vault, the intruder-photo manager and the rating prompt from the main
 * screen, checking both the screens and the files they move on disk. Hidden files live under a
 * root beside FileUtils' intruder folder, each at its whole original path; device media reach the
 * pickers through MediaStoreProvider, and bytes written to the shared-copy row land in shared.
 * Each screen is started by reading what its host started and building it with that intent, and
 * results are handed back by hand, so each test walks the chain a user would. setUp clears both
 * folders and resets the rating counter before building main.
 */
package com.bradator.applock.security.fingerprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bradator.applock.security.fingerprint.activity.FAAlbumSelectedActivity;
import com.bradator.applock.security.fingerprint.activity.FADetailIntruderPhotoActivity;
import com.bradator.applock.security.fingerprint.activity.FADetailPhotoActivity;
import com.bradator.applock.security.fingerprint.activity.FADetailVideoActivity;
import com.bradator.applock.security.fingerprint.activity.FAImageSecretViewActivity;
import com.bradator.applock.security.fingerprint.activity.FAImageSelectedActivity;
import com.bradator.applock.security.fingerprint.activity.FAIntruderManagerActivity;
import com.bradator.applock.security.fingerprint.activity.FAMainActivity;
import com.bradator.applock.security.fingerprint.activity.FAPrivatePhotoActivity;
import com.bradator.applock.security.fingerprint.items.FAAlbumItem;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAIntruderItem;
import com.bradator.applock.security.fingerprint.utils.AppPreference;
import com.bradator.applock.security.fingerprint.utils.Constants;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/** Vault, intruder manager and rate prompt, each started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * One day in milliseconds, 86,400,000, used to back-date files.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /** FileUtils' folders: its statics keep the first test's directory. */
    private final File intruders = new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH);
    /**
     * The hidden root sits beside the intruder folder, under the same parent.
     */
    private final File hidden = new File(intruders.getParent(), "Secret Folder");
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /** The MediaStore row a shared photo is copied into, and its bytes. */
    private final Uri sharedCopy = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
    /**
     * Receives whatever the app writes to sharedCopy; a non-empty buffer shows a share copied the
     * file.
     */
    private final ByteArrayOutputStream shared = new ByteArrayOutputStream();
    private MediaStoreProvider media;
    private FAMainActivity main;
    private FAPrivatePhotoActivity photos;
    private FAAlbumSelectedActivity albums;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These folders persist on disk across tests, so leftovers are removed before each one.
        delete(hidden);
        delete(intruders);
        // Registers the provider under the MediaStore authority, so queries for device images and
        // videos reach media's lists.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app.getContentResolver()).registerOutputStream(sharedCopy, shared);
        // Zeroes the rating-prompt counter and clears its flag, so exit counting starts fresh in
        // every test.
        AppPreference.getInstance(app).setKeyShowAds("KEY_COUNT_SHOW_RATE", 0);
        AppPreference.getInstance(app).setKeyRate("EXTRA_CHECKED_SHOW_RATE", false);
        // Built with no intent, so main opens directly, without the splash and PIN setup
        // MainScreenTest goes through.
        main = Robolectric.buildActivity(FAMainActivity.class).setup().get();
    }

    private static void delete(File f) {
        // Children go first because a directory can be deleted only once empty; listFiles returns
        // null for a plain or missing file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A small real JPEG at f, last modified daysAgo days back. */
    private static File file(File f, int daysAgo) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // A 4 × 4 bitmap compressed at quality 90 yields a small valid JPEG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // daysAgo 40 moves the time back 40 × 86,400,000 = 3,456,000,000 ms; the assertion fails
        // if the file system refuses the change.
        assertTrue(f.setLastModified(System.currentTimeMillis() - daysAgo * DAY));
        return f;
    }

    /** Where the vault keeps original: its whole path under the hidden root. */
    private File hidden(File original) {
        // A file at /sdcard/DCIM/Camera/a.jpg is kept at the hidden root plus
        // /sdcard/DCIM/Camera/a.jpg, and the unhide tests find the original restored at that same
        // path.
        return new File(hidden, original.getPath());
    }

    private static void idle() {
        // Runs what is due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the screen that host asked for last. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity host) throws Exception {
        // Takes the next started activity; if host started nothing the intent is null and this
        // throws, and the cast relies on the caller asking for the right type.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    private static <T extends Activity> T click(Activity host, int id) throws Exception {
        assertTrue(host.findViewById(id).performClick());
        return next(host);
    }

    private static GridView grid(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void tap(GridView grid, int position) {
        // The clicked view is null, so only the position and id reach the listener.
        grid.performItemClick(null, position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands child's result to the screen that started it. */
    private static void result(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent identifies the request to the parent, which is how receiveResult
        // finds its request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static FAAlbumItem album(GridView grid, int position) {
        return (FAAlbumItem) grid.getAdapter().getItem(position);
    }

    /** Main screen → a drawer entry → its first hidden album. */
    private FAImageSecretViewActivity openHiddenAlbum(int drawerItem) throws Exception {
        // Photos or videos list first, then its first album.
        Activity list = click(main, drawerItem);
        tap(grid(list, R.id.gv_list_gallery), 0);
        return next(list);
    }

    @Test
    public void hiddenMediaAreListedAsAlbums() throws Exception {
        // Two photos from different roots both sit in a Camera folder and form one album of two,
        // whose thumbnail is the newer file.
        File newest = file(hidden(new File(dcim, "Camera/new.jpg")), 0);
        file(hidden(new File("/sdcard/DCIM/Camera/old.jpg")), 40);
        file(hidden(new File(dcim, "Movies/clip.mp4")), 1);

        FAPrivatePhotoActivity photos = click(main, R.id.ll_private_photos);
        GridView grid = grid(photos, R.id.gv_list_gallery);
        assertEquals(1, grid.getCount());
        assertEquals("Camera", album(grid, 0).getAlbumTitle());
        assertEquals(2, album(grid, 0).getGalleryList().size());
        assertEquals(newest.getPath(), album(grid, 0).getPathThumb());

        // The .mp4 file stays out of the photo list and forms the Movies album in the video list.
        Activity videos = click(main, R.id.ll_private_video);
        grid = grid(videos, R.id.gv_list_gallery);
        assertEquals(1, grid.getCount());
        assertEquals("Movies", album(grid, 0).getAlbumTitle());
        assertTrue(album(grid, 0).isVideoThumb());

        // The broadcast makes main reload, and its grid then holds both the photo and the video
        // album.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.GALLERY_VAULT_SCREEN_BROADCAST));
        idle();
        assertEquals(2, grid(main, R.id.gv_list_gallery).getCount());
    }

    /** Main screen → Private Photos → "+" → the device's Camera album; a is newer than b. */
    private FAImageSelectedActivity pickFromCamera(File a, File b) throws Exception {
        // a is dated today, b one day back and the video two days back.
        media.images.add(file(a, 0));
        media.images.add(file(b, 1));
        media.videos.add(file(new File(dcim, "Movies/clip.mp4"), 2));
        photos = click(main, R.id.ll_private_photos);
        albums = click(photos, R.id.fab_add);
        tap(grid(albums, R.id.gv_list_album), 0);
        return next(albums);
    }

    @Test
    public void deviceMediaArePickedByAlbum() throws Exception {
        FAImageSelectedActivity items = pickFromCamera(new File(dcim, "Camera/a.jpg"), new File(dcim, "Camera/b.jpg"));
        // The picker opened from Private Photos lists only the image album.
        assertEquals(1, grid(albums, R.id.gv_list_album).getCount());
        assertEquals("Camera", album(grid(albums, R.id.gv_list_album), 0).getAlbumTitle());
        assertEquals(2, grid(items, R.id.gv_list_image).getCount());

        // The picker opened from main's add button lists both the image and the video album.
        assertTrue(main.findViewById(R.id.fab_add).performClick());
        assertEquals(2, grid(next(main), R.id.gv_list_album).getCount());
    }

    @Test
    public void hidingMovesTheCheckedItemsIntoTheVault() throws Exception {
        File a = new File(dcim, "Camera/a.jpg"), b = new File(dcim, "Camera/b.jpg");
        FAImageSelectedActivity items = pickFromCamera(a, b);
        // Accepting with nothing checked only shows a toast and keeps the screen open.
        assertTrue(items.findViewById(R.id.fab_accepted).performClick());
        assertEquals(app.getString(R.string.no_photo_select), ShadowToast.getTextOfLatestToast());
        assertFalse(items.isFinishing());

        tap(grid(items, R.id.gv_list_image), 0);
        tap(grid(items, R.id.gv_list_image), 1);
        assertTrue(b.delete()); // gone before the move: it is left out
        assertTrue(items.findViewById(R.id.fab_accepted).performClick());
        idle();
        // Only a moved: it left its place, reached the hidden root, was handed to the media
        // scanner and is the one entry in the stored secret list.
        assertFalse(a.exists());
        assertTrue(hidden(a).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(hidden(a).getPath()));
        List<FAGallery> stored = new SharedPreMng(app).getGallerySecretList();
        assertEquals(1, stored.size());
        assertEquals(hidden(a).getPath(), stored.get(0).getPath());
        // No ad fills, and the screen still closes with RESULT_OK.
        assertEquals(0, Constants.INTERSTITIAL_SHOW_COUNT);
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());

        // Results are handed up the chain by hand; each level reloads, and main ends with one
        // album.
        result(items, albums);
        albums.onBackPressed();
        result(albums, photos);
        assertEquals(1, grid(photos, R.id.gv_list_gallery).getCount());
        assertEquals(hidden(a).getPath(), album(grid(photos, R.id.gv_list_gallery), 0).getPathThumb());
        photos.onBackPressed();
        result(photos, main);
        assertEquals(1, grid(main, R.id.gv_list_gallery).getCount());
    }

    @Test
    public void hiddenAlbumUnhidesAndDeletesInBulk() throws Exception {
        File a = new File(dcim, "Camera/a.jpg"), b = new File(dcim, "Camera/b.jpg"), c = new File(dcim, "Camera/c.jpg");
        file(hidden(a), 0);
        file(hidden(b), 1);
        file(hidden(c), 2);
        FAImageSecretViewActivity album = openHiddenAlbum(R.id.ll_private_photos);
        GridView grid = grid(album, R.id.gv_list_album);
        View bar = album.findViewById(R.id.ll_bottom_bar);
        assertEquals(View.GONE, bar.getVisibility());

        // Edit mode shows the bottom bar, and taps then check items instead of opening them.
        assertTrue(album.findViewById(R.id.img_edit).performClick());
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(grid, 1);
        tap(grid, 2);
        assertTrue(album.findViewById(R.id.ll_choose_all).performClick()); // inverts: only a is checked
        assertTrue(album.findViewById(R.id.ll_remove).performClick());
        // Confirming removes hidden a, leaves two items and ends edit mode.
        confirm();
        assertFalse(hidden(a).exists());
        assertTrue(hidden(b).exists());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, bar.getVisibility());

        tap(grid, 0); // b opens among the two left
        assertEquals("1/2", text(next(album), R.id.tv_numberphoto));

        assertTrue(album.findViewById(R.id.img_edit).performClick());
        // Choose-all checks both remaining items; unhiding them restores the originals and, with
        // the album now empty, finishes it with RESULT_OK.
        assertTrue(album.findViewById(R.id.ll_choose_all).performClick());
        assertTrue(album.findViewById(R.id.ll_unlock).performClick());
        confirm();
        assertTrue(b.exists());
        assertTrue(c.exists());
        assertFalse(hidden(c).exists());
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
    }

    @Test
    public void photoPagerShowsSharesUnhidesAndDeletes() throws Exception {
        File a = new File(dcim, "Camera/a.jpg"), b = new File(dcim, "Camera/b.jpg");
        file(hidden(a), 0);
        file(hidden(b), 1);
        FAImageSecretViewActivity album = openHiddenAlbum(R.id.ll_private_photos);
        tap(grid(album, R.id.gv_list_album), 1);
        // Opening the second item shows 2/2 and paging to the first shows 1/2, so the counter
        // follows the pager.
        FADetailPhotoActivity pager = next(album);
        assertEquals("2/2", text(pager, R.id.tv_numberphoto));
        ((ViewPager) pager.findViewById(R.id.vp_photodetail)).setCurrentItem(0);
        assertEquals("1/2", text(pager, R.id.tv_numberphoto));

        assertTrue(pager.findViewById(R.id.img_more).performClick());
        Dialog properties = ShadowDialog.getLatestDialog();
        // The properties dialog shows the hidden path of the current page.
        assertEquals(hidden(a).getPath(), ((TextView) properties.findViewById(R.id.tv_path)).getText().toString());

        assertTrue(pager.findViewById(R.id.img_share).performClick());
        // Sharing first copies the photo into the MediaStore row, then shares that row's URI
        // through a chooser.
        assertTrue(shared.size() > 0);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(sharedCopy, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        ((ViewPager) pager.findViewById(R.id.vp_photodetail)).setCurrentItem(1);
        assertTrue(pager.findViewById(R.id.img_unlock).performClick()); // the last page
        confirm();
        // Unhiding the last page restores b and leaves one page.
        assertTrue(b.exists());
        assertEquals("1/1", text(pager, R.id.tv_numberphoto));
        // Deleting the only remaining photo finishes the pager with an empty list for its parent.
        assertTrue(pager.findViewById(R.id.img_delete).performClick());
        confirm();
        assertFalse(hidden(a).exists());
        assertTrue(pager.isFinishing());
        assertTrue(shadowOf(pager).getResultIntent().getParcelableArrayListExtra(FADetailPhotoActivity.BACK_LIST_DETAIL_GALLERY_KEY).isEmpty());
    }

    @Test
    public void videoPlayerPlaysSkipsSharesUnhidesAndDeletes() throws Exception {
        File one = new File(dcim, "Movies/one.mp4"), two = new File(dcim, "Movies/two.mp4");
        file(hidden(one), 0);
        file(hidden(two), 1);
        FAImageSecretViewActivity album = openHiddenAlbum(R.id.ll_private_video);
        tap(grid(album, R.id.gv_list_album), 0);
        // The controller is kept so the player can be torn down at the end and its pending work
        // checked.
        ActivityController<FADetailVideoActivity> playing = Robolectric.buildActivity(FADetailVideoActivity.class, shadowOf(album).getNextStartedActivity()).setup();
        FADetailVideoActivity player = playing.get();
        idle();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(hidden(one).getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("1/2", text(player, R.id.tv_numberphoto));

        // 65,000 ms is shown as 1:05; preparation is triggered by hand through the shadow's
        // listener.
        video.setDuration(65_000);
        video.getOnPreparedListener().onPrepared(null);
        assertEquals("1:05", text(player, R.id.total));
        assertTrue(player.findViewById(R.id.img_fast_forward).performClick());
        assertTrue(player.findViewById(R.id.img_fast_forward).performClick());
        assertTrue(player.findViewById(R.id.img_fast_rewind).performClick());
        // One second lets the progress update run; after two forward steps and one rewind the
        // position reads 0:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:05", text(player, R.id.current));
        // The pause button toggles between paused and playing.
        assertTrue(player.findViewById(R.id.img_pause).performClick());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertTrue(player.findViewById(R.id.img_pause).performClick());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        assertTrue(player.findViewById(R.id.img_next).performClick());
        assertEquals(hidden(two).getPath(), video.getVideoURIString());
        assertEquals("2/2", text(player, R.id.tv_numberphoto));
        // Completion on the last video wraps to the first; prev from the first wraps to the last,
        // and next from the last back to the first.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("1/2", text(player, R.id.tv_numberphoto));
        assertTrue(player.findViewById(R.id.img_prev).performClick());
        assertEquals("2/2", text(player, R.id.tv_numberphoto));
        assertTrue(player.findViewById(R.id.img_next).performClick());
        assertEquals(hidden(one).getPath(), video.getVideoURIString());

        // The bars hide 5 s after they are shown; a tap toggles them.
        View bar = player.findViewById(R.id.showProgress);
        // The bars are showing here, so the first tap hides them and the second shows them and
        // starts the 5 s timer: still visible at 4 s, gone at 5 s.
        assertTrue(player.findViewById(R.id.relative).performClick());
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(player.findViewById(R.id.relative).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());

        // Videos are shared directly with ACTION_SEND and a content URI from the app's file
        // provider, not through MediaStore.
        assertTrue(player.findViewById(R.id.img_share).performClick());
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("com.bradator.applock.security.fingerprint.provider", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        // Deleting the last video plays the first one.
        assertTrue(player.findViewById(R.id.img_next).performClick());
        assertTrue(player.findViewById(R.id.img_delete).performClick());
        confirm();
        assertFalse(hidden(two).exists());
        assertEquals(hidden(one).getPath(), video.getVideoURIString());
        assertEquals("1/1", text(player, R.id.tv_numberphoto));
        // Unhiding the only video left restores one and finishes with RESULT_OK.
        assertTrue(player.findViewById(R.id.img_unlock).performClick());
        confirm();
        assertTrue(one.exists());
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Closed, the player leaves no progress loop running.
        playing.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Duration.ZERO here means nothing is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static FAIntruderItem intruder(GridView grid, int position) {
        return (FAIntruderItem) grid.getAdapter().getItem(position);
    }

    @Test
    public void intruderPhotosAreListedMovedAndDeleted() throws Exception {
        // Dated 40, 20, 10 and 0 days back; the grid lists them oldest first.
        File oldest = file(new File(intruders, "IMG_1.jpg"), 40), second = file(new File(intruders, "IMG_2.jpg"), 20);
        // IMG_3 sits in a sub-folder and is listed too.
        File third = file(new File(intruders, "2024/IMG_3.jpg"), 10), newest = file(new File(intruders, "IMG_4.jpg"), 0);
        // Saved intruder photos go to a folder named after the app under Pictures.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        FAIntruderManagerActivity manager = click(main, R.id.ll_intruder_manager);
        GridView grid = grid(manager, R.id.gv_list_intruder);
        View bar = manager.findViewById(R.id.ll_bottom_bar);
        assertEquals(4, grid.getCount());
        assertEquals(oldest.getPath(), intruder(grid, 0).getGallery().getPath());
        assertEquals(newest.getPath(), intruder(grid, 3).getGallery().getPath());

        // A long press on row 0 starts selection with that row checked and shows the bar; tapping
        // the only checked row unchecks it and ends selection.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(grid, 0);
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        // Saving moves the file out of the intruder folder and appends .jpg, so IMG_1.jpg arrives
        // as IMG_1.jpg.jpg.
        assertTrue(manager.findViewById(R.id.ll_save_to_gallery).performClick());
        confirm();
        assertFalse(oldest.exists());
        assertTrue(new File(gallery, "IMG_1.jpg.jpg").exists());
        // Row 0 is now IMG_2; removing deletes it, leaving IMG_3 and IMG_4.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0));
        assertTrue(manager.findViewById(R.id.ll_remove).performClick());
        confirm();
        assertFalse(second.exists());
        assertEquals(2, grid.getCount());

        tap(grid, 0);
        FADetailIntruderPhotoActivity photo = next(manager);
        assertEquals("1/2", text(photo, R.id.tv_numberphoto));
        // The viewer's share also copies bytes into the MediaStore row before opening a chooser.
        assertTrue(photo.findViewById(R.id.img_share).performClick());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(photo).getNextStartedActivity().getAction());
        assertTrue(shared.size() > 0);
        ((ViewPager) photo.findViewById(R.id.vp_photodetail)).setCurrentItem(1);
        assertTrue(photo.findViewById(R.id.img_delete).performClick()); // the last page
        confirm();
        // Deleting the last page leaves one; unhiding it saves IMG_3 to the gallery folder with
        // the same doubled suffix, and the manager is empty once the result arrives.
        assertFalse(newest.exists());
        assertEquals("1/1", text(photo, R.id.tv_numberphoto));
        assertTrue(photo.findViewById(R.id.img_unlock).performClick());
        confirm();
        assertTrue(new File(gallery, "IMG_3.jpg.jpg").exists());
        result(photo, manager);
        assertEquals(0, grid.getCount());
    }

    /** Opens a screen from the drawer and leaves it with Back. */
    private Activity leave(int drawerItem) throws Exception {
        Activity screen = click(main, drawerItem);
        // Back on a vault screen may show the rating prompt instead of finishing, so the caller
        // checks isFinishing.
        screen.onBackPressed();
        return screen;
    }

    @Test
    public void everyThirdExitAsksForARating() throws Exception {
        // Counting from the reset in setUp, the third exit holds the screen open and shows the
        // rating dialog.
        assertTrue(leave(R.id.ll_private_photos).isFinishing());
        assertTrue(leave(R.id.ll_private_video).isFinishing());
        Activity third = leave(R.id.ll_intruder_manager);
        assertFalse(third.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        // A bad rating plus feedback opens a help mail, through a chooser and one named mail app,
        // to the first address in Constants.MAIL_LIST; no good rating is recorded and the dialog
        // closes.
        assertTrue(rate.findViewById(R.id.layout_bad).performClick());
        assertTrue(rate.findViewById(R.id.layout_feedback).performClick());
        Intent mail = shadowOf(third).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals(app.getString(R.string.ask_for_help), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Constants.MAIL_LIST[0], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(AppPreference.getInstance(app).getKeyRate("RATE_GOOD_EXCELLENT", true));
        assertFalse(rate.isShowing());

        // Three more exits bring the prompt back; excellent with the box checked opens the store
        // page for this package and records a good rating.
        leave(R.id.ll_private_photos);
        leave(R.id.ll_private_photos);
        third = leave(R.id.ll_private_photos);
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.findViewById(R.id.checkbox_rate_app).performClick());
        assertTrue(rate.findViewById(R.id.layout_excellent).performClick());
        assertTrue(rate.findViewById(R.id.layout_feedback).performClick());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                shadowOf(third).getNextStartedActivity().getData());
        assertTrue(AppPreference.getInstance(app).getKeyRate("RATE_GOOD_EXCELLENT", false));
        // After that, three more exits all finish, so the prompt does not come back.
        for (int i = 0; i < 3; i++) assertTrue(leave(R.id.ll_private_video).isFinishing());
    }

    @Test
    public void withoutStoragePermissionNothingLoadsAndAddAsksForIt() throws Exception {
        // A hidden photo exists, but with media permissions denied main's reload lists nothing.
        file(hidden(new File(dcim, "Camera/a.jpg")), 0);
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        shadowOf(app).denyPermissions(media);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constants.GALLERY_VAULT_SCREEN_BROADCAST));
        idle();
        assertEquals(0, grid(main, R.id.gv_list_gallery).getCount());

        // The add button requests both media permissions each round; a denial shows a toast and a
        // grant opens the album picker.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            assertTrue(main.findViewById(R.id.fab_add).performClick());
            assertArrayEquals(media, shadowOf(main).getLastRequestedPermission().requestedPermissions);
            // In the granted round the permissions are granted before the answer arrives, and the
            // answer carries one result per requested name.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(media);
            // The system's permission screen answers.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", media)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
            if (result == PackageManager.PERMISSION_DENIED) {
                assertEquals(app.getString(R.string.message_denied_external_storage_toast), ShadowToast.getTextOfLatestToast());
            }
        }
        // Only after the granted answer does main start the album picker.
        assertEquals(FAAlbumSelectedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
