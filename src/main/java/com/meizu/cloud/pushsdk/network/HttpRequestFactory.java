/*
 * Sends one HTTP request per Request.execute call and blocks until the answer is read. A static
 * get, post or upload call starts a Builder, parameters and an optional file are added to it, and
 * build wraps it in a Request. execute puts the parameters in the query string for GET, in a
 * urlencoded body for a plain POST, or in multipart parts for an upload. A status from 200 to 299
 * gives a successful HttpResult with the body; any other status gives a failure with the status,
 * its message and the error body, and any exception gives a CODE_NETWORK failure.
 */
package com.meizu.cloud.pushsdk.network;

import com.meizu.cloud.pushsdk.network.error.PushErrorInfo;
import com.meizu.cloud.pushsdk.network.http.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronous HTTP client of the push server requests: GET with a query string, POST of a urlencoded form,
 * multipart upload of a file. A 2xx answer is a success carrying the body.
 */
public class HttpRequestFactory {
    /**
     * Used for both connecting and reading, so each of those phases gives up after 15000 ms, that
     * is 15 s.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Separates the multipart parts; the text must not occur inside any part's content, or the
     * server would end the part there.
     */
    private static final String BOUNDARY = "----PushUploadBoundary";
    private static volatile boolean initialized;

    // one-time global setup: no pooled keep-alive connections
    public static synchronized void initialize() {
        if (!initialized) {
            // A JVM-wide system property, so it affects every HttpURLConnection in the process,
            // not only these requests.
            System.setProperty("http.keepAlive", "false");
            initialized = true;
        }
    }

    public static Builder get(String url) {
        return new Builder(url, "GET", false);
    }

    public static Builder post(String url) {
        return new Builder(url, "POST", false);
    }

    public static Builder upload(String url) {
        return new Builder(url, "POST", true);
    }

    public static class Builder {
        private final String url;
        private final String method;
        private final boolean multipart;
        /**
         * Insertion order is kept, so parameters are sent in the order they were added; adding a
         * key again replaces its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private String fileField;
        private File file;

        Builder(String url, String method, boolean multipart) {
            this.url = url;
            this.method = method;
            this.multipart = multipart;
        }

        public Builder addParams(Map params) {
            if (params != null) {
                for (Object entry : params.entrySet()) {
                    Map.Entry e = (Map.Entry) entry;
                    // Keys and values become strings: a null value becomes an empty string, so
                    // {a=null} is sent as a=, and a null key becomes the text null.
                    this.params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                }
            }
            return this;
        }

        /**
         * Read only when the Builder came from upload; a second call replaces the first file,
         * because one file part is sent.
         */
        public Builder addFile(String field, File file) {
            this.fileField = field;
            this.file = file;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }

    public static class Request {
        private final Builder builder;

        Request(Builder builder) {
            this.builder = builder;
        }

        public HttpResult<String> execute() {
            HttpURLConnection connection = null;
            try {
                String query = encode(builder.params);
                String target = builder.url;
                // Only GET puts parameters in the URL, joined with & when the URL already has a
                // query: .../x?v=1 with {a=b} becomes .../x?v=1&a=b.
                if ("GET".equals(builder.method) && query.length() > 0) {
                    target += (target.contains("?") ? "&" : "?") + query;
                }
                connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod(builder.method);
                // The body must be written and the stream closed before the response code is read.
                if ("POST".equals(builder.method)) {
                    connection.setDoOutput(true);
                    OutputStream out;
                    if (builder.multipart) {
                        // This boundary must match the one writeMultipart writes between parts.
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                        out = connection.getOutputStream();
                        writeMultipart(out);
                    } else {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        out = connection.getOutputStream();
                        // The same urlencoded string GET would append to the URL; with no
                        // parameters the body is empty.
                        out.write(query.getBytes("UTF-8"));
                    }
                    out.close();
                }
                int code = connection.getResponseCode();
                // Only 2xx counts as success: 204 succeeds with an empty body, while 404 or 500
                // fails.
                boolean ok = code >= 200 && code < 300;
                // An error status puts its body on the error stream; when that stream is null,
                // read turns it into a null body.
                String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (ok) {
                    return HttpResult.success(body);
                }
                return HttpResult.failure(new PushErrorInfo(code, connection.getResponseMessage(), body));
            } catch (Exception e) {
                // Any exception here, from a malformed URL to a timeout or an unreadable file,
                // becomes a CODE_NETWORK failure with the exception as detail.
                return HttpResult.failure(new PushErrorInfo(PushErrorInfo.CODE_NETWORK, e.getMessage(), e));
            } finally {
                if (connection != null) {
                    // Runs on every path: success, error status or exception.
                    connection.disconnect();
                }
            }
        }

        /**
         * Each parameter is written as a text part first, then the file part if a file was set,
         * then the closing boundary with its two trailing dashes.
         */
        private void writeMultipart(OutputStream out) throws Exception {
            StringBuilder head = new StringBuilder();
            for (Map.Entry<String, String> e : builder.params.entrySet()) {
                head.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                        .append(e.getValue()).append("\r\n");
            }
            out.write(head.toString().getBytes("UTF-8"));
            if (builder.file != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + builder.fileField
                        + "\"; filename=\"" + builder.file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                // The file is streamed in 8 KB chunks instead of being read into memory at once,
                // and it is closed even when a read or write fails.
                InputStream in = new FileInputStream(builder.file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                // Ends the file content before the closing boundary line.
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8 and joined with &: {q=a b, t=x&y} gives
     * q=a+b&t=x%26y.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it in every case; a null stream gives null
     * instead of an empty string.
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
