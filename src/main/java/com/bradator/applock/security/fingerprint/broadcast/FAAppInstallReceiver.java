/*
 * Reacts to broadcasts for installed and removed packages. On a fresh install, and only while
 * asking about new apps is turned on, it starts FAServiceNewInstalledApp with the new package name
 * in "GET_PACKAGEID". On a full uninstall it clears that package's lock flag and its entry in the
 * lock list in SharedPreMng. goAsync keeps the broadcast open until pendingResult.finish is
 * called.
 */
package com.bradator.applock.security.fingerprint.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bradator.applock.security.fingerprint.service.FAServiceNewInstalledApp;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

public class FAAppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every exit path must call finish, otherwise the broadcast stays pending until the system
        // gives up on it.
        final PendingResult pendingResult = goAsync();
        SharedPreMng mng = new SharedPreMng(context);

        String action = intent.getAction();
        MyLogs.e("#AppInstallReceiver: action = " + action);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            // An update (EXTRA_REPLACING) is no new install, so it is not offered for locking.
            if (!mng.isEnableAskLockingNewApp() || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                pendingResult.finish();
                return;
            }

            // Package broadcasts carry a "package:" data URI, and its scheme-specific part is the
            // bare package name.
            String newPackageId = intent.getData().getEncodedSchemeSpecificPart();
            MyLogs.e("#AppInstallReceiver: pkgName = " + newPackageId);

            Intent intentService = new Intent(context, FAServiceNewInstalledApp.class);
            intentService.putExtra("GET_PACKAGEID",newPackageId);
            // From Android O on, a service started from the background has to be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                context.startForegroundService(intentService);
            }else
                context.startService(intentService);


        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String packageId = intent.getData().getEncodedSchemeSpecificPart();
            // Clears both the lock flag and the list entry, so a later reinstall of the same
            // package starts out unlocked. An update keeps them.
            mng.setLockPackage(packageId, false);
            mng.removeLockPackageList(packageId);

        }

        pendingResult.finish();
    }
}
