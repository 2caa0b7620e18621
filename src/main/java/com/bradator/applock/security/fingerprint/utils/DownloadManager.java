/*
 * Downloads a theme zip with Ion, unpacks it into a target folder on a background task, and
 * reports the result through the CheckDataDownload callback. The constructor shows a progress
 * dialog and makes sure the zip staging folder exists. downloadFileId checks connectivity, writes
 * the zip to that folder, then hands it to extrasFile. extrasFile unzips it, deletes the zip and
 * calls back with the name and extracted path, or with two nulls on failure. One dialog instance
 * is shared through all these steps and dismissed at the end.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;

public class DownloadManager {
    public Context mContext;
    public String mPathZip;
    private String mPath;

    public Activity activity;
    public ProgressDialog mLoad;
    public CheckDataDownload mCheckData;


    /**
     * The dialog is created only if the activity is not finishing, so mLoad can stay null; every
     * later use checks it for null.
     */
    public DownloadManager(Context context , Activity activity, String folderName , CheckDataDownload checkData) {
        this.activity = activity;
        mContext = context;
        mCheckData = checkData;
        mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + "/Android/data/"
                + mContext.getPackageName()
                + "/.theme/"
                + folderName;
        // Zips are staged here under the public Downloads directory and removed after a successful
        // unzip.
        mPathZip = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Android";

        if (!activity.isFinishing()) {
            mLoad = ProgressDialog.show(context, "", "Downloading...", true);
        }

        File folderPath = new File(mPathZip);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
    }


    /**
     * fileLink is the source URL, and nameFile names the staged zip and is passed back on success.
     * path is the folder the zip is extracted into.
     */
    public void downloadFileId(String fileLink, String nameFile, final String path) {
        if (checkNetwork(mContext)) {
            if (!activity.isFinishing()) {
                if (mLoad != null && !mLoad.isShowing()) {
                    mLoad.show();
                }
            }

            Ion.with(mContext)
                    .load(fileLink)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, long total) {

                        }
                    })
                    .write(new File(mPathZip + "/" + nameFile + ".zip"))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {

                            // On download failure the caller gets checkData(null, null) and the
                            // dialog is closed; no unzip is started.
                            if (e != null) {
                                showToast("Error downloading files, please check the mPath or network connection", mContext);
                                mCheckData.checkData(null, null);
                                if (!activity.isFinishing()) {
                                    if (mLoad != null && mLoad.isShowing()) {
                                        mLoad.dismiss();
                                    }
                                }
                                return;
                            }

                            extrasFile extras = new extrasFile(nameFile,mCheckData,mLoad,path,mPathZip);
                            extras.execute(file.toString());
                        }
                    });
        } else{
            // Without a connection only a toast is shown and the dialog closed. checkData is not
            // called on this branch, so callers receive no result.
            showToast("please check the network connection", mContext);
            if (mLoad != null && mLoad.isShowing()) {
                mLoad.dismiss();
            }
        }
    }
    /**
     * Takes all its inputs through the constructor because, as a static nested class, it has no
     * DownloadManager instance to read them from.
     */
    private static class extrasFile extends AsyncTask<String, Void, Boolean> {
        private final String nameFile;
        private final CheckDataDownload mCheckDataDownload;
        private final ProgressDialog mLoad;
        private final String path;
        private final String pathZip;

        private extrasFile(String nameFile, CheckDataDownload mCheckDataDownload, ProgressDialog mLoad, String path, String pathZip) {
            this.nameFile = nameFile;
            this.mCheckDataDownload = mCheckDataDownload;
            this.mLoad = mLoad;
            this.path = path;
            this.pathZip = pathZip;
        }

        /**
         * Runs off the main thread. urls[0] is the downloaded zip's file path, and the extraction
         * folder is created first if it is missing.
         */
        protected Boolean doInBackground(String... urls) {
            String zipFile = urls[0];
            UnzipUtility unzip = new UnzipUtility();
            File themeFolder = new File(path);
            if (!themeFolder.exists()) {
                themeFolder.mkdirs();
            }
            try {
                // Any exception from unzipping becomes false, which leads to checkData(null,
                // null).
                unzip.unzip(zipFile, path);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Log", "Download manager: = " + e.getMessage());
                return false;
            }
        }

        /**
         * Runs on the main thread once unzipping ends, then closes the dialog whatever the result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {

                File file = new File(pathZip + "/" + nameFile + ".zip");
                // The zip is deleted only after a successful unzip; on failure it stays in the
                // staging folder.
                file.delete();

                // The reported path is path and nameFile joined with no separator: path /t/ with
                // nameFile blue gives /t/blue.
                mCheckDataDownload.checkData(nameFile, path + nameFile);
            } else {
                mCheckDataDownload.checkData(null, null);
            }
            if (mLoad != null && mLoad.isShowing()) {
                mLoad.dismiss();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    private boolean checkNetwork(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Receives the theme name and extracted path on success, or two nulls when the download or the
     * unzip fails.
     */
    public interface CheckDataDownload {
        public void checkData(String nameFile, String path);
    }

    public void showToast(String toastString, Context context) {
        Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
    }
}
