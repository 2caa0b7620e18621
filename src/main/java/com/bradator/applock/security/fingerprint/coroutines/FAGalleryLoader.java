/*
 * Reads every image and video row from the device's external MediaStore on a background thread,
 * merges them into one list sorted by GallerySortByTime, and delivers it wrapped in an
 * FAGalleryFolderList to the load listener. scanImageGallery and scanVideoGallery each query their
 * own content URI with the same seven-column projection and build one FAGallery per readable row.
 * The last constructor argument flags images as non-video and videos as video. The Context is held
 * weakly, so a scan yields null instead of running once it is gone.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.bradator.applock.security.fingerprint.interfaces.FAILoadGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAGalleryFolderList;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.GallerySortByTime;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAGalleryLoader extends AsyncTask<Void, Void, FAGalleryFolderList> {

    /**
     * Weak so the task does not keep the caller alive. Each scan reads it again and gives up on
     * null.
     */
    private WeakReference<Context> mWeakReference;
    private FAILoadGalleryListener mFAILoadGalleryListener;

    public FAGalleryLoader(Context context, FAILoadGalleryListener mFAILoadGalleryListener) {
        mWeakReference = new WeakReference<>(context);
        this.mFAILoadGalleryListener = mFAILoadGalleryListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mFAILoadGalleryListener.startLoadGallery();
    }

    @Override
    protected FAGalleryFolderList doInBackground(Void... params) {
        // The merged result starts empty, so a failed or empty scan of one kind still lets the
        // other kind through.
        final List<FAGallery> galleries = new ArrayList<>();

        /*Get Images FAGallery from External Storage*/
        final List<FAGallery> imageGalleries = scanImageGallery();
        // A null list means the scan could not run for lack of a Context, resolver or cursor. It
        // is skipped rather than treated as an error.
        if (null != imageGalleries) {
            if (false == imageGalleries.isEmpty()) galleries.addAll(imageGalleries);
        }

        /*Get Videos FAGallery from External Storage*/
        final List<FAGallery> videoGalleries = scanVideoGallery();
        if (null != videoGalleries) {
            if (false == videoGalleries.isEmpty()) galleries.addAll(videoGalleries);
        }

        // Only this sort interleaves the two kinds; before it, all images come before all videos.
        Collections.sort(galleries, new GallerySortByTime());// File sort date

        return new FAGalleryFolderList(galleries);
    }

    /**
     * Queries MediaStore.Video.Media.EXTERNAL_CONTENT_URI with no selection and no sort order, so
     * every video row is read in provider order. Returns null when the Context, ContentResolver or
     * cursor is missing, an empty list when there are no rows, and otherwise one video-flagged
     * FAGallery per row.
     */
    private List<FAGallery> scanVideoGallery() {
        List<FAGallery> videoGalleries = new ArrayList<>();

        // Every column read below must appear in this projection, because getColumnIndexOrThrow
        // throws for a column that is absent.
        String[] projection = new String[]{
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED};

        final Context context = mWeakReference.get();

        Cursor cursor;
        if (null == context) {
            MyLogs.e("load Gallery Context = null");
            return null;

        } else {
            final ContentResolver cr = context.getContentResolver();

            if (null == cr) {
                MyLogs.e("contentResolver = null");
                return null;

            } else {
                // Null selection, arguments and sort order mean all rows come back in the
                // provider's default order.
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

                if (null == cursor) {
                    MyLogs.e("cursor = null");
                    return null;
                }
            }
        }

        try {

            // Iterate over the cursor, one gallery item per row
            while (cursor.moveToNext()) {

                // A try around each row: a row whose lookup or read throws is logged and skipped,
                // so one bad row does not drop the whole list.
                try {
                    final String strDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    final String strTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    final String strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // The folder name is derived from the DATA path, not read from a column.
                    final String folderName = FileUtils.getFolderNameFromPath(strPath);

                    final String strWidth = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                    final String strHeight = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                    final String strSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                    // DATE_MODIFIED is read as a long, while width, height and size are kept as
                    // strings.
                    final long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));

                    // The final true marks the item as a video.
                    final FAGallery item = new FAGallery(strDisplayName, strTitle, strPath, folderName, strWidth, strHeight, strSize, date, true);
                    videoGalleries.add(item);
                } catch (Exception ex) {
                    MyLogs.e("load Gallery RuntimeException = " + ex.getMessage());
                }
            }

            MyLogs.e("#GalleryLoader: galleryList size = " + videoGalleries.size());

            // The finally block still closes the cursor after this return value is computed.
            return videoGalleries;
        } finally {
            /*Close a cursor result*/
            cursor.close();
        }
    }

    /**
     * Same flow as scanVideoGallery but against MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
     * building items not flagged as video. Returns null when the Context, resolver or cursor is
     * missing.
     */
    private List<FAGallery> scanImageGallery() {
        List<FAGallery> imageGalleries = new ArrayList<>();

        String[] projection = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED};

        final Context context = mWeakReference.get();

        Cursor cursor;
        if (null == context) {
            MyLogs.e("load Gallery Context = null");
            return null;

        } else {
            final ContentResolver cr = context.getContentResolver();

            if (null == cr) {
                MyLogs.e("contentResolver = null");
                return null;

            } else {

                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

                if (null == cursor) {
                    MyLogs.e("cursor = null");
                    return null;
                }
            }
        }

        try {

            // Iterate over the cursor, one gallery item per row

            while (cursor.moveToNext()) {

                // A failing row is logged and dropped, and the loop goes on to the next row.
                try {
                    final String strDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    final String strTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    final String strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    final String folderName = FileUtils.getFolderNameFromPath(strPath);

                    final String strWidth = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                    final String strHeight = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    final String strSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                    final long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

                    // False as the last argument marks the item as an image.
                    imageGalleries.add(new FAGallery(strDisplayName, strTitle, strPath, folderName, strWidth, strHeight, strSize, date, false));
                } catch (Exception ex) {
                    MyLogs.e("load Gallery RuntimeException = " + ex.getMessage());
                }
            }

            MyLogs.e("#GalleryLoader: galleryList size = " + imageGalleries.size());

            return imageGalleries;
        } finally {
            /*Close a cursor result*/
            cursor.close();
        }
    }

    @Override
    protected void onPostExecute(FAGalleryFolderList galleryFolderList) {
        super.onPostExecute(galleryFolderList);

        if (mFAILoadGalleryListener == null) {

            MyLogs.e("mILoadGalleryListener == null");
            mFAILoadGalleryListener.finishLoadGallery(galleryFolderList);

        } else {
            MyLogs.e("mILoadGalleryListener != null");
        }
        // Delivers the FAGalleryFolderList on the UI thread. Its list holds the merged, sorted
        // items and is empty if both scans returned null.
        mFAILoadGalleryListener.finishLoadGallery(galleryFolderList);
    }
}
