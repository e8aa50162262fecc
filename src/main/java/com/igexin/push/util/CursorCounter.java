/*
 * Counts the rows of a fixed query run through the client session's database helper.
 */
package com.igexin.push.util;

import android.database.Cursor;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.ClientSession;

public final class CursorCounter {

    private static final String EMPTY_STRING = "";

    /**
     * 执行查询并返回Cursor的条数，出错时返回0
     */
    public static int countRows() {
        Cursor query = null;
        int result;
        try {
            // A null cursor counts as zero rows.
            query = ClientSession.Holder.getInstance().dbHelper.query(StringDecoder.decodeString("").intern(), (String[]) null, (String[]) null, (String) null);
            if (query != null) {
                result = query.getCount();
                return result;
            }
            return 0;
        } catch (Throwable t) {
            // Any failure is logged and the method returns 0, so a failure cannot be told apart
            // from an empty result.
            DebugLog.log(StringDecoder.decodeString("").intern());
        } finally {
            // The cursor is closed on every path, including after an early return.
            if (query != null) {
                query.close();
            }

        }
        return 0;
    }
}
