/*
 * Holds messages in a copy-on-write list and writes each new one to the database on a background
 * task. loadAll replaces the list with the table's rows when the database opens, and onRelease
 * drops the handle. saveAll does nothing because every save already queues its own write.
 */
package com.igexin.push.core.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.core.data.MessageRecord;
import com.igexin.push.task.PushTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Upstream messages awaiting the server's ack: kept in memory and in the SDK database. */
public class MessageStore implements DatabaseLifecycle {
    private static final String TABLE = StringDecoder.decodeString("").intern();
    private static final String COL_ID = StringDecoder.decodeString("").intern();
    private static final String COL_CONTENT = StringDecoder.decodeString("").intern();
    private static final String COL_TYPE = StringDecoder.decodeString("").intern();
    private static final String COL_SEND_COUNT = StringDecoder.decodeString("").intern();
    private static final String COL_SEND_TIME = StringDecoder.decodeString("").intern();

    /**
     * The field is volatile so the double-checked lock in getInstance hands other threads a fully
     * built store.
     */
    private static volatile MessageStore instance;

    /**
     * Copy-on-write lets find iterate while other threads add, without a
     * ConcurrentModificationException.
     */
    public final List<MessageRecord> records = new CopyOnWriteArrayList<>();
    /**
     * Only loadAll sets this, and onRelease clears it. The update tasks read it when they run.
     */
    SQLiteDatabase database;

    public static MessageStore getInstance() {
        if (instance == null) {
            synchronized (MessageStore.class) {
                if (instance == null) {
                    instance = new MessageStore();
                }
            }
        }
        return instance;
    }

    public static ContentValues toValues(MessageRecord record) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, record.id);
        values.put(COL_CONTENT, record.content);
        values.put(COL_TYPE, record.type);
        values.put(COL_SEND_COUNT, record.sendCount);
        values.put(COL_SEND_TIME, record.lastSendTime);
        return values;
    }

    /**
     * The record is added to memory before its write is queued, so find sees it at once. Saving
     * the same id twice leaves two entries in the list.
     */
    public void save(MessageRecord record) {
        records.add(record);
        TaskExecutor.getInstance().submit(new UpdateTask(this, toValues(record), record.id), false, true);
    }

    /**
     * A linear scan that returns the first record with a matching id, or null when none matches.
     */
    public MessageRecord find(long id) {
        for (MessageRecord record : records) {
            if (record.id == id) {
                return record;
            }
        }
        return null;
    }

    @Override
    public void loadAll(SQLiteDatabase db) {
        database = db;
        // The list is cleared before reading, so records saved before the database opened are
        // replaced by what the table holds.
        records.clear();
        // Rows are read in ascending id order.
        try (Cursor cursor = db.query(TABLE, null, null, null, null, null, COL_ID)) {
            while (cursor.moveToNext()) {
                MessageRecord record = new MessageRecord(cursor.getLong(cursor.getColumnIndex(COL_ID)),
                    cursor.getString(cursor.getColumnIndex(COL_CONTENT)),
                    (byte) cursor.getInt(cursor.getColumnIndex(COL_TYPE)),
                    cursor.getLong(cursor.getColumnIndex(COL_SEND_TIME)));
                // The constructor does not take the send count, so it is set afterwards from its
                // own column.
                record.sendCount = cursor.getInt(cursor.getColumnIndex(COL_SEND_COUNT));
                records.add(record);
            }
        } catch (Exception ignored) {
            // a missing table leaves the store empty
        }
    }

    @Override
    public void saveAll(SQLiteDatabase db) {
    }

    @Override
    public void onRelease() {
        database = null;
    }

    /** Writes one record's row (insert or replace by id). */
    public static class UpdateTask extends PushTask {
        private final MessageStore store;
        private final ContentValues values;
        private final long id;

        public UpdateTask(MessageStore store, ContentValues values, long id) {
            this.store = store;
            this.values = values;
            this.id = id;
        }

        @Override
        public void execute() {
            // The handle is read when the task runs, so a record saved before loadAll or after
            // onRelease is kept only in memory.
            SQLiteDatabase db = store.database;
            if (db == null) {
                return;
            }
            values.put(COL_ID, id);
            db.replace(TABLE, null, values);
        }
    }
}
