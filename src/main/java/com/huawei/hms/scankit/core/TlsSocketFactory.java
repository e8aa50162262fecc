/*
 * Lazily builds a single TLSv1.2 socket factory whose only trust manager is a CertTrustManager,
 * and caches it in a static field. getInstance is synchronized, so only one factory is ever built.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory trusting the reporter's {@link CertTrustManager}; null when it cannot be set up.
 */
public final class TlsSocketFactory {
    private static SocketFactory instance;

    private TlsSocketFactory() {
    }

    public static synchronized SocketFactory getInstance(Context context) {
        // With a null context nothing is built, and the cached value is returned as it is, which
        // may be null.
        if (instance == null && context != null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new TrustManager[] {new CertTrustManager(context)}, null);
                instance = sslContext.getSocketFactory();
            } catch (Exception e) {
                // After a failure the field stays null, so the next call tries again.
                return null;
            }
        }
        return instance;
    }
}
