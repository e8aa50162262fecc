/*
 * Static, stateless helpers for config loading: resolveRoutePolicy maps a region code, or failing
 * that a URI, onto an AGCRoutePolicy; readStream decodes a whole stream through copy and
 * copyWithBuffer; normalizePath and normalizeKeys put path keys into one form; closeQuietly closes
 * a resource without throwing.
 */
package com.huawei.agconnect.config.secure;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.agconnect.AGCRoutePolicy;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public final class ConfigUtils {
    /**
     * The region is checked first; the URI is used only if the region is null or matches no case,
     * and UNKNOWN is returned if neither matches.
     */
    public static AGCRoutePolicy resolveRoutePolicy(String region, String uri) {
        if (region != null) {
            // The hash only picks a branch; the equals check confirms the match, so a different
            // string with the same hash falls through to the URI checks.
            switch (region.hashCode()) {
                case 2155:
                    if (region.equals(StringDecoder.decodeString("").intern())) {
                        return AGCRoutePolicy.CHINA;
                    }
                    break;
                case 2177:
                    if (region.equals(StringDecoder.decodeString("").intern())) {
                        return AGCRoutePolicy.GERMANY;
                    }
                    break;
                case 2627:
                    if (region.equals(StringDecoder.decodeString("").intern())) {
                        return AGCRoutePolicy.RUSSIA;
                    }
                    break;
                case 2644:
                    if (region.equals(StringDecoder.decodeString("").intern())) {
                        return AGCRoutePolicy.SINGAPORE;
                    }
                    break;
                default:
                    break;
            }
        }
        // Markers are tested in this order and the first one the URI contains wins.
        if (uri != null) {
            if (uri.contains(StringDecoder.decodeString("").intern())) {
                return AGCRoutePolicy.CHINA;
            } else if (uri.contains(StringDecoder.decodeString("").intern())) {
                return AGCRoutePolicy.GERMANY;
            } else if (uri.contains(StringDecoder.decodeString("").intern())) {
                return AGCRoutePolicy.RUSSIA;
            } else if (uri.contains(StringDecoder.decodeString("").intern())) {
                return AGCRoutePolicy.SINGAPORE;
            }
        }
        return AGCRoutePolicy.UNKNOWN;
    }

    /**
     * The stream is not closed here, so the caller keeps ownership of it.
     */
    public static String readStream(final InputStream in, final String charsetName)
        throws UnsupportedEncodingException, IOException {
        StringWriter writer = new StringWriter();
        copy(new InputStreamReader(in, charsetName), writer);
        return writer.toString();
    }

    public static String normalizePath(String path) {
        int index;
        // Counts leading slashes: "//a/b" stops at index 2 and yields the prefix plus "a/b", while
        // "///" runs to index 3 and yields the prefix alone.
        for (index = 0; index < path.length(); index++) {
            if (path.charAt(index) != '/') {
                break;
            }
        }
        return StringDecoder.decodeString("").intern() + path.substring(index);
    }

    /**
     * Keys that differ only in leading slashes, such as "/x" and "x", collapse to one key, and the
     * value iterated later wins.
     */
    public static Map<String, String> normalizeKeys(final Map<String, String> map) {
        Map<String, String> normalized = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            normalized.put(ConfigUtils.normalizePath(entry.getKey()), entry.getValue());
        }
        return normalized;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // Close failures are logged and swallowed.
            Log.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    public static void copy(Reader in, Writer out) throws IOException {
        char[] buffer = new char[4096];
        copyWithBuffer(in, out, buffer);
    }

    /**
     * Only the count actually read is written, so a short final read emits no stale buffer
     * characters; neither side is flushed or closed.
     */
    public static void copyWithBuffer(Reader in, Writer out, char[] buffer) throws IOException {
        int read;
        while (-1 != (read = in.read(buffer))) {
            out.write(buffer, 0, read);
        }
    }
}
