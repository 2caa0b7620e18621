package com.bradator.applock.security.fingerprint.auth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

/**
 * Forwards fingerprint results to the listener. An unrecognised finger is reported as error code
 * -1.
 */
public class FAFingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context mContext;
    private CancellationSignal cancellationSignal;
    private FAIFingerAuthorListener fingerAuthorListener;

    public FAFingerprintHandler(Context mContext, FAIFingerAuthorListener fingerAuthorListener) {
        this.mContext = mContext;
        this.fingerAuthorListener = fingerAuthorListener;
    }

    /**
     * Each call uses a new CancellationSignal. If the permission is missing, this returns and no
     * callback is ever made.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Flags 0 and a null Handler deliver the callbacks on the main looper.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Stops the scan that startAuth began. The sensor then reports a cancel, which is ignored.
     */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Authentication error can be called when the user exceeded the max number of tries on the sensor.
     * Every error except cancellation is reported to the listener.
     */

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);

        MyLogs.e("#authenticate: authentication errorCode = " + errorCode);

        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            // Cancellation is ignored
        } else {
            fingerAuthorListener.onAuthenticationFailed(errorCode);
        }
    }

    /**
     * Called when the fingerprint is not recognized.
     */

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();

        MyLogs.e("#authenticate: authentication fail");
        // -1 marks "finger not recognised" and cannot be confused with the system's non-negative
        // error codes.
        fingerAuthorListener.onAuthenticationFailed(-1);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
        super.onAuthenticationSucceeded(authenticationResult);

        MyLogs.d("#authenticate: authentication success - result " + authenticationResult);
        fingerAuthorListener.onAuthenticationSucceeded();

    }
}
