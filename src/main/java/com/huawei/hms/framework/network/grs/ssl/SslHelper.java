/*
 * Builds the TLS parts used by HttpConnector: a socket factory whose trust manager is loaded from
 * a certificate asset in the app package, and a strict hostname verifier.
 */
package com.huawei.hms.framework.network.grs.ssl;

import android.content.Context;
import android.content.res.AssetManager;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;
import com.huawei.secure.android.common.ssl.hostname.StrictHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class SslHelper {
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        InputStream inStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            // Trust store is loaded from a certificate bundled in the assets
            inStream = assetManager.open(StringDecoder.decodeString("").intern());
            SecureX509TrustManager trustManager = new SecureX509TrustManager(inStream, "");
            return new SecureSSLSocketFactory(trustManager);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // Any failure to read the asset or to set up TLS is rethrown as AssertionError, which
            // is an Error, so callers that catch only IOException or IllegalArgumentException do
            // not stop it.
            throw new AssertionError(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        // Each call creates a new verifier instance.
        return new StrictHostnameVerifier();
    }
}
