/*
 * Sends an HttpRequest on a background-priority thread: a GET when the request has no body,
 * otherwise a POST of the body after Hashing.encode, with up to three attempts. The shared
 * connection field is set by openGet or openPost, used during one attempt, and released by
 * closeConnection after each attempt and on dispose. The first attempt that yields response bytes
 * hands them to request.complete. If all three attempts fail, complete receives an Exception
 * instead.
 */
package com.igexin.push.e.http;

import android.os.Process;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.crypto.Hashing;
import com.igexin.base.util.IOUtils;
import com.igexin.log.DebugLog;
import com.igexin.base.core.task.BaseTask;
import com.igexin.push.util.AppPackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PlainHttpTask extends BaseTask {
    public static final int taskType = -2147483638;
    public HttpRequest request;
    private static final String EMPTY = "";
    private static final int MAX_RETRIES = 3;
    /**
     * Applied separately to connecting and to each read, at 20,000 ms each.
     */
    private static final int TIMEOUT_MS = 1000 * 20;
    /**
     * Shared by the request helpers and closeConnection, and used by one attempt at a time. It is
     * null after a disconnect that returns normally.
     */
    private HttpURLConnection connection;

    public PlainHttpTask(HttpRequest request) {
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

        // Without a URL nothing is sent: the task only closes any connection and logs, and
        // request.complete is not called on this path.
        if (request != null && request.url != null) {
            // Attempts run at i = 0, 1 and 2. A failure at i = 2 reports the Exception and the
            // loop then ends, so complete is called once either way.
            for (int i = 0; i < MAX_RETRIES; i++) {
                // get or post
                PlainResult result;
                if (request.body == null) {
                    result = get(request.url);
                } else {
                    result = post(request.url, request.body);
                }

                // succeeded
                if (result.data != null) {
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

    /**
     * Any exception thrown by the request's completion handler is swallowed so it does not
     * propagate out of execute.
     */
    private void deliver(final byte[] responseBytes) {
        try {
            request.complete(responseBytes);
        } catch (Exception ignored) {
        }
    }

    final class PlainResult {
        boolean success;
        byte[] data;

        public PlainResult(boolean success, byte[] data) {
            this.success = success;
            this.data = data;
        }
    }

    private PlainResult get(String url) {
        try {
            connection = openGet(url);
            byte[] result = readResponse(connection);

            if (result != null) {
                return wrapResult(result);
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs on every outcome, so each retry opens a fresh connection.
            closeConnection();
        }

        return new PlainResult(false, null);
    }

    /**
     * Only a 200 status yields bytes, read in 1024-byte chunks until end of stream. Any other
     * status opens the error stream only so the finally block closes it, and returns null, as any
     * exception does.
     */
    private static byte[] readResponse(HttpURLConnection connection) {
        InputStream in = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int length;

                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                return out.toByteArray();
            } else {
                in = connection.getErrorStream();
            }
        } catch (Exception ignored) {
        } finally {
            IOUtils.close(in);
        }

        return null;
    }

    private PlainResult wrapResult(byte[] result) {
        try {
            return new PlainResult(false, result);
        } catch (Throwable t) {
            DebugLog.log(StringDecoder.decodeString("").intern() + t.toString());
            return new PlainResult(true, null);
        }
    }

    /**
     * execute chooses POST only for a non-null body, so data is not null on that path.
     */
    private PlainResult post(String url, byte[] data) {
        DataOutputStream out = null;
        try {
            connection = openPost(url);

            if (data == null) {
                return new PlainResult(true, null);
            }

            // The body is encoded again on every attempt from request.body, which this method
            // leaves unchanged.
            byte[] body = Hashing.encode(data);

            connection.connect();
            out = new DataOutputStream(connection.getOutputStream());
            out.write(body, 0, body.length);
            out.flush();
            byte[] result = readResponse(connection);

            if (result != null) {
                return wrapResult(result);
            }
        } catch (Throwable ignored) {
        } finally {
            IOUtils.close(out);
            closeConnection();
        }

        return new PlainResult(false, null);
    }

    /**
     * Configures the connection without connecting; post calls connect itself before writing the
     * body.
     */
    private HttpURLConnection openPost(String urlStr) throws IOException {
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
        return connection;
    }

    private HttpURLConnection openGet(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(StringDecoder.decodeString("").intern());
        connection.setDoInput(true);
        return connection;
    }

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
