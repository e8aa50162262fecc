/*
 * Every socket and cipher-suite call goes to a factory taken from an SSLContext built around one
 * X509 trust manager. getInstance lazily builds a single process-wide instance from the platform's
 * default trust store and returns that same object on later calls; its context argument is not
 * used. The public constructor lets a caller supply a different trust manager, such as one built
 * from its own certificates.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** A TLS socket factory over one trust manager. */
public class SecureSSLSocketFactory extends SSLSocketFactory {
    /**
     * Volatile, so a thread that sees a non-null value in the unsynchronised first check also sees
     * a fully constructed object.
     */
    private static volatile SecureSSLSocketFactory instance;

    private final SSLSocketFactory factory;

    public SecureSSLSocketFactory(X509TrustManager trustManager)
        throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider use its default source.
        sslContext.init(null, new TrustManager[] {trustManager}, null);
        this.factory = sslContext.getSocketFactory();
    }

    /** The factory over the system's trusted certificates, made once. */
    public static SecureSSLSocketFactory getInstance(Context context)
        throws KeyManagementException, NoSuchAlgorithmException, IOException, CertificateException,
        KeyStoreException, IllegalAccessException {
        if (instance == null) {
            synchronized (SecureSSLSocketFactory.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    TrustManagerFactory trustFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory use the platform's default trusted CA
                    // certificates.
                    trustFactory.init((KeyStore) null);
                    // When no X509 manager is found, firstX509 throws, instance stays null, and
                    // the next call tries again.
                    instance = new SecureSSLSocketFactory(
                        SecureX509TrustManager.firstX509(trustFactory.getTrustManagers()));
                }
            }
        }
        return instance;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
