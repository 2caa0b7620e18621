/*
 * Fills two app lists on a background thread by calling ApplicationMethod.getSystemApps once with
 * true and once with false, and hands both to the listener when loading succeeded. The lists are
 * fields filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
 * the UI thread. When the Context is gone the result is false and onLoadAppDone is not called;
 * only a log line is written.
 */
package com.bradator.applock.security.fingerprint.coroutines;

import android.content.Context;
import android.os.AsyncTask;

import com.bradator.applock.security.fingerprint.interfaces.FAILoadAllAppListener;
import com.bradator.applock.security.fingerprint.items.FAItemApp;
import com.bradator.applock.security.fingerprint.utils.ApplicationMethod;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FALoadApp extends AsyncTask<Void, Void, Boolean> {

    private WeakReference<Context> mWeakReference;
    /**
     * Filled from getSystemApps(context, true) in doInBackground.
     */
    private ArrayList<FAItemApp> arrGenApp;
    /**
     * Filled from getSystemApps(context, false) in doInBackground.
     */
    private ArrayList<FAItemApp> arrSysApp;
    private FAILoadAllAppListener mFAILoadAllAppListener;

    public FALoadApp(Context context, FAILoadAllAppListener mFAILoadAllAppListener) {
        this.arrGenApp = new ArrayList<>();
        this.arrSysApp = new ArrayList<>();

        mWeakReference = new WeakReference<>(context);
        this.mFAILoadAllAppListener = mFAILoadAllAppListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mFAILoadAllAppListener.onStartLoadApp();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Handles a null reference, which is separate from the collected-Context case checked
        // below.
        if(null == mWeakReference) {
            MyLogs.e("LoadApp mWeakReference = null");
            return false;
        } else {
            final Context context = mWeakReference.get();
            if(null == context) {
                MyLogs.e("LoadApp Context = null");
                return false;
            } else {
                arrGenApp.addAll(ApplicationMethod.getSystemApps(context, true));
                arrSysApp.addAll(ApplicationMethod.getSystemApps(context, false));

                return true;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isLoadSuccess) {
        super.onPostExecute(isLoadSuccess);

        MyLogs.e("onPostExecute isLoadSuccess: " + isLoadSuccess);
        // On failure, onStartLoadApp has already been called but no done callback follows; only a
        // log line marks the end.
        if(isLoadSuccess) mFAILoadAllAppListener.onLoadAppDone(arrGenApp, arrSysApp);
        else MyLogs.e("onPostExecute load fail ");

    }
}
