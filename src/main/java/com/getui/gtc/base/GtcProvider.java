/*
 * Keeps the process-wide application Context in a static volatile field so other code can reach it
 * without being handed one. The provider's onCreate fills that field, and in the main process it
 * then starts the core on a new thread. The provider serves no data: query, getType and insert
 * return null, and delete and update return zero.
 */
package com.getui.gtc.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.getui.gtc.api.GtcManager;
import com.getui.gtc.base.util.CommonUtil;

/**
 * Holds the application Context. Declared in the manifest, so it is created before Application.onCreate;
 * in the main process it then starts the GTC core in the background.
 */
public class GtcProvider extends ContentProvider {
    private static volatile Context context;

    public static Context context() {
        return context;
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            // Prefers the application Context so a short-lived Context is not kept; it falls back
            // to the given one when getApplicationContext returns null. A null argument leaves the
            // stored value as it was.
            context = app != null ? app : ctx;
        }
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        setContext(getContext());
        if (CommonUtil.isMainProcess()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GtcManager.getInstance().start();
                }
            }).start();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
