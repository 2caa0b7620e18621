/*
 * Runs a fingerprint check on Android 6.0 (M) and later. authenticate first checks for a secure
 * lock screen, the fingerprint permission and enrolled fingerprints, and stops with a toast at the
 * first check that fails. It then creates an AES/CBC/PKCS7 key in the Android key store that needs
 * user authentication, initializes a cipher with it and gives the cipher as a CryptoObject to
 * FAFingerprintHandler, which reports results to the listener. Below M the constructors skip the
 * system services, authenticate returns at once and isSensorSupportFingerprint returns false.
 */
package com.bradator.applock.security.fingerprint.auth;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bradator.applock.security.fingerprint.R;
import com.bradator.applock.security.fingerprint.interfaces.FAIFingerAuthorListener;
import com.bradator.applock.security.fingerprint.utils.MyLogs;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FAFingerPrintAuthentication {

    private Context mContext;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher mCipher;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FAIFingerAuthorListener fingerAuthorListener;
    private FAFingerprintHandler fingerprintHandler;

    /**
     * Leaves the listener null, so this form fits checks such as isSensorSupportFingerprint rather
     * than a scan.
     */
    public FAFingerPrintAuthentication(Context mContext) {

        this.mContext = mContext;

        // Below M the keyguard and fingerprint managers stay null, and authenticate and
        // isSensorSupportFingerprint check the version before they use them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);


    }

    public FAFingerPrintAuthentication(Context mContext, FAIFingerAuthorListener fingerAuthorListener) {

        this.mContext = mContext;
        this.fingerAuthorListener = fingerAuthorListener;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);


    }

    /**
     * Each call creates a new key and a new handler and keeps that handler in fingerprintHandler,
     * which is the one release stops.
     */
    public void authenticate() {

        MyLogs.d("#authenticate");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        if (!keyguardManager.isKeyguardSecure()) {
            Toast.makeText(mContext, mContext.getString(R.string.security_not_enable), Toast.LENGTH_LONG).show();
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, mContext.getString(R.string.permission_not_enable), Toast.LENGTH_LONG).show();
            return;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(mContext, mContext.getString(R.string.need_register_fingerprint), Toast.LENGTH_LONG).show();
            return;
        }

        // The key must exist before cipherInit, which loads it by the same alias "example_key".
        generateKey();
        // cipherInit returns false when the key has been invalidated, and in that case no scan
        // starts and the listener hears nothing.
        if (cipherInit()) {
            mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
            fingerprintHandler = new FAFingerprintHandler(mContext, fingerAuthorListener);
            fingerprintHandler.startAuth(fingerprintManager, mCryptoObject);
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() {

        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }


        try {
            mKeyStore.load(null);
            // Generating under an alias that already exists replaces the old key, so each
            // authenticate call works with a fresh key. setUserAuthenticationRequired(true) lets
            // the key be used only after the user authenticates, which ties the key to the
            // fingerprint scan.
            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder("example_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        try {
            // Builds "AES/CBC/PKCS7Padding", the same block mode and padding the key was created
            // with. The key store rejects a cipher that does not match the key's parameters.
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }


        try {
            mKeyStore.load(null);
            // The password is null because keys in the Android key store are not protected by one.
            SecretKey key = (SecretKey) mKeyStore.getKey("example_key", null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Thrown when the key was invalidated after it was created, for example when a
            // fingerprint is added or the secure lock screen is removed.
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Stops a running scan. After this, isSensorSupportFingerprint returns false.
     */
    public void release() {
        if (fingerprintHandler != null) {
            fingerprintHandler.stopAuth();
        }
        if (fingerprintManager != null) {
            fingerprintManager = null;
        }
    }

    public boolean isSensorSupportFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (fingerprintManager == null) return false;

        // Reports only whether a sensor exists, not whether fingerprints are enrolled or the
        // permission is granted.
        return fingerprintManager.isHardwareDetected();
    }

}
