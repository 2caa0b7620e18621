package com.bradator.applock.security.fingerprint.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.Locale;

public class Utils {

    /**
     * The choices of the language dialog, in the order FAMainActivity.addLanguage() lists them.
     * AUTO takes the device's language.
     */
    public enum Language {
        AUTO(Resources.getSystem().getConfiguration().locale.getLanguage()),
        ENGLISH("en"),
        VIETNAMESE("vi"),
        BENGALI("bn"),
        GERMAN("de"),
        SPANISH("es"),
        FRENCH("fr"),
        HINDI("hi"),
        INDONESIAN("in"),
        ITALIAN("it"),
        JAPANESE("ja"),
        KOREAN("ko"),
        MALAY("ms"),
        PORTUGUESE("pt"),
        RUSSIAN("ru"),
        THAI("th");

        public final String mLanguage;

        Language(String language) {
            this.mLanguage = language;
        }
    }

    /** Wrong tries before an intruder photo, in the order of the intruder selfie dialog. */
    private static final int[] TIME_INTRUDER_VALUES = {1, 2, 3, 5};

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shows the keyboard for the view that has the focus in the given activity. */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean checkInternetNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Flags such as the DIY templates' "not used yet", in the LOCK_APP preferences. */
    public static boolean getPref(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void setPref(Context context, String key, boolean value) {
        context.getSharedPreferences("LOCK_APP", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** A duration in ms as "m:ss", or "h:mm:ss" from one hour on. */
    public static String timeConversion(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** The intruder selfie dialog's position 0..3 as 1, 2, 3 or 5 wrong tries. */
    public static int convertFromIndexToValue(int index) {
        return TIME_INTRUDER_VALUES[index];
    }

    /** The stored number of wrong tries as the dialog's position; an unknown value selects the first. */
    public static int convertFromTimeIntruderToIndex(int value) {
        for (int i = 0; i < TIME_INTRUDER_VALUES.length; i++) {
            if (TIME_INTRUDER_VALUES[i] == value) {
                return i;
            }
        }
        return 0;
    }

    public static boolean checkBuyIAPPattern(String name) {
        return Arrays.asList(ListThemesIAP.PATTERN_THEMES).contains(name);
    }

    public static boolean checkBuyIAPPassCode(String name) {
        return Arrays.asList(ListThemesIAP.PASS_CODE_THEMES).contains(name);
    }
}
