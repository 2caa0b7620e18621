/*
 * When the process comes back to the foreground after having been stopped, launches one of three
 * lock screens, chosen by an integer read through SharedPreMng; in every other case it only logs.
 * The ON_STOP handler sets a flag that the ON_START handler checks, so no lock screen appears on
 * the first start, only after a stop has been seen. The flag is never set back to false, so every
 * later start launches a screen again.
 */
package com.bradator.applock.security.fingerprint;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bradator.applock.security.fingerprint.activity.FALockDiyActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPatternActivity;
import com.bradator.applock.security.fingerprint.activity.FALockPinActivity;
import com.bradator.applock.security.fingerprint.utils.MyLogs;
import com.bradator.applock.security.fingerprint.utils.SharedPreMng;

public class AppLifecycleListener implements LifecycleObserver {

    /**
     * Set only by onMoveToBackground and read by onMoveToForeground; it starts false, so the first
     * ON_START does nothing.
     */
    private boolean isBackground = false;
    private Context context ;
    private SharedPreMng sharedPreMng;

    public AppLifecycleListener(Context context){
        this.context = context;
        sharedPreMng = new SharedPreMng(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        MyLogs.e( "#AppLifecycleListener: onMoveToForeground");
        // returning from background: show the lock screen matching the stored lock type
        if (sharedPreMng != null) {
            if (isBackground){
                // The value 1 selects the PIN screen, 0 the pattern screen and 2 the DIY screen;
                // any other value only logs.
                if (sharedPreMng.getLockKill() == 1) {
                    Intent intent = new Intent(context, FALockPinActivity.class);
                    // NEW_TASK is needed because the context may be an Application rather than an
                    // Activity, as in MyApp, and starting an activity from such a context requires
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (sharedPreMng.getLockKill() == 0){
                    Intent intent = new Intent(context, FALockPatternActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (sharedPreMng.getLockKill() == 2){
                    Intent intent = new Intent(context, FALockDiyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    MyLogs.e( "#AppLifecycleListener: init view");
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground(){
        MyLogs.e( "#AppLifecycleListener: onMoveToBackground");
        isBackground = true;
    }

}
