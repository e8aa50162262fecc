/*
 * Supplies one symmetric secret key from the platform key store, creating it on first use and
 * reusing it afterwards. The constructor loads the key store and then resolves the key, caching it
 * in secretKey; getSecretKey returns the cached key or repeats the lookup. Resolution first checks
 * the store for a fixed alias and loads that entry, and otherwise generates a 256-bit key, using a
 * parameter spec on API 23 and above. Every failure is printed and logged, then becomes a null or
 * false result rather than being thrown.
 */
package com.vivo.push.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.util.PushLogger;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyStoreAesProvider implements KeyProvider {
    /**
     * Assigned before load is called, so it can be non-null even when loading threw; it is null
     * only if getInstance itself failed.
     */
    private KeyStore keyStore;
    /**
     * Cache of the resolved key; it stays null after any failure, so the next getSecretKey call
     * tries again.
     */
    private SecretKey secretKey;

    public KeyStoreAesProvider() {
        initKeyStore();
        getOrCreateSecretKey();
    }

    @Override
    public SecretKey getSecretKey() {
        return getOrCreateSecretKey();
    }

    private void initKeyStore() {
        try {
            KeyStore instance = KeyStore.getInstance(StringDecoder.decodeString("").intern());
            this.keyStore = instance;
            instance.load(null);
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
        }
    }

    private SecretKey getOrCreateSecretKey() {
        try {
            if (this.secretKey != null) {
                return this.secretKey;
            }
            // An existing entry under the alias is loaded instead of generating a new key.
            if (hasKeyAlias()) {
                this.secretKey = loadSecretKey();
            } else {
                KeyGenerator generator = KeyGenerator.getInstance(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                // Purpose 3 = encrypt | decrypt
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Below API 23 this init is skipped and the generator keeps its default
                    // settings.
                    generator.init(new KeyGenParameterSpec.Builder(StringDecoder.decodeString("").intern(), 3).setBlockModes(StringDecoder.decodeString("").intern()).setEncryptionPaddings(StringDecoder.decodeString("").intern()).setKeySize(256).build());
                }
                this.secretKey = generator.generateKey();
            }
            return this.secretKey;
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return null;
        }
    }

    private boolean hasKeyAlias() {
        try {
            if (this.keyStore == null) {
                initKeyStore();
            }
            // If keyStore is still null after the retry, this call throws and is caught below, so
            // the alias is reported absent.
            return this.keyStore.containsAlias(StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return false;
        }
    }

    private SecretKey loadSecretKey() {
        try {
            // A missing (null) entry or an entry of another type makes this line throw; the catch
            // then returns null.
            return ((KeyStore.SecretKeyEntry) this.keyStore.getEntry(StringDecoder.decodeString("").intern(), null)).getSecretKey();
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return null;
        }
    }
}
