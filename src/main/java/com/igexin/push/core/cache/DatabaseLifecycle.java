package com.igexin.push.core.cache;

import android.database.sqlite.SQLiteDatabase;

/** A store that DbHelper loads when the SDK database opens and saves when it closes. */
public interface DatabaseLifecycle {
    void loadAll(SQLiteDatabase db);

    void saveAll(SQLiteDatabase db);

    void onRelease();
}
