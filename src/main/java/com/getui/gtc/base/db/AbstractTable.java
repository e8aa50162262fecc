package com.getui.gtc.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table of an AbstractDb (see AbstractDb.addTable).
 */
public abstract class AbstractTable {
    AbstractDb db;

    public abstract String createSql();

    public abstract String getTableName();

    /**
     * Loads the table's values into memory after the database opened.
     */
    protected void initCache() {
    }

    /**
     * @return the row id, -1 on failure
     */
    protected long replace(String nullColumnHack, ContentValues values) {
        try {
            return db.database().replace(getTableName(), nullColumnHack, values);
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * @return the rows of this table, null on failure
     */
    protected Cursor query(String[] columns, String selection, String[] selectionArgs) {
        try {
            return db.database().query(getTableName(), columns, selection, selectionArgs, null, null, null);
        } catch (Throwable e) {
            return null;
        }
    }

    protected SQLiteDatabase getReadableDatabase() {
        return db.database();
    }
}
