/*
 * Sends an HttpRequest with signing: execute rejects bodies over SdkConfig.httpBodyLimitKb
 * kilobytes, encodes the body once, then makes up to three GET or POST attempts. Every request
 * gets headers from addSignHeaders, and POST bodies are also sealed by encryptBody with a key
 * derived from a request header. When signing is enabled, verifyResponse checks the server's
 * certificate and signature headers before any bytes are delivered. The shared connection field is
 * opened per attempt and released by closeConnection, and request.complete receives either the
 * delivered bytes or, after the third failure, an Exception.
 */
package com.igexin.push.e.http;

import android.os.Process;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.util.IOUtils;
import com.igexin.base.crypto.Hashing;
import com.igexin.log.DebugLog;
import com.igexin.base.core.task.BaseTask;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.util.AppPackageUtils;
import com.igexin.push.util.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SignedHttpTask extends BaseTask {
    private HttpURLConnection connection;
    public HttpRequest request;
    public static final int taskType = -2147483638;
    private static final String EMPTY = "";
    private static final int MAX_RETRIES = 3;
    private static final int TIMEOUT_MS = 1000 * 20;

    public SignedHttpTask(HttpRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public final void dispose() {
        closeConnection();
    }

    @Override
    public final int getTaskType() {
        return taskType;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void execute() {
        super.execute();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // With httpBodyLimitKb at 64, for example, the cap is 65,536 bytes. A larger body skips
        // all network work, only logs, and never calls request.complete.
        if (request != null && request.url != null &&
                (request.body == null || request.body.length <= SdkConfig.httpBodyLimitKb * 1024)) {
            if (request.body != null && request.body.length > 0) {
                // Encoding happens once, before the loop, and replaces request.body, so every
                // retry sends the same encoded bytes instead of encoding again.
                request.body = Hashing.encode(request.body);
            }
            for (int i = 0; i < MAX_RETRIES; i++) {
                // get or post
                SignedResult result;
                if (request.body == null) {
                    result = get(request.url);
                } else {
                    result = post(request.url, request.body);
                }

                // succeeded
                if (!result.success && result.data != null) {
                    deliver(result.data);
                    return;
                }

                // failed after max retries
                if (i == MAX_RETRIES - 1) {
                    request.complete(new Exception(StringDecoder.decodeString("").intern()));
                }
            }
        } else {
            closeConnection();
            DebugLog.log(StringDecoder.decodeString("").intern(), new Object[0]);
        }
    }

    private void deliver(final byte[] responseBytes) {
        try {
            request.complete(responseBytes);
        } catch (Exception ignored) {
        }

    }

    final class SignedResult {
        boolean success;
        byte[] data;

        public SignedResult(boolean success, byte[] data) {
            this.success = success;
            this.data = data;
        }
    }

    private SignedResult get(String url) {
        try {
            connection = openGet(url);
            byte[] result = readResponse(connection);

            if (result != null) {
                return verifyResponse(connection, result);
            }
        } catch (Throwable ignored) {
        } finally {
            closeConnection();
        }

        return new SignedResult(false, null);
    }

    private SignedResult post(String url, byte[] data) {
        DataOutputStream out = null;
        try {
            // openPost signs the unsealed data, so the timestamp signature covers the bytes before
            // encryptBody seals them.
            connection = openPost(url, data);
            byte[] body = encryptBody(data, connection);

            // encryptBody returns null when its header is absent or sealing throws. The attempt
            // then ends without sending anything, and the loop retries.
            if (body == null) {
                return new SignedResult(true, null);
            } else {
                connection.connect();
            }

            out = new DataOutputStream(connection.getOutputStream());
            out.write(body, 0, body.length);
            out.flush();
            byte[] result = readResponse(connection);

            if (result != null) {
                return verifyResponse(connection, result);
            }
        } catch (Throwable ignored) {
        } finally {
            IOUtils.close(out);
            closeConnection();
        }

        return new SignedResult(false, null);
    }

    private HttpURLConnection openGet(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(StringDecoder.decodeString("").intern());
        connection.setDoInput(true);

        addSignHeaders(connection, null);

        return connection;
    }

    /**
     * Configures the connection without connecting, so encryptBody can still read request
     * properties afterwards.
     */
    private HttpURLConnection openPost(String urlStr, final byte[] data) throws IOException {
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod(StringDecoder.decodeString("").intern());
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);

        addSignHeaders(connection, data);
        return connection;
    }

    /**
     * Adds five headers named by decoded strings: a fixed value, the certificate from
     * CryptoHelper, an identity token, the current time in milliseconds, and
     * CryptoHelper.encodeBase64 of that time with the body.
     */
    private static void addSignHeaders(HttpURLConnection connection, final byte[] data) {
        if (connection == null) {
            return;
        }

        byte[] contentBytes = data;
        // A GET passes null, so its signature is computed over an empty array instead of null.
        if (contentBytes == null) {
            contentBytes = new byte[0];
        }
        connection.addRequestProperty(StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern());

        String certificate = new String(CryptoHelper.getCertificate());
        connection.addRequestProperty(StringDecoder.decodeString("").intern(), certificate);

        String deviceToken = CryptoHelper.buildIdentityToken();
        connection.addRequestProperty(StringDecoder.decodeString("").intern(),
                deviceToken);

        String time = String.valueOf(System.currentTimeMillis());
        String timeSignature = CryptoHelper.encodeBase64(time, contentBytes);
        connection.addRequestProperty(StringDecoder.decodeString("").intern(),
                time);
        connection.addRequestProperty(StringDecoder.decodeString("").intern(),
                timeSignature);
    }

    /**
     * getInputStream is called before the status check, so for an error status HttpURLConnection
     * throws there. The exception is swallowed and null is returned, as it is for any status other
     * than 200.
     */
    private static byte[] readResponse(HttpURLConnection connection) {
        InputStream in = null;

        try {
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            if (connection.getResponseCode() == 200) {
                byte[] buffer = new byte[1024];
                int length;

                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                return out.toByteArray();
            }
        } catch (Exception ignored) {
        } finally {
            IOUtils.close(in);
        }

        return null;
    }

    /**
     * Must run before connect(), because once connected HttpURLConnection rejects
     * getRequestProperties with IllegalStateException. That exception would be caught here and
     * turn into a null result.
     */
    private static byte[] encryptBody(final byte[] data, HttpURLConnection connection) {
        String noPad = StringDecoder.decodeString("").intern();
        try {
            if (connection.getRequestProperties().containsKey(noPad)) {
                String hash = connection.getRequestProperty(noPad);
                if (hash != null) {
                    // The sealing key is derived from that header's value through
                    // CryptoHelper.digest4.
                    byte[] key = CryptoHelper.digest4(hash.getBytes());

                    return CryptoHelper.sealData(data, key);
                }
            }
        } catch (Throwable e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        }

        return null;
    }

    // Checks the response headers and signature when signing is enabled
    private SignedResult verifyResponse(HttpURLConnection connection, final byte[] data) {
        // Each rejection path logs and returns a true flag with null data, which execute counts as
        // a failed attempt. A mismatch therefore costs a retry, not an immediate error.
        try {
            boolean verify = request.signEnabled && isSignEnabled();
            if (verify) {
                String content = connection.getHeaderField(StringDecoder.decodeString("").intern());
                if (content != null && content.equals(StringDecoder.decodeString("").intern())) {
                    String certificate = connection.getHeaderField(StringDecoder.decodeString("").intern());
                    if (certificate == null) {
                        DebugLog.log(StringDecoder.decodeString("").intern());
                        return new SignedResult(true, null);
                    }
                    String timeSignature = connection.getHeaderField(StringDecoder.decodeString("").intern());
                    if (timeSignature == null) {
                        DebugLog.log(StringDecoder.decodeString("").intern());
                        return new SignedResult(true, null);
                    }

                    // The key comes from the server's certificate header. On a match, signData's
                    // output, not the raw response body, is what gets delivered.
                    byte[] key = CryptoHelper.digest4(certificate.getBytes());

                    byte[] contentHash = CryptoHelper.signData(data, key);

                    String serverTimeSignature = CryptoHelper.encodeBase64(certificate, contentHash);
                    if (serverTimeSignature != null && serverTimeSignature.equals(timeSignature)) {
                        return new SignedResult(false, contentHash);
                    } else {
                        DebugLog.log(StringDecoder.decodeString("").intern());
                        return new SignedResult(true, null);
                    }
                } else {
                    DebugLog.log(StringDecoder.decodeString("").intern() + content);
                    return new SignedResult(true, null);
                }
            }

            // With signing off, the raw response bytes are returned unchanged.
            return new SignedResult(false, data);
        } catch (Throwable t) {
            DebugLog.log(StringDecoder.decodeString("").intern() + t.toString());
            return new SignedResult(true, null);
        }
    }

    /**
     * Sets the field to null only if disconnect returns normally. dispose also calls this method.
     */
    private void closeConnection() {
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only when the request asks for signing and AppPackageUtils.classExists() also
     * returns true.
     */
    private boolean isSignEnabled() {
        if (!request.signEnabled) {
            return false;
        }
        return AppPackageUtils.classExists();
    }

}
