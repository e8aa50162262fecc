/*
 * Opens the SQLite database lazily: the first query or open() call gets a writable database and
 * has SettingsStore, then MessageStore, load their rows. close() has each store save and release,
 * in that same order, before closing. Queries take parallel arrays of column names and values,
 * which become a placeholder WHERE clause so the values are bound, not spliced into the SQL.
 */
package com.igexin.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.cache.DatabaseLifecycle;
import com.igexin.push.core.cache.MessageStore;
import com.igexin.push.core.cache.SettingsStore;

/** The SDK database: opens it, lets the stores load their rows, and runs column=value queries. */
public class DbHelper extends SQLiteOpenHelper {
    private final DatabaseLifecycle[] stores = {SettingsStore.getInstance(), MessageStore.getInstance()};
    private SQLiteDatabase db;

    public DbHelper(Context context) {
        // Version 1 with an empty onUpgrade: raising the number would call onUpgrade and change no
        // tables.
        super(context, "igexin.db", null, 1);
    }

    /** Opens the database and hands it to the stores. */
    public synchronized SQLiteDatabase open() {
        // The null check makes loadAll run once per open; after close() the next call reopens the
        // database and loads again.
        if (db == null) {
            db = getWritableDatabase();
            for (DatabaseLifecycle store : stores) {
                store.loadAll(db);
            }
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String[] schema = {StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern()};
        for (String sql : schema) {
            // Each statement has its own try, so one failing statement is logged and the others
            // still run.
            try {
                database.execSQL(sql);
            } catch (Exception e) {
                DebugLog.log(StringDecoder.decodeString("").intern() + e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        // If nothing was opened, the stores are not saved, but the helper is still closed.
        if (db != null) {
            for (DatabaseLifecycle store : stores) {
                store.saveAll(db);
                store.onRelease();
            }
            db = null;
        }
        super.close();
    }

    static String where(String[] columns) {
        // Null or empty columns give a null clause, which makes update and delete touch every row.
        if (columns == null || columns.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // Example: {"id", "type"} becomes "id=? AND type=?", and whereArgs must hold the two
            // values in that order.
            sb.append(column).append("=?");
        }
        return sb.toString();
    }

    public long insert(String table, ContentValues values) {
        return open().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String[] whereCols, String[] whereArgs) {
        return open().update(table, values, where(whereCols), whereArgs);
    }

    public Cursor query(String table, String[] whereCols, String[] whereArgs, String orderBy) {
        return open().query(table, null, where(whereCols), whereArgs, null, null, orderBy);
    }

    public int delete(String table, String[] whereCols, String[] whereArgs) {
        return open().delete(table, where(whereCols), whereArgs);
    }
}
