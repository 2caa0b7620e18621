/*
 * Moves intruder images back to the public gallery on a background thread through
 * FileUtils.moveFileToGallery and reports the moved items to the listener. startTransfer runs on
 * the UI thread first. endTransfer then gets one new FAGallery per input item, carrying the
 * returned path. A one-second pause follows the moves before the result is delivered.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.content.Context;
import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FAIntruderMoveToGalleryTask extends AsyncTask<String, Void, List<FAGallery>> {

    private FAIGalleryListener listener;
    private List<FAGallery> galleryList;
    private WeakReference<Context> mWrfContext;

    public FAIntruderMoveToGalleryTask(Context context, List<FAGallery> galleryList, FAIGalleryListener listener) {
        this.listener = listener;
        this.galleryList = galleryList;
        this.mWrfContext = new WeakReference<>(context);
    }
    /**
     * The single-item form wraps the gallery in a list so doInBackground has one code path.
     */
    public FAIntruderMoveToGalleryTask(Context context, FAGallery gallery, FAIGalleryListener listener) {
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
    protected List<FAGallery> doInBackground(String... strings) {

        List<FAGallery> newFAGalleryList = new ArrayList<>();
        for(FAGallery gallery : galleryList) {

            final String oldPath = gallery.getPath();

            String newPath;
            final Context context = mWrfContext.get();
            // If the Context has been collected, the whole task returns null at once. endTransfer
            // then receives null instead of a partial list, and the pause is skipped.
            if(null != context) newPath = FileUtils.moveFileToGallery(context, oldPath);
            else return null;

            // Added whether or not moveFileToGallery returned a path, so the result has one entry
            // per item processed. All other fields are copied from the source item.
            final FAGallery newFAGallery = new FAGallery(gallery.getName(), gallery.getTitle(), newPath, gallery.getFolderName(), gallery.getWidth(), gallery.getHeight(), gallery.getSize(), gallery.getDate(), gallery.isVideo());
            newFAGalleryList.add(newFAGallery);

            MyLogs.e("#IntruderMoveToGalleryTask: newPath = " + newFAGallery.getPath());
        }

        try {
            // A one-second wait before the result is posted. An interrupt is logged and the list
            // is still returned.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return newFAGalleryList;
    }

    @Override
    protected void onPostExecute(List<FAGallery> galleryList) {
        super.onPostExecute(galleryList);

        listener.endTransfer(galleryList);
    }
}
