/*
 * Registers a JCA provider named AndroidKeyStore. Its AES KeyGenerator records every generated key
 * in the static KEYS map under the KeyGenParameterSpec alias, and its KeyStore looks keys up in
 * that same map. A key must be generated before it can be loaded: looking up an alias that was
 * never generated returns null.
 */
package com.bradator.applock.security.fingerprint.lock;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;

import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test-only stand-in for the "AndroidKeyStore" JCA provider that Android provides and Robolectric
 * lacks: its AES KeyGenerator keeps each key under the spec's alias for its KeyStore to return.
 */
public final class TestAndroidKeyStore extends Provider {

    /**
     * Static, so keys outlive each provider instance and stay until the map is cleared or the JVM
     * ends.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    TestAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test stand-in");
        // The JCA creates the nested classes by name, so they are public static with no-argument
        // constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Store extends BcKeyStoreSpi.Std {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // Ignores the password; other KeyStore operations are left to the Bouncy Castle store.
            return KEYS.get(alias);
        }
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted; any other spec throws ClassCastException.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Each call makes a new 128-bit key that replaces any earlier key under the alias;
            // after an init without a spec the alias is null, and HashMap stores the key under
            // null.
            SecretKey key = new SecretKeySpec(new byte[16], "AES");
            KEYS.put(alias, key);
            return key;
        }
    }
}
