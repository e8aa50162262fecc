/*
 * Persists push-client settings as key/value rows in one SQLite table and mirrors them in static
 * PushConfig fields. loadAll runs first. It recovers the storage key through loadAppKey, reads
 * every row (a fixed set of keys as encrypted blobs, the rest as text) into PushConfig, then fills
 * gaps from files or newly generated values and writes those back. Most setters assign the
 * PushConfig field at once and submit a PushTask to TaskExecutor that writes the row later through
 * the database field, which loadAll assigns. Each write replaces the row for its key, and a value
 * loaded again later reflects the last write that ran.
 */
package com.igexin.push.core.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.crypto.Hashing;
import com.igexin.push.codec.ClientModule;
import com.igexin.push.timer.ConnectionTimer;
import com.igexin.push.timer.PollingTimer;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.task.PushTask;
import com.igexin.push.util.CryptoHelper;
import com.igexin.push.util.DeviceInfo;
import com.igexin.push.util.FileHelper;

import java.util.UUID;

/**
 * Single shared instance, reached through getInstance, implementing the DatabaseLifecycle
 * callbacks: loadAll fills PushConfig from the table, saveAll writes a core subset back
 * synchronously, and onRelease does nothing. The setters mostly follow one pattern: optionally
 * compare with the current PushConfig value, assign it, submit a PushTask that writes the row, and
 * return the submit result.
 */
public class SettingsStore implements com.igexin.push.core.cache.DatabaseLifecycle
{
    /**
     * Prepended to debug log messages; TAG further down holds the same value.
     */
    public static final String LOG_PREFIX = "";
    /**
     * These integers are the row keys stored in the table, so renumbering a constant orphans rows
     * already written under the old number. Keys 1, 14, 19, 20, 22, 23, 25, 30, 31, 49 and 50 are
     * the blob keys listed in loadAll; the rest hold text.
     */
    private static final int KEY_SESSION_ID = 1;
    private static final int KEY_PRIMARY_NAME = 2;
    private static final int KEY_DEVICE_ID = 3;
    private static final int KEY_SERVICE_ON = 4;
    private static final int KEY_PING_INTERVAL = 6;
    private static final int KEY_CONNECT_TIME = 8;
    private static final int KEY_POLL_INTERVAL = 11;
    private static final int KEY_REPORT_TIME = 12;
    private static final int KEY_TAGS = 13;
    private static final int KEY_INSTALL_ID = 14;
    private static final int KEY_ENABLED = 15;
    private static final int KEY_CHECK_TIME = 16;
    private static final int KEY_DEVICE_TAG = 17;
    private static final int KEY_RETRY_COUNT = 18;
    private static final int KEY_STORED_TOKEN = 19;
    private static final int KEY_CID = 20;
    private static final int KEY_SESSION_TIME = 21;
    private static final int KEY_SECONDARY_KEY = 22;
    private static final int KEY_SECONDARY_KEY_ALT = 23;
    private static final int KEY_STORAGE_KEY = 25;
    private static final int KEY_SYNC_TIME = 32;
    private static final int KEY_OPTIONAL_KEY_ALT = 31;
    private static final int KEY_OPTIONAL_KEY = 30;
    private static final int KEY_POLLING_FLAG = 40;
    private static final int KEY_GROUP_ID = 46;
    private static final int KEY_POLICY = 47;
    private static final int KEY_PUSH_TOKEN = 48;
    private static final int KEY_TAG_VALUE = 49;
    private static final int KEY_ALIAS_VALUE = 50;
    private static final int KEY_CUSTOM_ID = 51;
    private static final int KEY_EXTRA_CONFIG = 52;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile SettingsStore instance;

    /**
     * Set by loadSettings and cleared at the end of loadAll, where it triggers one rewrite of the
     * storage key, session, cid and identity rows from the values in memory.
     */
    public boolean pendingSync;

