/*
 * Keeps arbitrary serializable objects by key in one table, together with the time they were
 * saved. saveValue serializes the value, encrypts it with SecureCryptTools and Base64-encodes it;
 * text longer than 2087152 characters is written to a cache file named by a digest of the key, and
 * the row holds a marker string instead. getByKey reverses these steps, swapping the marker for
 * the file content before decoding, decrypting and deserializing. Both methods catch every
 * Throwable, log it and fall back to null or false.
 */
package com.getui.gtc.dim.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.crypt.SecureCryptTools;
import com.getui.gtc.base.db.AbstractTable;
import com.getui.gtc.dim.config.CacheValue;
import com.getui.gtc.dim.util.DeviceUtils;
import com.getui.gtc.dim.util.GtcLog;

import java.io.File;

public class DimTable extends AbstractTable {

    @Override
    public String getTableName() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    public String createSql() {
        return StringDecoder.decodeString("").intern();
    }

    /**
     * Returns null when no row matches or any step throws; otherwise a CacheValue with the
     * restored object and the stored time.
     */
    public final CacheValue getByKey(String key) {
        String fieldValue = StringDecoder.decodeString("").intern();
        String fieldTime = StringDecoder.decodeString("").intern();
        Cursor cursor = null;

        CacheValue cacheValue = null;
        try {
            // The key is bound as a selection argument, and String.valueOf turns a null key into
            // the text "null".
            cursor = getReadableDatabase().query(
                    StringDecoder.decodeString("").intern(),
                    new String[]{
                            fieldTime, fieldValue
                    },
                    StringDecoder.decodeString("").intern(),
                    new String[]{
                            String.valueOf(key)
                    },
                    null,
                    null,
                    null
            );

            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                String valueB64 = cursor.getString(cursor.getColumnIndex(fieldValue));
                long time = cursor.getLong(cursor.getColumnIndex(fieldTime));
                cursor.close();

                if (!TextUtils.isEmpty(valueB64)) {
                    // large values are kept in a cache file instead of the table
                    if (valueB64.equals(StringDecoder.decodeString("").intern())) {
                        File cacheFile = new File(GtcProvider.context().getCacheDir(),
                                CryptTools.digestToHexString(StringDecoder.decodeString("").intern(), (key + StringDecoder.decodeString("").intern()).getBytes()));
                        // If the file is gone, the marker itself goes on to the Base64 decode
                        // step.
                        if (cacheFile.exists()) {
                            valueB64 = new String(DeviceUtils.readFileBytes(cacheFile));
                        }
                    }
                }
                byte[] bytes = Base64.decode(valueB64, Base64.DEFAULT);
                Object value = DeviceUtils.deserialize(
                        SecureCryptTools.getInstance().decrypt(bytes)
                );
                cacheValue = new CacheValue(value, time);
            }
        } catch (Throwable throwable) {
            GtcLog.warn(throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cacheValue;
    }


    /**
     * Returns true only when replace reports a result other than -1; any thrown error gives false.
     */
    public final boolean saveValue(String key, Object value) {
        long result;
        try {
            byte[] valueBytes = DeviceUtils.serialize(value);

            String valueB64 = Base64.encodeToString(
                    SecureCryptTools.getInstance().encrypt(valueBytes), Base64.DEFAULT);


            // Example: a 3,000,000-character encoded value exceeds the limit, so its text goes to
            // the file and the row stores only the marker.
            if (valueB64.length() > 2087152L) {
                // cache stored file
                File cacheFile = new File(GtcProvider.context().getCacheDir(),
                        CryptTools.digestToHexString(StringDecoder.decodeString("").intern(), (key + StringDecoder.decodeString("").intern()).getBytes()));

                byte[] contentBytes = valueB64.getBytes();
                // The file name depends only on the key, so a later large save for the same key
                // overwrites it.
                DeviceUtils.writeBytesToFile(contentBytes, cacheFile);
                valueB64 = StringDecoder.decodeString("").intern();
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(StringDecoder.decodeString("").intern(), key);
            // This save time is what getByKey returns inside CacheValue.
            contentValues.put(StringDecoder.decodeString("").intern(), System.currentTimeMillis());

            contentValues.put(StringDecoder.decodeString("").intern(), valueB64);

            result = replace(null, contentValues);
            return result != -1;
        } catch (Throwable throwable) {
            GtcLog.warn(throwable);
        }
        return false;
    }
}
