/*
 * Small I/O helpers: quiet close, reading a whole stream as UTF-8, reading and writing a file as
 * UTF-8 text, disconnecting a possibly null connection, and gzipping a byte array. All but
 * readString swallow IOException and return "" or an empty array, or do nothing. readString passes
 * IOException to its caller.
 */
package com.huawei.hms.scankit.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Stream, file and connection helpers of the reporter.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /**
     * Reads in 4 KB chunks until -1 and leaves in open for its owner; decoding after every byte is
     * gathered keeps multi-byte characters split across chunks intact.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A null or missing file and a read failure all give "", just like an empty file.
     */
    public static String readFile(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readString(in);
        } catch (IOException e) {
            return "";
        } finally {
            // The finally block runs on every path; in is still null when opening failed, which
            // closeQuietly tolerates.
            closeQuietly(in);
        }
    }

    public static void writeFile(File file, String text) {
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing contents rather than appending.
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ignored) {
            // the value is generated again next time
        } finally {
            closeQuietly(out);
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns the gzip bytes of data, or an empty array if writing fails.
     */
    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the remaining deflate output and the gzip trailer inside the try, so a
            // failure there still returns the empty array; the finally close then runs before out
            // is read.
            gzip.finish();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            closeQuietly(gzip);
        }
        return out.toByteArray();
    }
}
