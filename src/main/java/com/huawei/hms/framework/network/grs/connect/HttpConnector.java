/*
 * Opens an HTTPS connection for a URL string and configures it before any request is sent. It
 * installs the socket factory and hostname verifier from SslHelper, sets connect and read
 * timeouts, and sets one request header to a user-agent value built from the context and service
 * name. The caller gets null for an empty URL or for a connection that is not HTTPS, so the result
 * must be checked before use.
 */
package com.huawei.hms.framework.network.grs.connect;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.d.GrsUserAgent;
import com.huawei.hms.framework.network.grs.ssl.SslHelper;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnector {
    public static HttpsURLConnection openHttpsConnection(String urlStr, Context context, String serviceName) throws IOException {
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        URL url = new URL(urlStr);
        // openConnection only creates the connection object and does not contact the server, so
        // the settings below still apply before the request.
        URLConnection conn = url.openConnection();
        String tag = StringDecoder.decodeString("").intern();

        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
            try {
                // If either setter throws IllegalArgumentException, only a warning is logged and
                // the connection is still returned. An AssertionError thrown by SslHelper is not
                // caught here and propagates to the caller.
                httpsURLConnection.setSSLSocketFactory(SslHelper.createSslSocketFactory(context));
                httpsURLConnection.setHostnameVerifier(SslHelper.createHostnameVerifier());
            } catch (IllegalArgumentException e) {
                Logger.w(tag, StringDecoder.decodeString("").intern());
            }

            // 10 * 1000 ms gives each phase a ten-second limit.
            httpsURLConnection.setConnectTimeout(10 * 1000);
            httpsURLConnection.setReadTimeout(10 * 1000);
            String userAgent = GrsUserAgent.b(context, StringDecoder.decodeString("").intern(), serviceName);
            Logger.d(tag, StringDecoder.decodeString("").intern() + userAgent);
            httpsURLConnection.setRequestProperty(StringDecoder.decodeString("").intern(), userAgent);
            return httpsURLConnection;

        } else {
            Logger.w(tag, StringDecoder.decodeString("").intern());
        }
        return null;
    }
}
