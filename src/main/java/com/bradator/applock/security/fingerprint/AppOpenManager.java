/*
 * Logs a debug line whenever the observed lifecycle reaches ON_START; it holds no state and has no
 * other effect.
 */
package com.bradator.applock.security.fingerprint;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bradator.applock.security.fingerprint.utils.MyLogs;

/**
 * Lifecycle observer driven by AppOpenManager_LifecycleAdapter, which forwards ON_START only.
 */
public class AppOpenManager implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        MyLogs.d("AppOpenManager - onStart");
    }
}
