/*
 * Builds configured HTTPS connections through a lazily created shared instance and resolves a
 * cache directory under the app's storage path. openConnection only configures the connection:
 * callers such as DownloadTask must call connect() themselves and handle the checked exceptions
 * passed through from HttpClient.
 */
package com.huawei.updatesdk.download;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.support.common.http.HttpClient;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnector {
    private static volatile HttpConnector instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized HttpConnector getInstance() {
        if (instance == null) {
            instance = new HttpConnector();
        }

        return instance;
    }

    /**
     * Follows the same steps as DownloadTask.getDownloadDir: it returns an empty string when the
     * storage path is missing or mkdirs fails, otherwise the existing or newly created directory.
     */
    public static String getCacheDir() {
        String downloadDir = ContextProvider.getInstance().getStoragePath();
        if (TextUtils.isEmpty(downloadDir)) {
            return "";
        }

        String dir = downloadDir + StringDecoder.decodeString("").intern();
        File cacheFile = new File(dir);

        if (!cacheFile.exists()) {
            if (!cacheFile.mkdirs()) {
                return "";
            }
        }

        return dir;
    }

    public HttpsURLConnection openConnection(String url) throws IOException, IllegalAccessException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        HttpsURLConnection connection = HttpClient.createConnection(url, ContextProvider.getInstance().getContext());
        // A connect gives up after 7 seconds and a read after 10 seconds without data, so a
        // stalled download throws instead of hanging.
        connection.setConnectTimeout(7000);
        connection.setReadTimeout(10000);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestProperty(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
        // With redirects followed, the response code the caller reads is that of the final target.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }
}
