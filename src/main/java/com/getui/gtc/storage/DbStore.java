/*
 * Reads one encrypted value from a local SQLite database and returns it as text, or null.
 * readFromDb first checks that the database file exists, then creates a shared DbOpenHelper on
 * first use and keeps it in a static field. It queries a single blob column with one selection
 * argument, passes the first row's blob through SecretEncryptor keyed by a hash of the package
 * name, and closes the cursor and database afterwards. DbOpenHelper only names the database and
 * its version.
 */
package com.getui.gtc.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.crypto.CryptoUtils;
import com.getui.gtc.crypto.SecretEncryptor;
import com.getui.gtc.log.LogUtils;

import java.io.File;

/**
 * 基于本地数据库读取
 */
public final class DbStore {
    private static DbOpenHelper dbHelper = null;

    /**
     * 读取数据库中保存的值并解密
     *
     * @param context 上下文
     * @return 解密后的值，数据库不存在、无记录或出错时为 null
     */
    public static String readFromDb(Context context) {
        String id = null;
        // Checking for the file first keeps getReadableDatabase from creating a new empty database
        // when none exists yet.
        File file = context.getDatabasePath(StringDecoder.decodeString("").intern());
        if (!file.exists()) {
            return null;
        }
        if (dbHelper == null) {
            dbHelper = new DbOpenHelper(context);
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            cursor = database.query(StringDecoder.decodeString("").intern(),
                    new String[]{StringDecoder.decodeString("").intern()},
                    StringDecoder.decodeString("").intern(),
                    new String[]{StringDecoder.decodeString("").intern()}, null, null, null);
            // Only the first matching row is read and any others are ignored; a null blob leaves
            // the result null.
            if (cursor != null && cursor.moveToNext()) {
                byte[] _id = cursor.getBlob(0);
                if (_id != null) {
                    id = new String(SecretEncryptor.encrypt(_id, CryptoUtils.hashHex(context.getPackageName())));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing table or column, is logged and the method returns
            // null.
            LogUtils.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return id;
    }

    /**
     * 本地数据库操作类
     */
    static final class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            // With version 5 and empty onCreate and onUpgrade, this helper never builds or
            // migrates a schema; it only opens a database whose tables already exist.
            super(context, StringDecoder.decodeString("").intern(), null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
