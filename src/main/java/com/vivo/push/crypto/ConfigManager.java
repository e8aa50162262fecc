/*
 * Keeps one signer for the whole process, backed by an RSA key from the key store and built on the
 * first getInstance call.
 */
package com.vivo.push.crypto;

import android.content.Context;

/** Holds the device's signing key pair. */
public final class ConfigManager {
    private static ConfigManager instance;
    private final Signer security;

    private ConfigManager(Context context) {
        // The application context is used so the singleton does not hold an activity; contexts
        // passed on later calls are ignored.
        security = new KeyStoreRsaSigner(context.getApplicationContext());
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public Signer getSecurity() {
        return security;
    }
}
