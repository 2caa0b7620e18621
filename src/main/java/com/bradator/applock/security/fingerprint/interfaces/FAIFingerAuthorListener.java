package com.bradator.applock.security.fingerprint.interfaces;

/**
 * On failure, the callback also receives the count of failed attempts.
 */
public interface FAIFingerAuthorListener {

    void onAuthenticationSucceeded();

    void onAuthenticationFailed(int failedCount);
}
