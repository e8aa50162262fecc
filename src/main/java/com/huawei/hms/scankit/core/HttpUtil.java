/*
 * Sends one HTTP or HTTPS request and maps the failures it catches to an HttpResult instead of
 * throwing. sendRequest calls openConnection, which builds the connection, applies TLS settings
 * through configureSsl, and sets the method, timeouts and headers. sendRequest then writes the
 * body when output is enabled, reads the status, and calls readResponse for the body. Caught
 * failures give a negative code or the last known status, with an empty body. Streams and the
 * connection are closed in finally on every exit from the try block.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public abstract class HttpUtil {

    /**
     * Checked exception thrown by configureSsl when no usable SSL socket factory exists;
     * sendRequest turns it into code -101.
     */
    private static class SslSetupException extends Exception {
        public SslSetupException(String message) {
            super(message);
        }
    }

    /**
     * sendRequest
     *
     * @param url 远端url
     * @param requestbody 请求体
     * @param headerMap 请求头
     * @param httpMethod POST GET
     * @return Http Result
     */
    public static HttpResult sendRequest(String url, byte[] requestbody, Map<String, String> headerMap,
        String httpMethod) {
        String tag = StringDecoder.decodeString("").intern();
        HttpResult httpResult;
        if (TextUtils.isEmpty(url)) {
            // -100 marks an empty URL, and no connection is attempted.
            return new HttpResult(-100, "");
        } else {
            OutputStream outputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            HttpURLConnection httpURLConnection = null;
            // Starts at -102, so failures before getResponseCode returns report -102, while later
            // failures report the status actually received.
            int responseCode = -102;
            try {
                // requestbody is dereferenced here, so it must not be null, even for GET.
                httpURLConnection = openConnection(url, requestbody.length, headerMap, httpMethod);
                // openConnection returns null only for an empty URL, which the check above already
                // excludes; a null is still mapped to -101.
                if (httpURLConnection == null) {
                    HttpResult noConnectionResult = new HttpResult(-101, "");
                    return noConnectionResult;
                }
                // openConnection turns output off for GET, so only other methods write the body.
                if (httpURLConnection.getDoOutput()) {
                    outputStream = httpURLConnection.getOutputStream();
                    bufferedOutputStream = new BufferedOutputStream(outputStream);
                    bufferedOutputStream.write(requestbody);
                    bufferedOutputStream.flush();
                }
                // getResponseCode sends the request if it has not been sent yet, then blocks until
                // the status arrives or the read timeout expires.
                responseCode = httpURLConnection.getResponseCode();
                String responseContent = readResponse(httpURLConnection);
                httpResult = new HttpResult(responseCode, responseContent);
            } catch (SslSetupException e) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(-101, "");
            } catch (SecurityException e) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } catch (SSLPeerUnverifiedException e2) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } catch (SSLHandshakeException e3) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } catch (ConnectException e4) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } catch (UnknownHostException e5) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } catch (IOException e6) {
                Logger2.warn(tag, StringDecoder.decodeString("").intern());
                httpResult = new HttpResult(responseCode, "");
            } finally {
                // The buffered stream is closed before the raw stream it wraps. The connection is
                // disconnected on every exit, including the early -101 return.
                IoUtils.closeQuietly(bufferedOutputStream);
                IoUtils.closeQuietly(outputStream);
                if (httpURLConnection != null) {
                    IoUtils.disconnect(httpURLConnection);
                }
            }
            return httpResult;
        }
    }

    public static HttpURLConnection openConnection(String url, int contentLength, Map<String, String> headerMap,
        String httpMethod) throws IOException, SslSetupException {
        if (TextUtils.isEmpty(url)) {
            Logger2.error(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
            return null;
        } else {
            URL com_url = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) com_url.openConnection();
            configureSsl(connection);
            connection.setRequestMethod(httpMethod);
            // 15000 ms, so a stalled connect or read fails with an IOException after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any method other than GET, compared case-sensitively, enables output so that
            // sendRequest writes the body.
            connection.setDoOutput(!"GET".equals(httpMethod));
            connection.setRequestProperty(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
            // The given contentLength is sent whatever the method is.
            connection.setRequestProperty(StringDecoder.decodeString("").intern(),
                String.valueOf(contentLength));
            connection.setRequestProperty(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());
            // Caller headers are set after the fixed ones, so an entry with the same name replaces
            // the fixed value.
            if (headerMap == null || headerMap.size() < 1) {
                return connection;
            }
            Iterator iterator = headerMap.entrySet().iterator();
            // The loop exits only through the inner return, once the iterator has no more entries.
            while (true) {
                Map.Entry<String, String> entry;
                String key;
                // skip headers without a usable name
                do {
                    if (!iterator.hasNext()) {
                        return connection;
                    }
                    entry = (Map.Entry) iterator.next();
                    key = entry.getKey();
                } while (key == null || TextUtils.isEmpty(key));

                connection.setRequestProperty(key, (String) entry.getValue());
            }

        }
    }

    /**
     * configureSsl
     *
     * @param connection 连接
     * @throws SslSetupException ssl
     */
    public static void configureSsl(HttpURLConnection connection) throws SslSetupException {
        // Plain HTTP connections skip this block and get no TLS configuration.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
            // The factory is built from the shared application context. A null or non-SSL factory
            // aborts with SslSetupException before any request is sent.
            SocketFactory socketFactory = TlsSocketFactory.getInstance(AppContextHolder.getContext());
            if (socketFactory == null || !(socketFactory instanceof SSLSocketFactory)) {
                throw new SslSetupException(StringDecoder.decodeString("").intern());
            }

            httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) socketFactory);
            // StrictHostnameVerifier requires the certificate names to match the host, and a
            // wildcard covers only a single label.
            httpsURLConnection.setHostnameVerifier(new StrictHostnameVerifier());
        }

    }

    /**
     * respose数据
     *
     * @param connection 连接
     * @return 返回String
     */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        String responseString;
        try {
            // getInputStream throws IOException for error statuses (400 and above), so such
            // responses yield an empty string after the status is logged.
            inputStream = connection.getInputStream();
            responseString = IoUtils.readString(inputStream);
        } catch (IOException ioException) {
            // getResponseCode can itself throw IOException here, which propagates to sendRequest's
            // handlers.
            int responseCode = connection.getResponseCode();
            Logger2.warn(StringDecoder.decodeString("").intern(), new StringBuilder()
                .append(StringDecoder.decodeString("").intern())
                .append(responseCode).toString());
            responseString = "";
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return responseString;
    }
}
