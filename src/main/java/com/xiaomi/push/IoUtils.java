/*
 * Small file helpers: create a file along with any missing parent folders, and close a stream,
 * logging an IOException instead of throwing it.
 */
package com.xiaomi.push;

import com.xiaomi.channel.commonutils.logger.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class IoUtils {
    private IoUtils() {
    }

    /** Creates the file, and its parent folders, when it is missing. */
    public static void createFileIfMissing(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folders are still missing, createNewFile
            // throws an IOException.
            parent.mkdirs();
        }
        file.createNewFile();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null closeable is ignored.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.log(e);
        }
    }
}
