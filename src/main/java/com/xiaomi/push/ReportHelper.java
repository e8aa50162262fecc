package com.xiaomi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.push.service.StatsUploadChannel;
import com.xiaomi.stats.control.StatsController;

import java.io.File;
import java.security.SecureRandom;
import java.util.List;

/**
 * Files of the statistics cache under the app's external files folder, their key, and the hand-off of the records
 * to the push SDK's upload channel.
 */
public final class ReportHelper {
    private static final String PREFS = "com.xiaomi.stats";
    private static final String KEY = "key";

    private ReportHelper() {
    }

    /** The app's cache key (Base64 of 16 random bytes), made on first use. */
    public static synchronized String getKeyString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY, null);
        if (TextUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY, key).apply();
        }
        return key;
    }

    public static byte[] parseKey(String key) {
        try {
            return Base64.decode(key, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Whether records may still be written to the file: it is absent, or under the configured size. */
    public static boolean isWritable(Context context, String path) {
        File file = new File(path);
        return !file.exists() || file.length() < StatsController.getInstance(context).getConfig().maxFileSize;
    }

    /** Moves the files of one folder under the external files folder to another. */
    public static void moveFiles(Context context, String fromDir, String toDir) {
        File from = new File(context.getExternalFilesDir(null), fromDir);
        File to = new File(context.getExternalFilesDir(null), toDir);
        File[] files = from.listFiles();
        if (from.equals(to) || files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            if (file.isFile()) {
                file.renameTo(new File(to, file.getName()));
            }
        }
    }

    public static File[] listFiles(Context context, String dir) {
        return new File(context.getExternalFilesDir(null), dir).listFiles(File::isFile);
    }

    public static void uploadReports(Context context, List<String> records) {
        if (records != null && !records.isEmpty()) {
            StatsUploadChannel.upload(context, records);
        }
    }
}
