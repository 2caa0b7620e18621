package com.bradator.applock.security.fingerprint.interfaces;

import com.bradator.applock.security.fingerprint.items.FAItemApp;

import java.util.List;

/**
 * The done callback delivers the locked apps and all apps as two lists.
 */
public interface FAILoadAllAppListener {
    void onStartLoadApp();

    void onLoadAppDone(List<FAItemApp> listAppLock,List<FAItemApp> allApps);
}
