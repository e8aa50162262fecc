/*
 * Maps files under the app's cache directory to URIs with a fixed scheme and a caller-given
 * authority, and maps such URIs back to files. getCacheDir lazily picks the external cache
 * directory, or the internal files directory when that is absent, and stores its canonical path;
 * setContext must have supplied a context before then. toUri canonicalizes a file, and encodePath
 * strips the root and prefixes a fixed encoded segment. fileFromUri reverses this through
 * toFilePath, which checks that segment and keeps the resolved path inside the root. Unresolvable
 * paths return null rather than throwing.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;
import android.net.Uri;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.utils.Checker;

import java.io.File;
import java.io.IOException;

/**
 * File Resolver.
 */
public class CacheFileResolver {
    /**
     * Canonical root path, computed once under the instance lock by getCacheDir and reused on
     * later calls.
     */
    public String cacheDir;

    public Context context;

    /**
     * Returns null both for null input and when canonicalization throws an IOException, so callers
     * need only a null check.
     */
    public static File getCanonicalFile(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file must lie under the cache root, otherwise encodePath yields null and so does this
     * method.
     */
    public Uri toUri(File file, String host) {
        String filePath = getCanonicalPath(file);
        if (filePath == null) {
            return null;
        }
        String encodedPath = encodePath(filePath);
        if (encodedPath == null) {
            return null;
        }
        return new Uri.Builder().scheme(StringDecoder.decodeString("").intern()).authority(host).encodedPath(encodedPath).build();
    }

    /**
     * uri must be non-null, because getEncodedPath is called on it directly.
     */
    public File fileFromUri(Uri uri) {
        String encodedPath = uri.getEncodedPath();
        if (encodedPath == null) {
            return null;
        }
        String filePath = toFilePath(encodedPath);
        if (filePath == null) {
            return null;
        }
        return getCanonicalFile(new File(filePath));
    }

    public File resolveFile(String fileName) {
        String rootDir = getCacheDir();
        if (rootDir == null) {
            return null;
        }
        return getCanonicalFile(new File(rootDir, fileName));
    }

    /**
     * The lock makes concurrent first callers compute the root once. If canonicalization returns
     * null, cacheDir stays null and the next call tries again.
     */
    public final String getCacheDir() {
        Context context1 = Checker.assertNonNull(context, StringDecoder.decodeString("").intern());
        synchronized (this) {
            if (cacheDir == null) {
                if (context1.getExternalCacheDir() != null) {
                    cacheDir = getCanonicalPath(context1.getExternalCacheDir());
                } else {
                    cacheDir = getCanonicalPath(context1.getFilesDir());
                }
            }
            return cacheDir;
        }
    }

    /**
     * Only the first call stores a context, and later calls are ignored even when they pass a
     * different one.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            Checker.checkNonNull(context, StringDecoder.decodeString("").intern());
            this.context = context;
        }
    }

    public final String encodePath(String filePath) {
        String rootDir = getCacheDir();
        if (rootDir == null) {
            return null;
        }
        if (!filePath.startsWith(rootDir)) {
            return null;
        }
        int startIndex;
        // startIndex skips the root plus one more character unless the root already ends with the
        // checked suffix. For example, a 10-character root without that suffix gives startIndex
        // 11.
        if (rootDir.endsWith(StringDecoder.decodeString("").intern())) {
            startIndex = rootDir.length();
        } else {
            startIndex = rootDir.length() + 1;

        }
        // The result has the form "/" + encoded segment + "/" + relative path, which is exactly
        // the shape toFilePath parses.
        return "/" + Uri.encode(StringDecoder.decodeString("").intern())
            + "/"
            + filePath.substring(startIndex);
    }

    public final String toFilePath(String encodedPath) {
        String rootDir = getCacheDir();
        if (rootDir == null) {
            return null;
        }
        // The search starts at index 1 to skip the leading slash, so this finds the slash that
        // ends the first segment; without one the path is rejected.
        int index = encodedPath.indexOf('/', 1);
        if (index < 0) {
            return null;
        }
        String filePath = Uri.decode(encodedPath.substring(1, index));
        if (!StringDecoder.decodeString("").intern().equals(filePath)) {
            return null;
        }
        filePath = Uri.decode(encodedPath.substring(index + 1));
        // Canonicalizing against the root collapses ".." segments before the startsWith check, so
        // a path that climbs out of the root is rejected.
        filePath = getCanonicalPath(new File(rootDir, filePath));
        if (filePath == null) {
            return null;
        }
        if (!filePath.startsWith(rootDir)) {
            return null;
        }
        return filePath;
    }
}