    private SettingsStore()
    {

    }

    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static SettingsStore getInstance()
    {
        if (instance == null)
        {
            synchronized (SettingsStore.class)
            {
                if (instance == null)
                {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Stores raw bytes under the key with SQLiteDatabase.replace, which inserts the row or
     * replaces a conflicting one. No encryption happens here: callers pass bytes already encrypted
     * with CryptoHelper.encrypt, encodeString or ByteCipher.encrypt, depending on the call site,
     * while getBlob reads them back with ByteCipher.decrypt under PushConfig.storageKey.
     */
    public static void putBlob(SQLiteDatabase db, int key, byte[] data)
    {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decodeString("").intern(), key);
        values.put(StringDecoder.decodeString("").intern(), data);
        db.replace(StringDecoder.decodeString("").intern(), null, values);
    }

    /**
     * Encrypts the string's bytes, taken in the platform default charset, with CryptoHelper; value
     * must not be null because getBytes is called on it directly.
     */
    private static byte[] encodeString(String value)
    {
        return CryptoHelper.encrypt(value.getBytes());
    }

    /**
     * Returns the decrypted blob of the row whose key matches, or null when there is no row or
     * when the query or decryption throws. Exceptions are swallowed, so a caller cannot tell a
     * missing row from a failed read.
     */
    public static byte[] getBlob(SQLiteDatabase db, int key)
    {
        String column = StringDecoder.decodeString("").intern();
        Cursor cursor = null;
        try
        {
            // The integer key is appended as text to the decoded selection prefix, selecting just
            // the row for that key.
            cursor = db.query(StringDecoder.decodeString("").intern(), new String[]{column}, StringDecoder.decodeString("").intern() + key, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                byte[] raw = cursor.getBlob(cursor.getColumnIndex(column));
                // Decryption uses PushConfig.storageKey, so loadAppKey has to run first;
                // loadSettings calls it before reading any blob.
                return ByteCipher.decrypt(raw, PushConfig.storageKey);
            }
        } catch (Exception e)
        {
        } finally
        {
            // Closing in finally releases the cursor on the return path as well as after an
            // exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as getBlob, but the column comes back as text with no decryption; null for a
     * missing row or any exception.
     */
    public static String getString(SQLiteDatabase db, int key)
    {
        String column = StringDecoder.decodeString("").intern();
        Cursor cursor = null;
        try
        {
            cursor = db.query(StringDecoder.decodeString("").intern(), new String[]{column}, StringDecoder.decodeString("").intern() + key, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Text counterpart of putBlob: the value is stored as given and replaces any existing row for
     * the key. A null value is passed straight into ContentValues.
     */
    static void putString(SQLiteDatabase db, int key, String value)
    {
        ContentValues values = new ContentValues();
        values.put(StringDecoder.decodeString("").intern(), key);
        values.put(StringDecoder.decodeString("").intern(), value);
        db.replace(StringDecoder.decodeString("").intern(), null, values);
    }

    /**
     * Recovers PushConfig.storageKey, the key getBlob and loadAll use for blob rows. It reads the
     * stored key row chosen by a decoded selection and argument, decrypts it with a hash of the
     * package name, and falls back to a hash built from androidId when no key is available.
     */
    public static void loadAppKey(SQLiteDatabase db)
    {
        String column = StringDecoder.decodeString("").intern();
        Cursor cursor = null;
        try
        {
            // Both the selection and its argument are decoded strings, so this lookup does not go
            // through the integer-key helper getBlob.
            cursor = db.query(StringDecoder.decodeString("").intern(), new String[]{column}, StringDecoder.decodeString("").intern(), new String[]{StringDecoder.decodeString("").intern()}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                byte[] raw = cursor.getBlob(cursor.getColumnIndex(column));
                // The stored key is itself encrypted under the package-name hash, the same key
                // saveAll and the pendingSync step in loadAll use when writing KEY_STORAGE_KEY. A
                // read or decrypt failure is swallowed and leaves storageKey unchanged.
                PushConfig.storageKey = new String(ByteCipher.decrypt(raw, Hashing.hash(PushContext.context.getPackageName())));
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // Runs only when storageKey is still null after the read, so a key already present in
        // PushConfig is kept. With androidId null, a decoded default is hashed in its place.
        if (PushConfig.storageKey == null)
        {
            PushConfig.storageKey = Hashing.hash(PushConfig.androidId == null ? StringDecoder.decodeString("").intern() : PushConfig.androidId);
        }
        DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern());
    }

    /**
     * Writes the config file, then rewrites the text file only when the stored text is missing or
     * at most 5 characters long. loadAll uses the same threshold to decide whether that file text
     * can serve as primaryName.
     */
    private static void ensureDeviceInfo()
    {
        FileHelper.saveConfig();
        String text = FileHelper.readStoredText();
        if (text == null || text.length() <= 5)
        {
            FileHelper.saveTextFile();
        }
    }

    /**
     * Builds a new PushConfig.deviceId from a suffix plus the current time in milliseconds. An
     * androidId longer than 8 characters is used as the suffix. Otherwise, below API level 26
     * DeviceInfo.getDeviceId supplies it, and from 26 on it is a hash of random digits,
     * PushConfig.idSeed and a random UUID, or random digits alone if that throws. Example: a
     * 9-character androidId is used directly, while one of exactly 8 goes to the generated branch.
     */
    public static void generateDeviceId()
    {
        String androidId = PushConfig.androidId;
        String suffix;
        // isEmpty covers the null case before length is read.
        if (TextUtils.isEmpty(androidId) || androidId.length() <= 8)
        {
            int sdkInt = Build.VERSION.SDK_INT;
            String prefix = StringDecoder.decodeString("").intern();
            if (sdkInt < 26)
            {
                suffix = prefix + DeviceInfo.getDeviceId();
            } else
            {
                try
                {
                    // Mixing random digits, the seed and a random UUID before hashing makes two
                    // devices with the same seed still get different suffixes.
                    String raw = generateRandomDigits() + PushConfig.idSeed + UUID.randomUUID();
                    suffix = prefix + Hashing.hash(raw);
                } catch (Throwable t)
                {
                    // Any Throwable, not only an Exception, falls back to the 15 random digits, so
                    // the suffix is still set.
                    DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + t.toString());
                    suffix = prefix + generateRandomDigits();
                }
            }
        } else
        {
            suffix = androidId;
        }
        // The id is decoded prefix, suffix, decoded separator and System.currentTimeMillis, so two
        // calls in different milliseconds give different ids even with the same androidId.
        PushConfig.deviceId = StringDecoder.decodeString("").intern() + suffix + StringDecoder.decodeString("").intern() + System.currentTimeMillis();

        // Ids of 64 characters or more are cut to their first 62, and one of 63 is kept whole.
        // Example: a 70-character id keeps characters 0 to 61.
        if (PushConfig.deviceId.length() >= 64)
        {
            try
            {
                PushConfig.deviceId = PushConfig.deviceId.substring(0, 62);
            } catch (Throwable t)
            {
                DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + t.toString());
            }
        }
    }

    /**
     * Returns exactly 15 decimal digits. Each digit is appended as text, so leading zeros are kept
     * and the length does not vary.
     */
    private static String generateRandomDigits()
    {
        StringBuilder sb = new StringBuilder();
        // The seed comes from a fresh Random. Math.abs of Long.MIN_VALUE stays negative, which
        // Random still accepts as a seed.
        long seed = new java.util.Random().nextLong();
        java.util.Random rand = new java.util.Random(Math.abs(seed));
        for (int i = 0; i < 15; i++)
        {
            sb.append(rand.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Called when the database is opened. It keeps db for later tasks, loads the storage key, and
     * reads every row into PushConfig. It then repairs a missing or invalid session id, cid,
     * install id, primaryName and deviceId from files or new values, writing each repair back. The
     * repair steps depend on the row loop having filled PushConfig first.
     */
    @Override
    public void loadAll(SQLiteDatabase db)
    {
        // This must precede anything below that submits a PushTask, such as setCid in the
        // invalid-cid branch, because those tasks write through this field.
        database = db;
        // Stored values equal to this decoded marker are treated as unset: text fields become null
        // and numbers become 0.
        String empty = StringDecoder.decodeString("").intern();

        // Blob rows in the loop below are decrypted with PushConfig.storageKey, so the key has to
        // be loaded first.
        loadAppKey(db);

        Cursor cur = null;
        try
        {
            // Reads the key and value columns of every row, ordered by the decoded ordering
            // clause; column 0 is the integer key and column 1 the value.
            cur = db.query(StringDecoder.decodeString("").intern(), new String[]{StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()}, null, null, null, null, StringDecoder.decodeString("").intern());
            if (cur != null)
            {
                while (cur.moveToNext())
                {
                    int key = cur.getInt(0);
                    String plainValue = null;
                    byte[] blobValue = null;
                    try
                    {
                        // these keys are stored as encrypted blobs, all others as plain text
                        if (key == KEY_SESSION_ID || key == KEY_INSTALL_ID || key == KEY_STORED_TOKEN || key == KEY_CID || key == KEY_STORAGE_KEY || key == KEY_SECONDARY_KEY || key == KEY_SECONDARY_KEY_ALT || key == KEY_OPTIONAL_KEY_ALT || key == KEY_OPTIONAL_KEY || key == KEY_TAG_VALUE || key == KEY_ALIAS_VALUE)
                        {
                            blobValue = cur.getBlob(1);
                            // A null blob stays null, and the row is then skipped by the check
                            // below.
                            if (blobValue != null)
                            {
                                blobValue = ByteCipher.decrypt(blobValue, PushConfig.storageKey);
                            }
                        } else
                        {
                            plainValue = cur.getString(1);
                        }
                    } catch (Throwable t)
                    {
                        // A row that fails to read or decrypt is logged and skipped, and the
                        // remaining rows still load.
                        DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + t.toString());
                        continue;
                    }

                    // Past this check, blob keys have a non-null blobValue and text keys a
                    // non-null plainValue. That is why the cases below call equals and new String
                    // without null checks.
                    if (blobValue == null && plainValue == null)
                    {
                        continue;
                    }

                    // The session id is parsed from decrypted text. The marker or non-numeric text
                    // gives 0, which the recovery step after the loop treats as missing.
                    if (key == KEY_SESSION_ID)
                    {
                        String idStr = new String(blobValue);
                        try
                        {
                            PushConfig.sessionId = idStr.equals(empty) ? 0L : Long.parseLong(idStr);
                        } catch (Exception e)
                        {
                            PushConfig.sessionId = 0L;
                        }
                        long dbg = PushConfig.sessionId;
                        continue;
                    }
                    // A malformed number in any text case throws NumberFormatException out of the
                    // switch to the outer catch. That ends the loop, so rows after it are not
                    // loaded, while the recovery steps below still run.
                    switch (key)
                    {
                        case KEY_SERVICE_ON:
                        {
                            // Here the marker means on: serviceOn is true when the row equals the
                            // marker or parses as true, and false for any other text.
                            PushConfig.serviceOn = plainValue.equals(empty) || Boolean.parseBoolean(plainValue);
                            break;
                        }
                        case KEY_PING_INTERVAL:
                        {
                            // Numeric rows share one rule: the marker gives 0, and anything else
                            // is parsed as a long. The connect, sync, poll, report, check and
                            // session time keys repeat it.
                            PushConfig.pingInterval = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_PRIMARY_NAME:
                        {
                            // The marker becomes null, so the primaryName file fallback after the
                            // loop can still apply.
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.primaryName = plainValue;
                            break;
                        }
                        case KEY_DEVICE_ID:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            // A null here makes generateDeviceId run after the loop.
                            PushConfig.deviceId = plainValue;
                            break;
                        }
                        case KEY_CONNECT_TIME:
                        {
                            PushConfig.connectTime = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_SYNC_TIME:
                        {
                            PushConfig.syncTime = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_POLL_INTERVAL:
                        {
                            PushConfig.pollInterval = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_REPORT_TIME:
                        {
                            PushConfig.reportTime = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_TAGS:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.tags = plainValue;
                            break;
                        }
                        case KEY_INSTALL_ID:
                        {
                            // There is no marker check here; an install id that is empty or equals
                            // the marker is replaced after the loop.
                            PushConfig.installId = new String(blobValue);
                            break;
                        }
                        case KEY_ENABLED:
                        {
                            // The marker leaves PushConfig.enabled at its previous value instead
                            // of resetting it.
                            if (!plainValue.equals(empty))
                            {
                                PushConfig.enabled = Boolean.parseBoolean(plainValue);
                                boolean dbg = PushConfig.serviceOn;
                            }
                            break;
                        }
                        case KEY_CHECK_TIME:
                        {
                            PushConfig.checkTime = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_DEVICE_TAG:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.deviceTag = plainValue;
                            break;
                        }
                        case KEY_RETRY_COUNT:
                        {
                            // Parsed as an int, so text beyond the int range throws like a
                            // malformed number.
                            PushConfig.retryCount = plainValue.equals(empty) ? 0 : Integer.parseInt(plainValue);
                            break;
                        }
                        case KEY_STORED_TOKEN:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.storedToken = s;
                            break;
                        }
                        case KEY_CID:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            // Both lastCid and cid start from the stored cid; the checks after the
                            // loop test cid to decide whether it must be rebuilt.
                            PushConfig.lastCid = s;
                            PushConfig.cid = s;
                            break;
                        }
                        case KEY_SESSION_TIME:
                        {
                            PushConfig.sessionTime = plainValue.equals(empty) ? 0 : Long.parseLong(plainValue);
                            break;
                        }
                        case KEY_SECONDARY_KEY:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.secondaryKey = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.secondaryKey);
                            break;
                        }
                        case KEY_SECONDARY_KEY_ALT:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.secondaryKeyAlt = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.secondaryKeyAlt);
                            break;
                        }
                        case KEY_OPTIONAL_KEY_ALT:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.optionalKeyAlt = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.optionalKeyAlt);
                            break;
                        }
                        case KEY_OPTIONAL_KEY:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.optionalKey = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.optionalKey);
                            break;
                        }
                        case KEY_GROUP_ID:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.groupId = plainValue;
                            break;
                        }
                        case KEY_POLICY:
                        {
                            // The policy is parsed as an int with the same marker-to-0 rule as the
                            // other numeric rows.
                            PushConfig.policy = plainValue.equals(empty) ? 0 : Integer.parseInt(plainValue);
                            break;
                        }
                        case KEY_PUSH_TOKEN:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.pushToken = plainValue;
                            break;
                        }
                        case KEY_TAG_VALUE:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.tagValue = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.tagValue);
                            break;
                        }
                        case KEY_ALIAS_VALUE:
                        {
                            String s = new String(blobValue);
                            if (s.equals(empty))
                            {
                                s = null;
                            }
                            PushConfig.aliasValue = s;
                            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.aliasValue);
                            break;
                        }
                        case KEY_POLLING_FLAG:
                        {
                            // The marker means off. When the flag is on, the ClientModule flag is
                            // set and polling starts right here, during the load, before the rows
                            // after it are read.
                            boolean flag = false;
                            if (!plainValue.equals(empty))
                            {
                                flag = Boolean.parseBoolean(plainValue);
                            }
                            ClientModule.Holder.getInstance().pollingEnabled = flag;
                            DebugLog.log(StringDecoder.decodeString("").intern().concat(String.valueOf(flag)));
                            if (flag)
                            {
                                PollingTimer.SingletonHolder.getInstance().startPolling();
                            }
                            break;
                        }
                        case KEY_CUSTOM_ID:
                        {
                            if (plainValue.equals(empty))
                            {
                                plainValue = null;
                            }
                            PushConfig.customId = plainValue;
                            break;
                        }
                        case KEY_EXTRA_CONFIG:
                        {
                        {
                            // Calling equals on empty rather than on plainValue gives false
                            // instead of throwing if plainValue were null.
                            if (empty.equals(plainValue))
                            {
                                plainValue = null;
                            }
                            PushConfig.extraConfig = plainValue;
                        }
                        break;
                        }
                        default:
                            // Keys without a case, including 53 to 61, go to loadExtra. Blob rows
                            // that reach here, such as KEY_STORAGE_KEY, arrive with plainValue
                            // null, which loadExtra ignores.
                            loadExtra(key, plainValue);
                            break;
                    }
                }
            }
        } catch (Exception e)
        {
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }

        // Recovery: a zero session id is replaced by the long kept in a file, and the value is
        // written back encrypted so the next load finds it in the table.
        if (PushConfig.sessionId == 0L)
        {
            long cid = FileHelper.readStoredLong();
            if (cid != 0L)
            {
                PushConfig.sessionId = cid;
                SettingsStore.putBlob(db, KEY_SESSION_ID, CryptoHelper.encrypt(String.valueOf(cid).getBytes()));
            }
        }
        // The same fallback applies to a missing cid: lastCid and cid take the file value, which
        // is then stored as an encrypted blob.
        if (PushConfig.cid == null)
        {
            String cid = FileHelper.readStoredId();
            if (cid != null)
            {
                PushConfig.lastCid = cid;
                PushConfig.cid = cid;
                SettingsStore.putBlob(db, KEY_CID, CryptoHelper.encrypt(PushConfig.cid.getBytes()));
            }
        }
        // With still no cid but a known session id, lastCid becomes the hash of the session id's
        // decimal text, and PushConfig.setSession is called before the current cid is written
        // back.
        if (PushConfig.cid == null && PushConfig.sessionId != 0L)
        {
            PushConfig.lastCid = Hashing.hash(String.valueOf(PushConfig.sessionId));
            PushConfig.setSession(PushConfig.sessionId);
            SettingsStore.putBlob(db, KEY_CID, CryptoHelper.encrypt(PushConfig.cid.getBytes()));
        }

        String cidValue = PushConfig.cid;
        // cid counts as invalid when it equals the decoded marker or, when non-null, does not
        // match the decoded pattern. A null cid counts as valid here, because equals returns false
        // for a null argument and the pattern check is skipped.
        boolean invalid = StringDecoder.decodeString("").intern().equals(cidValue);
        if (!invalid && PushConfig.cid != null)
        {
            invalid = !PushConfig.cid.matches(StringDecoder.decodeString("").intern());
        }
        // For an invalid cid with a session id, setCid rebuilds the cid, queues the session and
        // cid writes and saves the config file. Without a session id, cid is set to the marker,
        // lastCid to null and the session id to 0.
        if (invalid)
        {
            if (PushConfig.sessionId != 0L)
            {
                getInstance().setCid(PushConfig.sessionId);
                PushConfig.lastCid = PushConfig.cid;
                // This saves the config file at once, while the task queued by setCid saves it
                // again when it runs.
                FileHelper.saveConfig();
            } else
            {
                PushConfig.lastCid = null;
                PushConfig.cid = empty;
                PushConfig.sessionId = 0L;
            }
        }
        // A missing or marker install id is replaced with a new random id and stored as an
        // encrypted blob.
        if (TextUtils.isEmpty(PushConfig.installId) || empty.equals(PushConfig.installId))
        {
            PushConfig.installId = Hashing.randomId();
            SettingsStore.putBlob(db, KEY_INSTALL_ID, CryptoHelper.encrypt(PushConfig.installId.getBytes()));
        }
        // primaryName comes from the stored file text only when the table held none and the text
        // is longer than 5 characters; for example, 6 characters qualify and 5 do not.
        String savedName = FileHelper.readStoredText();
        if (PushConfig.primaryName == null && savedName != null && savedName.length() > 5)
        {
            PushConfig.primaryName = savedName;
            SettingsStore.putString(db, KEY_PRIMARY_NAME, PushConfig.primaryName);
        }
        // A device id is generated only when the table held none or held the marker, and it is
        // written at once on this thread rather than through a task.
        if (PushConfig.deviceId == null)
        {
            generateDeviceId();
            SettingsStore.putString(db, KEY_DEVICE_ID, PushConfig.deviceId);
            String dbg = PushConfig.deviceId;
        }
        // This runs only after loadSettings set the flag, and clearing the flag first limits the
        // rewrite to once per loadSettings call. Each row is written only when its value is
        // non-empty, and primaryName also needs more than 5 characters.
        if (this.pendingSync)
        {
            this.pendingSync = false;
            if (!TextUtils.isEmpty(PushConfig.storageKey))
            {
                // The storage key is encrypted under the package-name hash, the key loadAppKey
                // uses to decrypt it.
                SettingsStore.putBlob(db, KEY_STORAGE_KEY, ByteCipher.encrypt(PushConfig.storageKey.getBytes(), Hashing.hash(PushConfig.appContext.getPackageName())));
            }
            if (PushConfig.sessionId != 0L)
            {
                SettingsStore.putBlob(db, KEY_SESSION_ID, CryptoHelper.encrypt(String.valueOf(PushConfig.sessionId).getBytes()));
            }
            if (!TextUtils.isEmpty(PushConfig.cid))
            {
                SettingsStore.putBlob(db, KEY_CID, CryptoHelper.encrypt(PushConfig.cid.getBytes()));
            }
            if (!TextUtils.isEmpty(PushConfig.primaryName) && PushConfig.primaryName.length() > 5)
            {
                SettingsStore.putString(db, KEY_PRIMARY_NAME, PushConfig.primaryName);
            }
            if (!TextUtils.isEmpty(PushConfig.deviceId))
            {
                SettingsStore.putString(db, KEY_DEVICE_ID, PushConfig.deviceId);
            }
            if (!TextUtils.isEmpty(PushConfig.groupId))
            {
                SettingsStore.putString(db, KEY_GROUP_ID, PushConfig.groupId);
            }
            if (!TextUtils.isEmpty(PushConfig.customId))
            {
                SettingsStore.putString(db, KEY_CUSTOM_ID, PushConfig.customId);
            }
            if (!TextUtils.isEmpty(PushConfig.pushToken))
            {
                SettingsStore.putString(db, KEY_PUSH_TOKEN, PushConfig.pushToken);
            }
        }
    }

    /**
     * Nothing is released; database keeps the last handle passed to loadAll.
     */
    @Override
    public void onRelease()
    {

    }

    /**
     * Writes ten rows synchronously on the calling thread, unlike the setters. The session id and
     * cid are encrypted with ByteCipher under storageKey, and the storage key under the
     * package-name hash. PushConfig.cid and PushConfig.storageKey must be non-null because
     * getBytes is called on both.
     */
    @Override
    public void saveAll(SQLiteDatabase db)
    {
        SettingsStore.putBlob(db, KEY_SESSION_ID, ByteCipher.encrypt(String.valueOf(PushConfig.sessionId).getBytes(), PushConfig.storageKey));
        SettingsStore.putString(db, KEY_SERVICE_ON, String.valueOf(PushConfig.serviceOn));
        SettingsStore.putString(db, KEY_CONNECT_TIME, String.valueOf(PushConfig.connectTime));
        SettingsStore.putString(db, KEY_SYNC_TIME, String.valueOf(PushConfig.syncTime));
        SettingsStore.putString(db, KEY_DEVICE_ID, PushConfig.deviceId);
        SettingsStore.putString(db, KEY_POLL_INTERVAL, String.valueOf(PushConfig.pollInterval));
        SettingsStore.putString(db, KEY_REPORT_TIME, String.valueOf(PushConfig.reportTime));
        SettingsStore.putBlob(db, KEY_CID, ByteCipher.encrypt(PushConfig.cid.getBytes(), PushConfig.storageKey));
        SettingsStore.putString(db, KEY_PRIMARY_NAME, PushConfig.primaryName);
        SettingsStore.putBlob(db, KEY_STORAGE_KEY, ByteCipher.encrypt(PushConfig.storageKey.getBytes(), Hashing.hash(PushConfig.appContext.getPackageName())));
    }

    /**
     * Reads the session id, cid, device id, primaryName, group id, push token and custom id
     * straight from their rows after loadAppKey, and sets pendingSync so the next loadAll writes
     * them back. A missing or empty text row leaves its field unchanged, and a row equal to the
     * marker sets the field to null.
     */
    private void loadSettings(SQLiteDatabase db)
    {
        this.pendingSync = true;
        loadAppKey(db);

        byte[] cid = getBlob(db, KEY_SESSION_ID);
        String empty = StringDecoder.decodeString("").intern();
        if (cid != null)
        {
            try
            {
                String idStr = new String(cid);
                // A parse failure is swallowed and leaves sessionId as it was, whereas loadAll
                // sets 0 in the same case.
                PushConfig.sessionId = idStr.equals(empty) ? 0L : Long.parseLong(idStr);
            } catch (Exception e)
            {
            }

            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.sessionId);
        }

        byte[] key = getBlob(db, KEY_CID);
        if (key != null)
        {
            String keySvrId = new String(key);
            if (keySvrId.equals(empty))
            {
                keySvrId = null;
            }
            PushConfig.lastCid = keySvrId;
            PushConfig.cid = keySvrId;
            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.cid);
        }

        String clientId = getString(db, KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(clientId))
        {
            if (clientId.equals(empty))
            {
                clientId = null;
            }
            PushConfig.deviceId = clientId;
        }
        String dbg = PushConfig.deviceId;
        String primaryId = getString(db, KEY_PRIMARY_NAME);
        if (!TextUtils.isEmpty(primaryId))
        {
            if (primaryId.equals(empty))
            {
                primaryId = null;
            }
            PushConfig.primaryName = primaryId;
        }
        String hashes = getString(db, KEY_GROUP_ID);
        if (!TextUtils.isEmpty(hashes))
        {
            if (hashes.equals(empty))
            {
                hashes = null;
            }
            PushConfig.groupId = hashes;
        }
        String h = getString(db, KEY_PUSH_TOKEN);
        if (!TextUtils.isEmpty(h))
        {
            if (h.equals(empty))
            {
                h = null;
            }
            PushConfig.pushToken = h;
        }
        String customId = getString(db, KEY_CUSTOM_ID);
        if (!TextUtils.isEmpty(customId))
        {
            if (customId.equals(empty))
            {
                customId = null;
            }
            PushConfig.customId = customId;
        }
    }

    /**
     * Single-key form of the session step in loadSettings: a missing row or unparsable text leaves
     * sessionId unchanged.
     */
    private static void restoreSessionId(SQLiteDatabase db)
    {
        byte[] cid = getBlob(db, KEY_SESSION_ID);
        if (cid != null)
        {
            try
            {
                String idStr = new String(cid);
                PushConfig.sessionId = idStr.equals("") ? 0L : Long.parseLong(idStr);
            } catch (Exception e)
            {
            }

            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.sessionId);
        }
    }

    /**
     * Single-key form of the cid step in loadSettings: it sets both lastCid and cid, with the
     * marker giving null, and a missing row changes nothing.
     */
    private static void restoreCid(SQLiteDatabase db)
    {
        byte[] key = getBlob(db, KEY_CID);
        String empty = StringDecoder.decodeString("").intern();
        if (key != null)
        {
            String keySvrId = new String(key);
            if (keySvrId.equals(empty))
            {
                keySvrId = null;
            }
            PushConfig.lastCid = keySvrId;
            PushConfig.cid = keySvrId;
            DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.cid);
        }
    }

    /**
     * Sets deviceId from its text row when the row is present and non-empty; the marker gives
     * null, which a later generateDeviceId call can then replace.
     */
    private static void restoreDeviceId(SQLiteDatabase db)
    {
        String clientId = getString(db, KEY_DEVICE_ID);
        if (!TextUtils.isEmpty(clientId))
        {
            if (clientId.equals(StringDecoder.decodeString("").intern()))
            {
                clientId = null;
            }
            PushConfig.deviceId = clientId;
        }
        String dbg = PushConfig.deviceId;
    }

    /**
     * Same restore rule for primaryName: an absent or empty row keeps the field, and the marker
     * clears it.
     */
    private static void restorePrimaryName(SQLiteDatabase db)
    {
        String primaryId = getString(db, KEY_PRIMARY_NAME);
        String empty = StringDecoder.decodeString("").intern();
        if (!TextUtils.isEmpty(primaryId))
        {
            if (primaryId.equals(empty))
            {
                primaryId = null;
            }
            PushConfig.primaryName = primaryId;
        }
    }

    /**
     * Same restore rule applied to the group id row.
     */
    private static void restoreGroupId(SQLiteDatabase db)
    {
        String hashes = getString(db, KEY_GROUP_ID);
        String empty = StringDecoder.decodeString("").intern();
        if (!TextUtils.isEmpty(hashes))
        {
            if (hashes.equals(empty))
            {
                hashes = null;
            }
            PushConfig.groupId = hashes;
        }
    }

    /**
     * Same restore rule applied to the push token row.
     */
    private static void restorePushToken(SQLiteDatabase db)
    {
        String h = getString(db, KEY_PUSH_TOKEN);
        String empty = StringDecoder.decodeString("").intern();
        if (!TextUtils.isEmpty(h))
        {
            if (h.equals(empty))
            {
                h = null;
            }
            PushConfig.pushToken = h;
        }
    }

    /**
     * Same restore rule applied to the custom id row.
     */
    private static void restoreCustomId(SQLiteDatabase db)
    {
        String customId = getString(db, KEY_CUSTOM_ID);
        String empty = StringDecoder.decodeString("").intern();
        if (!TextUtils.isEmpty(customId))
        {
            if (customId.equals(empty))
            {
                customId = null;
            }
            PushConfig.customId = customId;
        }
    }

    /**
     * The first argument becomes cid, and the second becomes primaryName only when none is set.
     * sessionId is replaced in every call, then syncToDatabase queues the writes and its result is
     * returned.
     */
    private boolean setCredentials(String host, String cid, long sessionId)
    {
        PushConfig.sessionId = sessionId;
        if (TextUtils.isEmpty(PushConfig.primaryName))
        {
            PushConfig.primaryName = cid;
        }
        PushConfig.cid = host;
        return syncToDatabase();
    }

    /**
     * Starts a new identity: it logs the old cid, generates a fresh device id and queues its row,
     * then clears the session id and cid through resetCredentials. Finally it zeroes the reconnect
     * count and stamps ConnectionTimer with the current elapsed realtime.
     */
    private static void resetSession()
    {
        String oldCid = PushConfig.cid;
        DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + PushConfig.cid);
        PushConfig.deviceId = null;
        // generateDeviceId assigns deviceId on every path, so the value read on the next lines is
        // the new one.
        generateDeviceId();
        SettingsStore db = SettingsStore.getInstance();
        String deviceId = PushConfig.deviceId;
        db.postUpdate(deviceId);
        getInstance().resetCredentials();
        PushConfig.reconnectCount = 0;
        // elapsedRealtime counts from boot, including deep sleep, so it is not moved by changes to
        // the wall clock.
        ConnectionTimer.getInstance().lastRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * Writes only when the value changes. It returns true after a change whatever submit returns,
     * and false when the value was already equal.
     */
    private boolean setReportTime(long value)
    {
        if (PushConfig.reportTime != value)
        {
            PushConfig.reportTime = value;
            TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    // The task reads PushConfig.reportTime when it runs, not when it was
                    // submitted, so if the value changes again in between, the newer value is
                    // written.
                    SettingsStore.putString(database, SettingsStore.KEY_REPORT_TIME, String.valueOf(PushConfig.reportTime));
                }
            }, false, true);
            return true;
        }
        return false;
    }

    /**
     * Same change-only pattern as setReportTime, except that the submit result is returned.
     */
    private boolean setSyncTime(long value)
    {
        if (PushConfig.syncTime != value)
        {
            PushConfig.syncTime = value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_SYNC_TIME, String.valueOf(PushConfig.syncTime));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * Change-only: an equal value queues nothing and returns false; otherwise the field is set and
     * the submit result returned.
     */
    private boolean setConnectTime(long value)
    {
        if (value != PushConfig.connectTime)
        {
            PushConfig.connectTime = value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_CONNECT_TIME, String.valueOf(PushConfig.connectTime));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * There is no change check: every call assigns and queues a write, and the row gets whatever
     * customId holds when the task runs.
     */
    private boolean setCustomId(String value)
    {
        PushConfig.customId = value;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_CUSTOM_ID, PushConfig.customId);
            }
        }, false, true);
    }

    /**
     * Change-only, like setConnectTime; the row holds the check time current at execution.
     */
    private boolean setCheckTime(long value)
    {
        if (PushConfig.checkTime != value)
        {
            PushConfig.checkTime = value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_CHECK_TIME, String.valueOf(PushConfig.checkTime));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * The task writes the captured argument rather than the field, so a later change to
     * extraConfig before it runs does not alter what this task stores.
     */
    private boolean setExtraConfig(final String value)
    {
        PushConfig.extraConfig = value;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_EXTRA_CONFIG, value);
            }
        }, false, true);
    }

    /**
     * Null or empty tokens are ignored and return false; any other token is stored as an encrypted
     * blob under KEY_STORED_TOKEN.
     */
    private boolean setStoredToken(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return false;
        }
        PushConfig.storedToken = value;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putBlob(database, SettingsStore.KEY_STORED_TOKEN, encodeString(PushConfig.storedToken));
            }
        }, false, true);
    }

    /**
     * value must be non-null because equals is called on it. After a change the method returns
     * true regardless of the submit result.
     */
    private boolean setTags(String value)
    {
        if (!value.equals(PushConfig.tags))
        {
            PushConfig.tags = value;
            TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_TAGS, PushConfig.tags);
                }
            }, false, true);
            return true;
        }
        return false;
    }

    /**
     * Queues a text write of the given device id; resetSession calls it after generating a new id.
     */
    private boolean postUpdate(final String value)
    {
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_DEVICE_ID, value);
            }
        }, false, true);
    }

    /**
     * Runs saveAll on the executor instead of the calling thread, with the same non-null
     * requirements on cid and storageKey.
     */
    private void triggerSync()
    {
        TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                saveAll(database);
            }
        }, false, true);
    }

    /**
     * Change-only: an equal policy returns false and writes nothing; otherwise it returns the
     * submit result.
     */
    public final boolean setPolicy(int policyFlag)
    {
        if (PushConfig.policy != policyFlag)
        {
            PushConfig.policy = policyFlag;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_POLICY, String.valueOf(PushConfig.policy));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * PushConfig.setSession updates the session state first. The queued task then writes the
     * session id and the current cid as CryptoHelper-encrypted blobs and saves the config file.
     * PushConfig.cid must be non-null when the task runs, since encodeString calls getBytes on it.
     */
    public final boolean setCid(long sessionId)
    {
        PushConfig.setSession(sessionId);
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putBlob(database, SettingsStore.KEY_SESSION_ID, CryptoHelper.encrypt(String.valueOf(PushConfig.sessionId).getBytes()));
                SettingsStore.putBlob(database, SettingsStore.KEY_CID, encodeString(PushConfig.cid));
                FileHelper.saveConfig();
            }
        }, false, true);
    }

    /**
     * Change-only: a new interval is assigned and queued, and an equal one returns false.
     */
    public final boolean setPollInterval(long pollInterval)
    {
        if (PushConfig.pollInterval != pollInterval)
        {
            PushConfig.pollInterval = pollInterval;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_POLL_INTERVAL, String.valueOf(PushConfig.pollInterval));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * Disabling flushes DebugLog before the change is queued; enabling does not. Only a change is
     * written.
     */
    public final boolean setEnabled(boolean enabled)
    {
        if (PushConfig.enabled != enabled)
        {
            PushConfig.enabled = enabled;
            if (!enabled)
            {
                DebugLog.flush();
            }
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_ENABLED, String.valueOf(PushConfig.enabled));
                }
            }, false, true);
        }
        return false;
    }

    public final boolean setRetryCount(int retryCount)
    {
        // There is no change check, so the same count is rewritten on each call.
        PushConfig.retryCount = retryCount;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_RETRY_COUNT, String.valueOf(PushConfig.retryCount));
            }
        }, false, true);
    }

    /**
     * deviceTag must be non-null because equals is called on it; the task writes the field's text
     * as it is at run time.
     */
    public final boolean setDeviceTag(String deviceTag)
    {
        if (!deviceTag.equals(PushConfig.deviceTag))
        {
            PushConfig.deviceTag = deviceTag;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_DEVICE_TAG, String.valueOf(PushConfig.deviceTag));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * Persists only the polling flag row. Neither the ClientModule flag nor PollingTimer is
     * touched here; loadAll applies the stored value on the next load.
     */
    public final boolean notifyFlag(boolean value)
    {
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                // value is a parameter captured by the anonymous task, which Java allows because
                // it is effectively final.
                SettingsStore.putString(database, SettingsStore.KEY_POLLING_FLAG, String.valueOf(value));
            }
        }, false, true);
    }

    /**
     * isAlias chooses alias or tag, and a write happens only on a change. Example: with isAlias
     * false, tagValue "a" and value "b", "b" is stored under KEY_TAG_VALUE. With isAlias true and
     * aliasValue already "b", false is returned and nothing is queued. A value equal to the
     * decoded marker is kept as null in memory, but the argument itself is what gets encrypted and
     * written.
     */
    public final boolean setTagValue(final String value, boolean isAlias)
    {
        if (value == null)
        {
            return false;
        }
        String t = value.equals(StringDecoder.decodeString("").intern()) ? null : value;
        if (isAlias && !TextUtils.equals(PushConfig.aliasValue, value))
        {
            PushConfig.aliasValue = t;
        } else if (isAlias || TextUtils.equals(PushConfig.tagValue, value))
        {
            return false;
        } else
        {
            PushConfig.tagValue = t;
        }
        DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + isAlias + StringDecoder.decodeString("").intern() + value);
        final boolean finalIsAlias = isAlias;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putBlob(database, finalIsAlias ? SettingsStore.KEY_ALIAS_VALUE : SettingsStore.KEY_TAG_VALUE, encodeString(value));
            }
        }, false, true);
    }

    /**
     * isKey2 true selects optionalKeyAlt, and false selects optionalKey. Null or empty values are
     * rejected, and an unchanged value returns false. The field in memory becomes null for the
     * marker, while the row stores the argument encrypted.
     */
    public final boolean setOptionalKey(final String value, boolean isKey2)
    {
        if (TextUtils.isEmpty(value))
        {
            return false;
        }
        String empty = StringDecoder.decodeString("").intern();
        if (isKey2)
        {
            if (value.equals(PushConfig.optionalKeyAlt))
            {
                return false;
            }
            PushConfig.optionalKeyAlt = value.equals(empty) ? null : value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putBlob(database, SettingsStore.KEY_OPTIONAL_KEY_ALT, encodeString(value));
                }
            }, false, true);
        } else
        {
            if (value.equals(PushConfig.optionalKey))
            {
                return false;
            }
            PushConfig.optionalKey = value.equals(empty) ? null : value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putBlob(database, SettingsStore.KEY_OPTIONAL_KEY, encodeString(value));
                }
            }, false, true);
        }
    }

    /**
     * Same pattern for secondaryKeyAlt and secondaryKey, except that only null is rejected, so an
     * empty string can be stored.
     */
    public final boolean setOptionalKey2(final String value, boolean isKey2)
    {
        if (value == null)
        {
            return false;
        }
        String empty = StringDecoder.decodeString("").intern();
        if (isKey2)
        {
            if (value.equals(PushConfig.secondaryKeyAlt))
            {
                return false;
            }
            PushConfig.secondaryKeyAlt = value.equals(empty) ? null : value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putBlob(database, SettingsStore.KEY_SECONDARY_KEY_ALT, encodeString(value));
                }
            }, false, true);
        } else
        {
            if (value.equals(PushConfig.secondaryKey))
            {
                return false;
            }
            PushConfig.secondaryKey = value.equals(empty) ? null : value;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putBlob(database, SettingsStore.KEY_SECONDARY_KEY, encodeString(value));
                }
            }, false, true);
        }
    }

    /**
     * Clears the session id to 0 and cid to the decoded marker, then queues the primaryName,
     * session and cid writes through syncToDatabase.
     */
    public final boolean resetCredentials()
    {
        PushConfig.sessionId = 0L;
        PushConfig.cid = StringDecoder.decodeString("").intern();
        return syncToDatabase();
    }

    /**
     * Assigns primaryName at once. The queued task writes its row and then rewrites the text file
     * when the stored text is missing or at most 5 characters long, the same check
     * ensureDeviceInfo makes.
     */
    public final boolean setPrimaryName(String primaryName)
    {
        PushConfig.primaryName = primaryName;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_PRIMARY_NAME, PushConfig.primaryName);
                String saved = FileHelper.readStoredText();
                if (saved == null || saved.length() <= 5)
                {
                    FileHelper.saveTextFile();
                }
            }
        }, false, true);
    }

    /**
     * There is no change check; the row gets the group id current when the task runs, which may be
     * null.
     */
    public final boolean setGroupId(String groupId)
    {
        PushConfig.groupId = groupId;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_GROUP_ID, PushConfig.groupId);
            }
        }, false, true);
    }

    /**
     * Same unconditional pattern for the push token.
     */
    public final boolean setPushToken(String pushToken)
    {
        PushConfig.pushToken = pushToken;
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_PUSH_TOKEN, PushConfig.pushToken);
            }
        }, false, true);
    }

    /**
     * Change-only, like the other interval setters.
     */
    public final boolean setPingInterval(long interval)
    {
        if (PushConfig.pingInterval != interval)
        {
            PushConfig.pingInterval = interval;
            return TaskExecutor.getInstance().submit(new PushTask()
            {
                @Override
                public final void execute()
                {
                    SettingsStore.putString(database, SettingsStore.KEY_PING_INTERVAL, String.valueOf(PushConfig.pingInterval));
                }
            }, false, true);
        }
        return false;
    }

    /**
     * The task writes the captured argument, whereas the save method writes whatever
     * PushConfig.sessionTime holds when its own task runs.
     */
    public final boolean setSessionTime(long sessionTime)
    {
        PushConfig.sessionTime = sessionTime;
        DebugLog.log(LOG_PREFIX + StringDecoder.decodeString("").intern() + sessionTime);
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_SESSION_TIME, String.valueOf(sessionTime));
            }
        }, false, true);
    }

    /**
     * Queues writes of primaryName and of the CryptoHelper-encrypted session id and cid, then runs
     * ensureDeviceInfo on the executor. PushConfig.cid must be non-null when the task runs.
     */
    public final boolean syncToDatabase()
    {
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                SettingsStore.putString(database, SettingsStore.KEY_PRIMARY_NAME, PushConfig.primaryName);
                SettingsStore.putBlob(database, SettingsStore.KEY_SESSION_ID, encodeString(String.valueOf(PushConfig.sessionId)));
                SettingsStore.putBlob(database, SettingsStore.KEY_CID, encodeString(PushConfig.cid));
                ensureDeviceInfo();
            }
        }, false, true);
    }

    /**
     * Holds the same value as LOG_PREFIX.
     */
    public static final String TAG = LOG_PREFIX;
    /**
     * Keys read by loadExtra, all stored as plain text.
     */
    private static final int KEY_PAUSED = 53;
    private static final int KEY_TOKEN_KEY = 54;
    private static final int KEY_ALIAS_DATE = 55;
    private static final int KEY_ALIAS_COUNT = 56;
    private static final int KEY_REPORT_COUNT = 57;
    private static final int KEY_DEVICE_HASH = 58;
    private static final int KEY_BI_UPLOAD_TIME = 59;
    private static final int KEY_PAUSE_END_TIME = 60;
    private static final int KEY_UPLOAD_TIME = 61;

    /** The SDK database, set when DbHelper opens it. */
    SQLiteDatabase database;
    /** Push messages are held while paused, until PushConfig.pauseEndTime. */
    public boolean paused;

    // values of the keys added after KEY_EXTRA_CONFIG (plain text rows)
    private void loadExtra(int key, String value)
    {
        // A null or empty value leaves the field unchanged, so blob rows passed with null text
        // have no effect here.
        if (value == null || value.isEmpty())
        {
            return;
        }
        // Only NumberFormatException is caught. A bad number here is logged and skips just this
        // key, unlike the row loop in loadAll, where it ends the whole load.
        try
        {
            switch (key)
            {
                case KEY_PAUSED: paused = Boolean.parseBoolean(value); break;
                case KEY_TOKEN_KEY: PushConfig.tokenKey = value; break;
                case KEY_ALIAS_DATE: PushConfig.aliasDate = value; break;
                case KEY_ALIAS_COUNT: PushConfig.aliasCount = Integer.parseInt(value); break;
                case KEY_REPORT_COUNT: PushConfig.reportCount = Integer.parseInt(value); break;
                case KEY_DEVICE_HASH: PushConfig.storedDeviceHash = value; break;
                case KEY_BI_UPLOAD_TIME: PushConfig.lastBiUploadTime = Long.parseLong(value); break;
                case KEY_PAUSE_END_TIME: PushConfig.pauseEndTime = Long.parseLong(value); break;
                case KEY_UPLOAD_TIME: PushConfig.lastUploadTime = Long.parseLong(value); break;
                default: break;
            }
        } catch (NumberFormatException e)
        {
            DebugLog.log(LOG_PREFIX + e);
        }
    }

    /** Writes one plain row on the executor. */
    private boolean persist(final int key, final String value)
    {
        // Unlike most setters, this task checks database for null and then writes nothing, so a
        // value saved before loadAll stays only in memory.
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                if (database != null)
                {
                    SettingsStore.putString(database, key, value);
                }
            }
        }, false, true);
    }

    /**
     * There is no change check; the flag is set and written on each call.
     */
    public final boolean setPaused(boolean value)
    {
        paused = value;
        return persist(KEY_PAUSED, String.valueOf(value));
    }

    /** Persists the session time, tag and token of the last report packet. */
    public final boolean save()
    {
        // When database is set, the session time and tokenKey rows are written on each run,
        // tokenKey possibly as null. The tag blob is written only when tagValue is non-null.
        return TaskExecutor.getInstance().submit(new PushTask()
        {
            @Override
            public final void execute()
            {
                if (database != null)
                {
                    SettingsStore.putString(database, KEY_SESSION_TIME, String.valueOf(PushConfig.sessionTime));
                    SettingsStore.putString(database, KEY_TOKEN_KEY, PushConfig.tokenKey);
                    if (PushConfig.tagValue != null)
                    {
                        SettingsStore.putBlob(database, KEY_TAG_VALUE, encodeString(PushConfig.tagValue));
                    }
                }
            }
        }, false, true);
    }

    public final boolean saveAliasDate(String date)
    {
        // The date is kept in memory even if the task later finds no database.
        PushConfig.aliasDate = date;
        return persist(KEY_ALIAS_DATE, date);
    }

    public final boolean saveAliasCount(int count)
    {
        // Stored as decimal text; loadExtra parses it back with Integer.parseInt.
        PushConfig.aliasCount = count;
        return persist(KEY_ALIAS_COUNT, String.valueOf(count));
    }

    public final boolean saveReportCount(int count)
    {
        // Same decimal-text form as the alias count.
        PushConfig.reportCount = count;
        return persist(KEY_REPORT_COUNT, String.valueOf(count));
    }

    /** The device-info upload time is the report time of key 12. */
    public final boolean saveReportTime(long time)
    {
        // lastReportTime is updated on every call, but the result is that of setReportTime, which
        // is false when reportTime was already equal. A false result therefore does not mean
        // nothing changed in memory.
        PushConfig.lastReportTime = time;
        return setReportTime(time);
    }

    public final boolean saveDeviceHash(String hash)
    {
        // The hash is kept in memory and written as plain text under KEY_DEVICE_HASH.
        PushConfig.storedDeviceHash = hash;
        return persist(KEY_DEVICE_HASH, hash);
    }

    public final boolean setUploadEnabled(boolean enabled)
    {
        // Delegates to setEnabled, so DebugLog is flushed when this turns the flag off.
        return setEnabled(enabled);
    }

    public final boolean savePrimaryName(String primaryName)
    {
        return setPrimaryName(primaryName);
    }

    /**
     * Only reassigns PushConfig.deviceId in memory; nothing is written to the table here.
     */
    public static void clearDeviceId()
    {
        generateDeviceId();
    }

    /** Persists the session after a login (as syncToDatabase does). */
    public static class SaveSessionTask extends PushTask
    {
        /**
         * The store whose database field the task writes through, read when execute runs.
         */
        private final SettingsStore store;

        public SaveSessionTask(SettingsStore store)
        {
            this.store = store;
        }

        @Override
        public void execute()
        {
            // Same three rows as syncToDatabase, but without ensureDeviceInfo, and skipped
            // entirely when database is not set.
            if (store.database != null)
            {
                SettingsStore.putString(store.database, KEY_PRIMARY_NAME, PushConfig.primaryName);
                SettingsStore.putBlob(store.database, KEY_SESSION_ID, encodeString(String.valueOf(PushConfig.sessionId)));
                SettingsStore.putBlob(store.database, KEY_CID, encodeString(PushConfig.cid));
            }
        }
    }

    /** Persists one PushConfig time value under its key. */
    static class SaveTimeTask extends PushTask
    {
        private final SettingsStore store;
        /**
         * The key selects both the PushConfig field that is read and the row that is written.
         */
        private final int key;

        SaveTimeTask(SettingsStore store, int key)
        {
            this.store = store;
            this.key = key;
        }

        @Override
        public void execute()
        {
            // KEY_BI_UPLOAD_TIME reads lastBiUploadTime, KEY_PAUSE_END_TIME reads pauseEndTime,
            // and any other key falls through to lastUploadTime. For example, key 61 writes
            // lastUploadTime as decimal text.
            long value = key == KEY_BI_UPLOAD_TIME ? PushConfig.lastBiUploadTime
                : key == KEY_PAUSE_END_TIME ? PushConfig.pauseEndTime : PushConfig.lastUploadTime;
            if (store.database != null)
            {
                SettingsStore.putString(store.database, key, String.valueOf(value));
            }
        }
    }

    /**
     * Fixes the key to KEY_BI_UPLOAD_TIME; the value is read from PushConfig when execute runs.
     */
    public static class SaveBiUploadTimeTask extends SaveTimeTask
    {
        public SaveBiUploadTimeTask(SettingsStore store)
        {
            super(store, KEY_BI_UPLOAD_TIME);
        }
    }

    /**
     * Fixes the key to KEY_PAUSE_END_TIME, so the pause end time is read at execution.
     */
    public static class SavePauseEndTimeTask extends SaveTimeTask
    {
        public SavePauseEndTimeTask(SettingsStore store)
        {
            super(store, KEY_PAUSE_END_TIME);
        }
    }

    /**
     * Fixes the key to KEY_UPLOAD_TIME, which the fall-through branch in SaveTimeTask also reads.
     */
    public static class SaveUploadTimeTask extends SaveTimeTask
    {
        public SaveUploadTimeTask(SettingsStore store)
        {
            super(store, KEY_UPLOAD_TIME);
        }
    }
}
