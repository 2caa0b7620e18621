/*
 * Deletes the files behind one or several gallery items on a background thread and reports start
 * and end to a removal listener. startTransfer runs on the UI thread first. Each path is then
 * passed to FileUtils.deleteImage with the weakly held Context, and endTransfer follows with no
 * result data. The String arguments given to execute are not read.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.content.Context;
import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryRemovedListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FAGalleryRemovedTask extends AsyncTask<String, Void, Void> {

    private FAIGalleryRemovedListener listener;
    private List<FAGallery> galleryList;
    private WeakReference<Context> mWrfContext;

    public FAGalleryRemovedTask(Context context, List<FAGallery> galleryList, FAIGalleryRemovedListener listener) {
        this.listener = listener;
        this.galleryList = galleryList;
        this.mWrfContext = new WeakReference<>(context);
    }
    /**
     * The single-item form wraps the one gallery in a new list so doInBackground handles both
     * forms alike.
     */
    public FAGalleryRemovedTask(Context context, FAGallery gallery, FAIGalleryRemovedListener listener) {
        this.listener = listener;
        this.galleryList = new ArrayList<>();
        this.galleryList.add(gallery);
        this.mWrfContext = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        listener.startTransfer();
    }

    @Override
    protected Void doInBackground(String... strings) {

        for(FAGallery gallery : galleryList) {

            final String path = gallery.getPath();
            final Context context = mWrfContext.get();

            // When the Context is gone, that file is skipped silently and the loop still visits
            // the rest. The outcome of each delete is only logged.
            if(null != context) {
                final boolean delete = FileUtils.deleteImage(context, new File(path));
                MyLogs.e("#GalleryRemovedTask: path = " + path + " isMove = " + delete);
            }

        }

        try {
            // Waits one second after the deletions before endTransfer is delivered. An interrupt
            // only ends the wait early.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        listener.endTransfer();
    }
}
