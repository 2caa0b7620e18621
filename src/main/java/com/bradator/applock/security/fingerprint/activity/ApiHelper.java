/*
 * Wraps the construction of notification channels, key-generation spec builders and fingerprint
 * crypto objects, and forwards startForegroundService from two activities. Each method makes one
 * call and returns its result unchanged. None of them checks the API level, so a caller must
 * already be on the level that introduced the class or method used: 23 for the key spec and crypto
 * object, 26 for channels and startForegroundService.
 */
package com.bradator.applock.security.fingerprint.activity;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import javax.crypto.Cipher;

public final class ApiHelper {

    public static void noOp() {}

    public static void noOp1() {}

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static ComponentName startForegroundService(FASettingPatternFirstActivity activity, Intent intent) {
        return activity.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(FASplashActivity activity, Intent intent) {
        return activity.startForegroundService(intent);
    }

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
        return new FingerprintManager.CryptoObject(cipher);
    }
}
