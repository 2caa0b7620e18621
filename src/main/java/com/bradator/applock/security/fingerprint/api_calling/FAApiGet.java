/*
 * Downloads a theme list as JSON from a given URL on a background thread and shows a progress
 * dialog while it runs. The constructor shows the dialog right away. doInBackground reads the
 * whole response into one string and uses Gson, through FADataApi, to turn it into a list of
 * FAItemThemeData. onPostExecute then passes that list, or null, to the ResultApi callback on the
 * main thread and dismisses the dialog. The Context is held only through a weak reference, while
 * the dialog and the callback are held directly.
 */
package com.bradator.applock.security.fingerprint.api_calling;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.bradator.applock.security.fingerprint.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FAApiGet extends AsyncTask<Void, Void, ArrayList<FAItemThemeData>> {
    private ProgressDialog loadingDialog;
    private String urlTheme;
    private WeakReference<Context> wfContext;
    private ResultApi mResultApi;


    /**
     * Receives the parsed list, or null when the download or the parsing failed.
     */
    public interface ResultApi {
        void resultApi(ArrayList<FAItemThemeData> arrThemeData);
    }

    public FAApiGet(Context mContext, String urlTheme, ResultApi resultApi) {
        this.mResultApi = resultApi;
        this.urlTheme = urlTheme;

        wfContext = new WeakReference<>(mContext);
        // The dialog is indeterminate (last argument true). ProgressDialog.show needs a context
        // that can show a window, so the task must be built from such a context.
        loadingDialog = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.empty_text), mContext.getResources().getString(R.string.download_theme), true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The constructor already showed the dialog, so this only shows it again if it was
        // dismissed before execute.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected ArrayList<FAItemThemeData> doInBackground(Void... voids) {
        StringBuilder stringBuilder = new StringBuilder();
        String output;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(this.urlTheme);
            urlConnection = (HttpURLConnection) url.openConnection();

            // readLine strips line breaks, so the lines are joined with no separator, which JSON
            // parsing tolerates.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                while ((output = bufferedReader.readLine()) != null) {
                    stringBuilder.append(output);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A response that parses but has no "theme_data" key gives a null arrData without an
        // exception, so the callback gets null in that case too.
        try {
            Gson gson = new Gson();
            FADataApi data = gson.fromJson(stringBuilder.toString(), FADataApi.class);
            return data.arrData;

        } catch (Exception e) {
            // Unparsable or empty response yields no theme list
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<FAItemThemeData> arrData) {
        super.onPostExecute(arrData);
        // The callback runs before the dismissal, so it still sees the dialog on screen, and it
        // must handle a null list.
        mResultApi.resultApi(arrData);

        try {
            // dismiss can throw if the window that owned the dialog is already gone, so the catch
            // keeps that from ending onPostExecute with an exception.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
