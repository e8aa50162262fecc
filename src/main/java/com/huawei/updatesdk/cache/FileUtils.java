/*
 * Helpers for file work: a digest of a file's contents rendered as text through
 * ByteArrayBuffer.toHex, closing a stream with close failures logged instead of thrown, and
 * depth-first deletion of a file or directory tree. Failures are reported through Logger or a
 * return value, never rethrown.
 */
package com.huawei.updatesdk.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * file operator tools
 */
public abstract class FileUtils {
    /**
     * compute file fingerprint
     *
     * @param path file path
     * @param algorithm digest algorithm
     * @return file fingerprint
     */
    public static String computeFileDigest(String path, String algorithm) {
        // The tag and close-failure message are resolved once, so every catch block and the
        // finally block can share them.
        String logTag = StringDecoder.decodeString("").intern();
        String errorMsg = StringDecoder.decodeString("").intern();

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String result = null;
        FileInputStream in = null;

        try {
            // The algorithm is looked up before the file is opened, so an unknown algorithm fails
            // without touching the file.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(path);
            byte[] cache = new byte[1024];
            int nRead = 0;
            long totalCount = 0;
            while (-1 != (nRead = in.read(cache))) {
                digest.update(cache, 0, nRead);
                totalCount += nRead;
            }
            // An empty file returns null rather than the digest of no data; the finally block
            // still closes the stream on this early return.
            if (totalCount <= 0) {
                return result;
            }
            result = ByteArrayBuffer.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Each caught failure is only logged, and control falls through to return result,
            // which is still null.
            Logger.logException(logTag, StringDecoder.decodeString("").intern(), e);
        } catch (FileNotFoundException e) {
            Logger.logException(logTag, StringDecoder.decodeString("").intern(), e);
        } catch (IOException e) {
            Logger.logException(logTag, StringDecoder.decodeString("").intern(), e);
        } catch (IllegalArgumentException e) {
            Logger.logException(logTag, StringDecoder.decodeString("").intern(), e);
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(logTag, StringDecoder.decodeString("").intern(), e);
        } finally {
            // Runs on every path, so the stream opened above is closed even when reading throws.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.log(logTag, errorMsg);
                }
            }
        }

        return result;
    }

    /**
     * close IO stream
     *
     * @param closeable e.g. in, out
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, so callers can pass a stream that was never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.logException(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern(), e);
            }
        }
    }

    /**
     * traversal directory to delete file or folder
     *
     * @param target file or folder
     * @return true if the target did not exist or its final delete succeeded
     */
    public static boolean deleteRecursively(File target) {
        // A null or already missing target counts as success.
        if (null == target || false == target.exists()) {
            return true;
        }

        if (target.isFile()) {
            return target.delete();
        }

        // listFiles returns null when the path cannot be listed, which the check below treats like
        // an empty directory.
        File[] files = target.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Results of child deletes are ignored; if any child survives, the directory stays
                // non-empty and the final delete returns false.
                deleteRecursively(file);
            }
        }

        return target.delete();
    }
}
