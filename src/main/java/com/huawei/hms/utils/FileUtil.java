/*
 * Streams the file through SHA-256 in 8 KiB chunks and compares the hex digest with the expected
 * one; a null argument, a path that is not a file, a read failure or a missing algorithm all give
 * false instead of an exception.
 */
package com.huawei.hms.utils;

import com.huawei.appgallery.serviceverifykit.cert.HexEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** File checks. */
public class FileUtil {
    /** Whether the file's SHA-256 is the given hex digest (case ignored). */
    public static boolean verifyHash(String sha256Hex, File file) {
        if (sha256Hex == null || file == null || !file.isFile()) {
            return false;
        }
        InputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return sha256Hex.equalsIgnoreCase(HexEncoder.encode(digest.digest(), false));
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        } finally {
            // Runs on every path, including the catch return; when opening failed, input is still
            // null, and closeQuietly returns at once.
            IOUtils.closeQuietly(input);
        }
    }
}
