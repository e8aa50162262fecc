package com.huawei.updatesdk.support.app.context;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Holds the application Context for the module. The system creates it at the program's start (it is a provider
 * in the manifest), so {@link #getContext()} is the application's Context from then on. It serves no data.
 */
public class ContextProvider extends ContentProvider {

    private static volatile ContextProvider instance;

    public static ContextProvider getInstance() {
        ContextProvider provider = instance;
        if (provider == null) {
            synchronized (ContextProvider.class) {
                if (instance == null) {
                    instance = new ContextProvider();
                }
                provider = instance;
            }
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        return true;
    }

    /**
     * The module's directory for downloads: its own folder in the external files dir, else in the internal one, so
     * that a blank name under it stays in it; "" without a Context.
     */
    public String getStoragePath() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir == null ? "" : new File(dir, "com.huawei.updatesdk").getAbsolutePath();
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
