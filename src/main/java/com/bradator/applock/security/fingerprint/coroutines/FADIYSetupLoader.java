/*
 * Clears the DIY folder and moves each selected gallery file into it on a background thread, then
 * hands the list of new paths to the listener. AsyncTask runs startTransfer on the UI thread
 * before the work and endTransfer with the result after it.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.content.Context;
import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAIDiyTransferListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FADIYSetupLoader extends AsyncTask<Void, Void, List<String>> {

    private List<FAGallery> galleryList;
    private FAIDiyTransferListener listener;
    /**
     * Held weakly so a pending task does not keep the caller's Context alive. It is read again for
     * every file.
     */
    private WeakReference<Context> contextWeakReference;

    public FADIYSetupLoader(Context context, List<FAGallery> galleryList, FAIDiyTransferListener listener) {
        this.galleryList = galleryList;
        this.listener = listener;
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.startTransfer();
    }

    @Override
    protected List<String> doInBackground(Void... params) {

        //delete diy folder
        FileUtils.deleteDIYFolder();

        List<String> movePathList = new ArrayList<>();

        for (FAGallery gallery : this.galleryList) {

            final Context context = contextWeakReference.get();
            // If the Context has been collected partway through the loop, the paths moved so far
            // are returned. The list can then be shorter than galleryList.
            if (null == context) return movePathList;

            final String path = gallery.getPath();
            final String newPath = FileUtils.moveFileToDIYFolder(context, path);
            // Whatever moveFileToDIYFolder returns is added as it is, so entries follow
            // galleryList order.
            movePathList.add(newPath);
        }

        return movePathList;
    }

    @Override
    protected void onPostExecute(List<String> movePathList) {
        super.onPostExecute(movePathList);

        this.listener.endTransfer(movePathList);
    }
}
