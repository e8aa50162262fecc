/*
 * Keeps string values in a java.util.Properties file under the app's files folder. Readers parse
 * the file anew on each call. putValue loads the file, changes one key and rewrites the whole
 * file. Both load and putValue are synchronized on the one shared instance, which orders callers
 * inside this process only.
 */
package com.igexin.push.core.filestore;

import android.content.Context;

import com.igexin.push.core.PushConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** A small key-value file in the app's files folder; every read loads it again, so all SDK processes see one state. */
public final class FileKeyValueStore {

    static final String FILE_NAME = "gt_kv.properties";
    private static final FileKeyValueStore INSTANCE = new FileKeyValueStore();

    private FileKeyValueStore() {
    }

    public static FileKeyValueStore getInstance() {
        return INSTANCE;
    }

    private File file() {
        // Before PushConfig.context is set there is no file, so reads see nothing and putValue
        // returns false.
        Context ctx = PushConfig.context;
        return ctx == null ? null : new File(ctx.getFilesDir(), FILE_NAME);
    }

    private synchronized Properties load() {
        Properties p = new Properties();
        File f = file();
        if (f != null && f.exists()) {
            try (FileInputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException ignored) {
                // an unreadable file counts as empty
            }
        }
        return p;
    }

    public String getString(String key) {
        return load().getProperty(key);
    }

    public long getLong(String key) {
        try {
            String v = getString(key);
            // A missing value and unparsable text such as "abc" both give 0, so 0 cannot tell them
            // apart.
            return v == null ? 0L : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key, boolean... def) {
        String v = getString(key);
        if (v == null) {
            // The default applies only when the key is absent: getBoolean(k) gives false and
            // getBoolean(k, true) gives true. A stored "yes" still parses to false.
            return def.length > 0 && def[0];
        }
        return Boolean.parseBoolean(v);
    }

    public synchronized boolean putValue(String key, Object value) {
        File f = file();
        if (f == null || key == null) {
            return false;
        }
        Properties p = load();
        if (value == null) {
            p.remove(key);
        } else {
            // String.valueOf stores 5L as "5", which getLong reads back; a null value removes the
            // key instead.
            p.setProperty(key, String.valueOf(value));
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
