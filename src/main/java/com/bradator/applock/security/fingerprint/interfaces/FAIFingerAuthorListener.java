package com.bradator.applock.security.fingerprint.interfaces;

/**
 * On failure, the callback also receives the error code: a FingerprintManager error code, or -1
 * for a finger that was not recognised.
 */
public interface FAIFingerAuthorListener {

    void onAuthenticationSucceeded();

    void onAuthenticationFailed(int errorCode);
}
