/*
 * Fetches a URL over HTTPS into an output stream, optionally as a range request from a start
 * offset. download opens the connection through openConnection2, which installs the socket factory
 * obtained for the context, sets 30-second timeouts and marks state open. It then checks the
 * status and copies the body in 4096-byte chunks. The volatile state field is shared with cancel
 * and close: cancel sets it to 1 so the copy loop aborts with DownloadException, and close resets
 * it and disconnects.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.IOUtils;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads over an HTTPS connection. Returns -1 if somehow the connection can not be
 * created.
 **/
public class HttpsDownloadConnection implements DownloadConnection {
    /**
     * Volatile so that a write from cancel or close is seen by the copy loop running on another
     * thread.
     */
    public volatile int state = -1; // -1 closed, 0 open, 1 cancelled.

    /**
     * Holds the last opened connection. It becomes null when the URL yields a non-HTTPS
     * connection, and close disconnects it.
     */
    public HttpsURLConnection connection;

    /**
     * Returns the HTTP status code, or -1 when no HTTPS connection could be opened.
     */
    @Override
    public int download(final String url, final OutputStream outputStream, final int start, final int end,
        Context context) throws IOException, DownloadException {
        InputStream inputStream = null;
        try {
            openConnection2(url, context);
            if (null == connection) {
                HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return -1;
            }
            connection.setRequestMethod(StringDecoder.decodeString("").intern());
            // The range header is sent only when start is positive, and end is passed through as
            // given.
            if (start > 0) {
                connection.addRequestProperty(StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern() + start + StringDecoder.decodeString("").intern() + end);
            }
            int resultCode = connection.getResponseCode();
            // The body is copied only for the expected status: 206 when a range was requested, 200
            // otherwise. With start=1024 and a 200 reply, 200 is returned and nothing is written.
            if (start > 0 && 206 == resultCode || start <= 0 && 200 == resultCode) {
                inputStream = connection.getInputStream();
                final BufferedInputStream bis = new BufferedInputStream(inputStream, 4096);
                copyStream(bis, outputStream);
                outputStream.flush();
            }
            return resultCode;
        } finally {
            // Only the input stream is closed here; the connection stays open until close is
            // called.
            IOUtils.closeQuietly(inputStream);
        }
    }

    @Override
    public void cancel() {
        state = 1;
    }

    public final void copyStream(final InputStream inputStream, final OutputStream outputStream)
        throws IOException, DownloadException {
        byte[] bytes = new byte[4096];
        for (; ; ) {
            int num = inputStream.read(bytes);
            if (-1 == num) {
                break;
            }
            outputStream.write(bytes, 0, num);
            // Cancellation is checked after each write, so one more chunk of up to 4096 bytes can
            // reach the output after cancel.
            if (state == 1) {
                throw new DownloadException(StringDecoder.decodeString("").intern());
            }
        }
    }

    public final void openConnection2(String url, Context context) throws IOException {
        // Opening while the state is already open is only logged, and the connection is then
        // replaced.
        if (state == 0) {
            HMSLog.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        // Get the connection
        URL httpsUrl = new URL(url);
        URLConnection conn = httpsUrl.openConnection();
        if (null == conn) {
            HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        // A non-HTTPS connection, such as one from an http URL, leaves connection null so download
        // returns -1.
        if (!(conn instanceof HttpsURLConnection)) {
            HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            connection = null;
            return;
        }
        connection = (HttpsURLConnection) conn;
        try {
            SecureSSLSocketFactory secureSSLSocketFactory = SecureSSLSocketFactory.getInstance(context);
            if (null != secureSSLSocketFactory) {
                connection.setSSLSocketFactory(secureSSLSocketFactory);
            }
            connection.setSSLSocketFactory(secureSSLSocketFactory);
        } catch (KeyManagementException | NoSuchAlgorithmException | IOException | CertificateException
            | KeyStoreException | IllegalArgumentException | IllegalAccessException exp) {
            // Any socket-factory setup failure is logged and rethrown as IOException, giving
            // callers one exception type.
            HMSLog.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + exp.getMessage());
            throw new IOException(StringDecoder.decodeString("").intern());
        }

        // Configure the connection
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        state = 0;
    }

    @Override
    public void close() {
        // Setting the state back to closed means a later openConnection2 does not log it as a
        // reopen.
        state = -1;
        // disconnect the connection
        if (null != connection) {
            connection.disconnect();
        }
    }
}
