/*
 * Builds lists of launchable installed apps as FAItemApp entries holding a label, an icon and a
 * package name. Both static methods ask PackageManager for installed applications and keep only
 * those with a launch intent. getSystemApps also drops this app itself and splits the result by
 * the system flag.
 */
package com.bradator.applock.security.fingerprint.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bradator.applock.security.fingerprint.items.FAItemApp;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMethod {


    private Context mContext;

    public ApplicationMethod(Context context) {
        this.mContext = context;
    }
    /**
     * Returns non-system apps when isShow is true and system apps when it is false. For example, a
     * preinstalled launchable app with FLAG_SYSTEM set is kept only when isShow is false. isShow
     * is unboxed, so a null argument throws.
     */
    public static ArrayList<FAItemApp> getSystemApps(Context context , Boolean isShow)
    {
        ArrayList<FAItemApp> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(256);
        for (ApplicationInfo packageInfo : packages) {
            // Skips this app's own package, so it never lists itself.
            if (TextUtils.equals(context.getPackageName(), packageInfo.packageName))continue;
            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                String name = packageInfo.loadLabel(context.getPackageManager()).toString();
                Drawable icon = packageInfo.loadIcon(context.getPackageManager());
                String _package = packageInfo.packageName;
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
                    if (!isShow) {
                        apps.add(new FAItemApp(name, icon, _package));
                    }
                } else {
                    if (isShow) {
                       apps.add(new FAItemApp(name, icon, _package));
                    }
                }
            }
        }
        return apps;
    }


    /**
     * Unlike getSystemApps, this keeps this app itself and keeps both system and user apps. Having
     * a launch intent is its only filter.
     */
    public static ArrayList<FAItemApp> getAllApps(Context context){
        ArrayList<FAItemApp> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(256);
        for (ApplicationInfo packageInfo : packages) {
            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                apps.add(new FAItemApp(packageInfo.loadLabel(context.getPackageManager()).toString(), packageInfo.loadIcon(context.getPackageManager()), packageInfo.packageName));
            }
        }
        return apps;
    }


}
