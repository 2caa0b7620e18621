package com.bradator.applock.security.fingerprint.items;

import android.graphics.drawable.Drawable;

/**
 * An installed, launchable app as the app lists show it: its label, icon and package name.
 */
public class FAItemApp {
    private String appName;
    private Drawable icon;
    private String packageid;

    public FAItemApp(String appName, Drawable icon, String packageid) {
        this.appName = appName;
        this.icon = icon;
        this.packageid = packageid;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageid() {
        return packageid;
    }
}
