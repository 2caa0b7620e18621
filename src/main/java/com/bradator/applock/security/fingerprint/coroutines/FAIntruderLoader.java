/*
 * Reads the intruder folder on a background thread and wraps each image file found there in an
 * FAIntruderItem, sorted by IntruderSortByTime. The listener's startLoadGallery runs on the UI
 * thread before the scan, and finishLoadGallery receives the list after it. Files that are not
 * images are ignored. The list is empty, never null, when the folder listing is null or empty.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAILoadIntruderListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.items.FAIntruderItem;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.IntruderSortByTime;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAIntruderLoader extends AsyncTask<Void, Void, List<FAIntruderItem>> {

    /**
     * Set once in the constructor and dereferenced by both callbacks.
     */
    private FAILoadIntruderListener mILoadGalleryListener;

    public FAIntruderLoader(FAILoadIntruderListener mILoadGalleryListener) {
        this.mILoadGalleryListener = mILoadGalleryListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mILoadGalleryListener.startLoadGallery();
    }

    @Override
    protected List<FAIntruderItem> doInBackground(Void... params) {

        // The folder is the fixed SECRET_FOLDER_INTRUDER_PATH constant, so no Context is needed.
        final List<File> files = FileUtils.listFilesForFolder(new File(FileUtils.SECRET_FOLDER_INTRUDER_PATH));
        if(null != files) {
            if(false == files.isEmpty()) {

                final List<FAIntruderItem> intruderItems = new ArrayList<>();

                for(File file : files) {

                    final String path = file.getAbsolutePath();

                    // Non-image files are skipped. If the folder holds only such files, an empty
                    // list is returned.
                    if(FileUtils.isImageFile(path)) {
                        // Each item wraps an FAGallery built from the file alone: the name used
                        // again as the title, fixed width and height strings, a size label, the
                        // lastModified date, and false for the video flag.
                        FAIntruderItem item = new FAIntruderItem(
                                new FAGallery(file.getName(),
                                        file.getName(),
                                        path,
                                        FileUtils.getFolderNameFromPath(path),
                                        "1024",
                                        "500",
                                        FileUtils.getFolderSizeLabel(file),
                                        file.lastModified(),
                                        false)

                        );

                        intruderItems.add(item);
                    }

                }

                // Sorting happens on the background thread, before the list is handed to the UI
                // thread.
                Collections.sort(intruderItems, new IntruderSortByTime());

                return intruderItems;
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<FAIntruderItem> intruderItems) {
        super.onPostExecute(intruderItems);

        if (mILoadGalleryListener == null) {

            MyLogs.e("mILoadGalleryListener == null");

        } else {
            MyLogs.e("mILoadGalleryListener != null");
        }

        // Delivers the list on the UI thread; the null check above only chooses which log line is
        // written.
        this.mILoadGalleryListener.finishLoadGallery(intruderItems);
    }
}
