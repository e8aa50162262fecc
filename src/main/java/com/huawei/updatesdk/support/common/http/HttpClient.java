/*
 * Opens a connection to the URL and returns it only when it is an HttpsURLConnection. Any other
 * scheme makes it throw IllegalArgumentException with the URL as the message, and a malformed URL
 * fails as an IOException from URL.
 */
package com.huawei.updatesdk.support.common.http;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens HTTPS connections (TLS with the default trust and hostname verification); other URLs are refused.
 */
public final class HttpClient {

    private HttpClient() {
    }

    public static HttpsURLConnection createConnection(String url, Context context) throws IOException,
            IllegalAccessException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        // openConnection only builds the connection object; nothing is sent until the caller
        // connects or reads.
        URLConnection connection = new URL(url).openConnection();
        // An http: URL gives a plain HttpURLConnection, which fails this check.
        if (!(connection instanceof HttpsURLConnection)) {
            throw new IllegalArgumentException(url);
        }
        return (HttpsURLConnection) connection;
    }
}
