package com.getui.gtc.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.getui.gtc.base.GtcProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A database over GtcProvider's context and the tables added to it. On creation each table's createSql runs;
 * on first open each table loads its cache (initCache). A blank name gives an in-memory database.
 */
public abstract class AbstractDb {
    private final List<AbstractTable> tables = new ArrayList<>();
    private SQLiteDatabase database;

    protected AbstractDb() {
    }

    public abstract String getDbName();

    public abstract int getVersion();

    /**
     * Adds a table; call before the first use of any table.
     */
    public synchronized void addTable(AbstractTable table) {
        table.db = this;
        tables.add(table);
    }

    /**
     * Opens the database now (tables created, caches loaded); failures are left to the first use.
     */
    public void open() {
        try {
            database();
        } catch (Throwable ignore) {
        }
    }

    synchronized SQLiteDatabase database() {
        if (database == null) {
            Context context = GtcProvider.context();
            String name = TextUtils.isEmpty(getDbName()) ? null : getDbName();
            database = new SQLiteOpenHelper(context, name, null, getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (AbstractTable table : tables) {
                        try {
                            db.execSQL(table.createSql());
                        } catch (Throwable ignore) {
                        }
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            for (AbstractTable table : tables) {
                try {
                    table.initCache();
                } catch (Throwable ignore) {
                }
            }
        }
        return database;
    }
}
