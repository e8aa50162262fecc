package com.igexin.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.cache.SettingsStore;

/** The SDK database. Selections are built as "col=? AND ..." from column and value arrays. */
public class DbHelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(context, StringDecoder.decodeString("").intern(), null, VERSION);
    }

    /** Opens the database and loads the stored settings from it. */
    public synchronized SQLiteDatabase open() {
        if (db == null) {
            db = getWritableDatabase();
            SettingsStore.getInstance().loadAll(db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    static String where(String[] cols) {
        if (cols == null || cols.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(cols[i]).append("=?");
        }
        return sb.toString();
    }

    public Cursor query(String table, String[] whereCols, String[] whereArgs, String orderBy) {
        return open().query(table, null, where(whereCols), whereArgs, null, null, orderBy);
    }

    public long insert(String table, ContentValues values) {
        return open().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String[] whereCols, String[] whereArgs) {
        return open().update(table, values, where(whereCols), whereArgs);
    }

    public int delete(String table, String[] whereCols, String[] whereArgs) {
        return open().delete(table, where(whereCols), whereArgs);
    }
}
