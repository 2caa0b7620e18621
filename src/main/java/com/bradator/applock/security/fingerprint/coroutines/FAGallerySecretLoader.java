/*
 * Lists the files in the secret folder on a background thread and turns each into an FAGallery,
 * sorted by GallerySortByTime. The list goes to the listener's endTransfer after startTransfer has
 * run on the UI thread. It needs no Context and always delivers a non-null list, which is empty
 * when the folder listing is null or empty.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAIGalleryListener;
import com.bradator.applock.security.fingerprint.items.FAGallery;
import com.bradator.applock.security.fingerprint.utils.FileUtils;
import com.bradator.applock.security.fingerprint.utils.GallerySortByTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAGallerySecretLoader extends AsyncTask<String, Void, List<FAGallery>> {

    private FAIGalleryListener listener;

    public FAGallerySecretLoader(FAIGalleryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        listener.startTransfer();
    }

    @Override
    protected List<FAGallery> doInBackground(String... strings) {

        final List<File> files = FileUtils.loadAllFileFromSecretFolder();
        if(null != files) {
            if(false == files.isEmpty()) {

                final List<FAGallery> galleryList = new ArrayList<>();

                for(File file : files) {

                    final String path = file.getAbsolutePath();

                    // The name doubles as the title, and width and height are fixed strings not
                    // read from the file. Size comes from getFolderSizeLabel and the date from
                    // lastModified. The video flag is the negation of isImageFile, so any
                    // non-image file, of whatever type, is marked as a video.
                    galleryList.add(new FAGallery(file.getName(),
                            file.getName(),
                            path,
                            FileUtils.getFolderNameFromPath(path),
                            "1024",
                            "500",
                            FileUtils.getFolderSizeLabel(file),
                            file.lastModified(),
                            FileUtils.isImageFile(path)? false : true));
                }

                // A failing sort is only logged, and the list is returned in whatever order it was
                // left.
                try {
                    Collections.sort(galleryList, new GallerySortByTime());
                }catch (Exception e) {
                    e.printStackTrace();
                }

                return galleryList;
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<FAGallery> galleryList) {
        super.onPostExecute(galleryList);

        this.listener.endTransfer(galleryList);
    }
}
