/*
 * Parses every certificate in the stream, stores each one under its own alias in an empty
 * in-memory key store, builds a default-algorithm trust manager factory from that store, and
 * forwards the three trust checks to its X509 manager. firstX509 is package-level so the socket
 * factory can reuse it to pick the manager out of the platform's defaults.
 */
package com.huawei.secure.android.common.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trusts exactly the certificates read from a stream (X.509, PEM or DER). */
public class SecureX509TrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    public SecureX509TrustManager(InputStream certificates, String password)
        throws IOException, NoSuchAlgorithmException {
        try {
            Collection<? extends Certificate> certs =
                CertificateFactory.getInstance("X.509").generateCertificates(certificates);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream gives an empty store, so only the certificates added
            // below are trusted.
            keyStore.load(null, password == null ? null : password.toCharArray());
            int index = 0;
            for (Certificate cert : certs) {
                // Distinct aliases keep every entry, since a repeated alias would replace the
                // earlier certificate; for example, three certificates are stored as ca0, ca1 and
                // ca2.
                keyStore.setCertificateEntry("ca" + index++, cert);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            this.delegate = firstX509(factory.getTrustManagers());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the first X509 manager in array order, and throws when there is none, for example
     * when the array is empty.
     */
    static X509TrustManager firstX509(TrustManager[] managers) throws NoSuchAlgorithmException {
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new NoSuchAlgorithmException("no X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
