/*
 * Sends one HTTPS POST and reads back the answer. execute opens the connection through the support
 * HttpClient, stores it in a shared field, writes the body as UTF-8, reads the status and the
 * matching stream into a buffer, and returns both as an HttpResult. cancel reads the same field
 * from another thread to break off a running execute.
 */
package com.huawei.updatesdk.core.foundation.http;

import android.content.Context;

import com.huawei.updatesdk.cache.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

/**
 * POSTs a request body to the update server over HTTPS and returns the status and the body of the answer.
 */
public class HttpClient {

    /**
     * Set for the duration of execute and cleared afterwards; volatile so that cancel on another
     * thread sees either the current connection or null.
     */
    private volatile HttpsURLConnection connection;

    public static class HttpResult {
        private final int statusCode;

        private final String body;

        HttpResult(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }
    }

    public HttpResult execute(String url, String body, String contentType, String userAgent, Context context)
            throws IOException, GeneralSecurityException, IllegalAccessException {
        HttpsURLConnection conn = com.huawei.updatesdk.support.common.http.HttpClient.createConnection(url, context);
        connection = conn;
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("User-Agent", userAgent);
            // A null body is sent as an empty payload instead of failing.
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int status = conn.getResponseCode();
            ByteArrayBuffer answer = new ByteArrayBuffer();
            // HttpURLConnection's getInputStream throws for status 400 and above, so those answers
            // are read from the error stream, which can be null. Try-with-resources skips closing
            // a null resource, and the loop guard skips reading it, which gives an empty body.
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                byte[] chunk = new byte[4096];
                int count;
                while (in != null && (count = in.read(chunk)) != -1) {
                    answer.append(chunk, count);
                }
            }
            return new HttpResult(status, answer.decodeString());
        } finally {
            // Runs on success and on every exception, so the connection is released and a later
            // cancel finds null.
            conn.disconnect();
            connection = null;
        }
    }

    /**
     * Disconnects the running request, from any thread.
     */
    public void cancel() {
        HttpsURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
