/*
 * Moves each given gallery item into or out of the secret folder on a background thread: files
 * already in the secret folder are moved out, all others are moved in. For each move that returns
 * a path, a copy of the item with the new path is collected. That list reaches the listener's
 * endTransfer after startTransfer has run on the UI thread. The Context is held weakly and read
 * per item, and the String arguments to execute are unused.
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

public class FAGalleryTransferTask extends AsyncTask<String, Void, List<FAGallery>> {

    private FAIGalleryListener listener;
    private List<FAGallery> galleryList;
    private WeakReference<Context> mWrfContext;

    public FAGalleryTransferTask(Context context, List<FAGallery> galleryList, FAIGalleryListener listener) {
        this.listener = listener;
        this.galleryList = galleryList;
        this.mWrfContext = new WeakReference<>(context);
    }
    /**
     * Wraps a single item in a new list so the loop treats both constructors the same.
     */
    public FAGalleryTransferTask(Context context, FAGallery gallery, FAIGalleryListener listener) {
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

            final String path = gallery.getPath();
            // The direction is decided per file, so one batch can move some files in and others
            // out.
            final boolean isSecreted = FileUtils.isSecretFile(path);
            MyLogs.e("#GalleryTransferTask: isSecreted = " + isSecreted + " path = " + path);

            String newPath;
            final Context context = mWrfContext.get();
            // A missing Context gives a null newPath. That item then drops out of the result
            // without stopping the loop.
            if(isSecreted) {
                if(null != context) newPath = FileUtils.moveFileFromSecretFolder(context, path);
                else newPath = null;

            } else {
                if(null != context) newPath = FileUtils.moveFileToSecretFolder(context, path);
                else newPath = null;

            }

            // Only items whose move returned a path are reported, so the result can be shorter
            // than the input. For example, 3 items with 1 null path give a list of 2.
            if(null != newPath) {

                // Every field except the path is copied from the old item, so the name, folder
                // name and date still come from the original location.
                final FAGallery newFAGallery = new FAGallery(gallery.getName(), gallery.getTitle(), newPath, gallery.getFolderName(), gallery.getWidth(), gallery.getHeight(), gallery.getSize(), gallery.getDate(), gallery.isVideo());
                newFAGalleryList.add(newFAGallery);
            }

            MyLogs.e("#GalleryTransferTask: isSecreted = " + isSecreted + " path = " + path + " newPath = " + newPath);
        }

        return newFAGalleryList;
    }

    @Override
    protected void onPostExecute(List<FAGallery> galleryList) {
        super.onPostExecute(galleryList);

        listener.endTransfer(galleryList);
    }
}
