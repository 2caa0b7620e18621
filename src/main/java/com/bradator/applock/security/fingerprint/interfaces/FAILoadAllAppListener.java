package com.bradator.applock.security.fingerprint.interfaces;

import com.bradator.applock.security.fingerprint.items.FAItemApp;

import java.util.List;

/**
 * The done callback delivers the user apps and the system apps as two lists.
 */
public interface FAILoadAllAppListener {
    void onStartLoadApp();

    void onLoadAppDone(List<FAItemApp> genApps,List<FAItemApp> sysApps);
}
