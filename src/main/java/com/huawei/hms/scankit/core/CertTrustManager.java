/*
 * Builds an X509 trust manager from a key store read out of an asset reached through the given
 * Context. The constructor loads that store, initialises a TrustManagerFactory with it and keeps
 * every X509TrustManager the factory returns, failing if none is found. Client and server chain
 * checks are handed to the first kept manager. Accepted issuers are gathered from all of them.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertTrustManager implements X509TrustManager {
    /**
     * Filled by the constructor, which throws rather than leave it empty; the checks below use
     * element 0.
     */
    public List<X509TrustManager> trustManagers = new ArrayList<>();

    public CertTrustManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The context is needed to reach the asset manager, so null is refused before any stream
        // is opened.
        if (context == null) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        }
        InputStream inputStream = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(StringDecoder.decodeString("").intern());
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decodeString("").intern());
            inputStream = context.getAssets().open(StringDecoder.decodeString("").intern());
            inputStream.reset();
            keyStore.load(inputStream, "".toCharArray());
            factory.init(keyStore);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // The factory may return managers of other kinds; only the X509 ones are kept, in the
            // factory's order.
            for (int i = 0; i < trustManagers.length; i++) {
                if (trustManagers[i] instanceof X509TrustManager) {
                    this.trustManagers.add((X509TrustManager) trustManagers[i]);
                }
            }
            // With no X509 manager no chain could be checked, so construction fails instead of
            // yielding an unusable object.
            if (this.trustManagers.isEmpty()) {
                throw new CertificateException(StringDecoder.decodeString("").intern());
            }
            IoUtils.closeQuietly(inputStream);
        } catch (Throwable th) {
            IoUtils.closeQuietly(inputStream);
            throw th;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Guards get(0) below, which would otherwise throw IndexOutOfBoundsException on an emptied
        // list.
        if (this.trustManagers.isEmpty()) {
            throw new CertificateException(StringDecoder.decodeString("").intern());
        }
        this.trustManagers.get(0).checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (this.trustManagers.isEmpty()) {
            throw new CertificateException(StringDecoder.decodeString("").intern());
        }
        this.trustManagers.get(0).checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            // Issuers of every kept manager are concatenated in list order, and duplicates are
            // kept.
            List issuers = new ArrayList();
            for (X509TrustManager manager : this.trustManagers) {
                issuers.addAll(Arrays.asList(manager.getAcceptedIssuers()));
            }
            return (X509Certificate[]) issuers.toArray(new X509Certificate[issuers.size()]);
        } catch (Exception e) {
            String message = MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(e.getMessage()).toString();
            Logger2.d(StringDecoder.decodeString("").intern(), message);
            return new X509Certificate[0];
        }
    }
}
