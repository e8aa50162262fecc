/*
 * Keeps the push SDK's small file-backed records. A history file of save timestamps is appended to
 * in the background, then read back as formatted log lines, and fileLock serializes those appends,
 * truncations and reads. An encrypted config record of a session number, app id, client id and
 * service name is written by saveConfig and parsed field by field by the readStored* and
 * readSecondField methods. Most paths and the decryption key come from PushConfig static fields,
 * so appContext, fileKey and the file paths must be set before these helpers run. Failures are
 * logged or swallowed, and callers get null, 0, "" or an empty write instead of an exception.
 */
package com.igexin.push.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.util.IOUtils;
import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.crypto.Hashing;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.PushContext;
import com.igexin.push.core.filestore.FileKeyValueStore;
import com.igexin.push.task.PushTask;
import com.igexin.sdk.main.SdkInitSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class FileHelper {
    private static final String emptyText = "";
    private static final String emptyTag = "";
    private static String emptyValue = "";

    /**
     * Shared monitor for the history file, so an append from a background save, a truncation from
     * clearFiles and a read in readHistory never overlap.
     */
    private static final Object fileLock = new Object();

    /**
     * Records the current time in the history file off the calling thread. Returns early when
     * recording is off, or when the last save was under 1000 ms ago: with lastSaveTime at 10000
     * and now at 10500, the gap of 500 is below 1000, so nothing is written.
     */
    public static void saveInBackground(final Context context) {
        if (!SdkConfig.recordEnabled) {
            Object[] args = new Object[0];
            DebugLog.log(StringDecoder.decodeString("").intern(), args);
            return;
        }

        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - PushConfig.lastSaveTime < 1000L) {
            Object[] args = new Object[0];
            DebugLog.log(StringDecoder.decodeString("").intern(), args);
            return;
        }
        // The throttle timestamp is set before the write is scheduled, so a second call inside the
        // same second is dropped even if the first write has not run yet.
        PushConfig.lastSaveTime = currentTimeMillis;
        // Uses the SDK task executor once it is initialized; before that a plain thread does the
        // write, so saves made during startup are still recorded.
        if (PushConfig.initialized.get()) {
            TaskExecutor.getInstance().submit(new PushTask() {
                @Override
                public final void execute() {
                    // The value written is the time captured when the save was requested, not the
                    // time the task runs.
                    FileHelper.writeFile(context, String.valueOf(currentTimeMillis));
                }
            }, false, true);
        } else {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    FileHelper.writeFile(context, String.valueOf(currentTimeMillis));
                }
            }).start();
        }
    }

    // An empty value truncates the history file, any other value is appended to it.
    private static void writeFile(Context context, String value) {
        // A null context or value is ignored silently, so nothing is written and nothing is
        // thrown.
        if (context == null || value == null) {
            return;
        }
        // The history file sits in the app's private files directory, and readHistory builds the
        // same path.
        String path = context.getFilesDir().getPath() + StringDecoder.decodeString("").intern();
        synchronized (fileLock) {
            // An empty value opens the file without append and writes zero bytes, which truncates
            // it; clearFiles relies on this.
            if (value.length() == 0) {
                FileHelper.writeBytes(value.getBytes(), path, false);
                return;
            }
            // Each entry gets a terminator after it, so readHistory can split entries apart after
            // trimming the final terminator.
            FileHelper.writeBytes((value + StringDecoder.decodeString("").intern()).getBytes(), path, true);
        }
    }

    /**
     * Turns the stored millisecond timestamps into one formatted line per entry, joined by a
     * separator. Returns null when the file is missing or empty, when the history is too old and
     * large, or when anything fails to parse.
     */
    public static String readHistory() {
        byte[] historyBytes;
        String path = PushConfig.appContext.getFilesDir().getPath() + StringDecoder.decodeString("").intern();
        try {
            // Only the raw read holds fileLock, and parsing runs after the lock is released.
            synchronized (fileLock) {
                historyBytes = readBytes(path);
            }

            if (historyBytes == null) {
                return null;
            }

            String content = new String(historyBytes);
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            // Removes exactly one trailing character when the content ends with the terminator, so
            // the split does not produce an empty last entry.
            if (content.endsWith(StringDecoder.decodeString("").intern())) {
                content = content.substring(0, content.length() - 1);
            }
            String[] split = content.split(StringDecoder.decodeString("").intern());

            // Entries are appended in time order, so split[0] is the oldest. Both conditions are
            // needed: 301 entries whose first was written 8 days ago (more than 604800000 ms,
            // seven days) wipe the file and return null, while 301 entries from yesterday are
            // still reported.
            if (split.length > 300 && System.currentTimeMillis() - Long.parseLong(split[0]) > 604800000L) {
                FileHelper.clearFiles();
                return null;
            }

            StringBuilder sb = new StringBuilder();
            for (String entry : split) {
                // A non-numeric entry throws NumberFormatException, and the catch below then
                // clears the whole history.
                Date date = new Date(Long.parseLong(entry));

                String format = new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(date);

                // Each line starts with the current time, then the client id and app id, and ends
                // with the entry's own formatted time.
                sb.append(
                        new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(new Date()) + StringDecoder.decodeString("").intern() +
                        PushConfig.cid + StringDecoder.decodeString("").intern() + PushConfig.appId + StringDecoder.decodeString("").intern() +
                        StringDecoder.decodeString("").intern() + StringDecoder.decodeString("").intern() + format
                ).append(StringDecoder.decodeString("").intern());

            }

            // Drops the separator appended after the last line; an empty StringBuilder is left
            // alone.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        } catch (Throwable th) {
            DebugLog.log(StringDecoder.decodeString("").intern() + th.toString());
            FileHelper.clearFiles();
            return null;
        }
    }

    /**
     * Truncates the history through writeFile, under fileLock; if PushConfig.appContext is still
     * null, nothing happens.
     */
    public static void clearFiles() {
        FileHelper.writeFile(PushConfig.appContext, "");
    }

    /**
     * Returns false whenever the stored flag is true. Otherwise push counts as disabled exactly
     * when the SdkInitSwitch for this context reports off.
     */
    public static boolean isPushDisabled(Context context) {
        FileKeyValueStore fileKeyValueStore = FileKeyValueStore.getInstance();
        boolean[] defaults = new boolean[0];
        if (!fileKeyValueStore.getBoolean(StringDecoder.decodeString("").intern(), defaults)) {
            return !new SdkInitSwitch(context).isSwitchOn();
        }
        return false;
    }

    /**
     * Scans dirPath for records left by other installed packages, decrypts each with fileKey and
     * collects fields 2 and 1 as JSON objects. Returns null when the directory does not exist or
     * anything escapes, and an empty list when no file qualifies.
     */
    public static List<JSONObject> loadJsonFiles(String dirPath) {
        List<JSONObject> result = new ArrayList<>();
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                return null;
            }
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (child != null && child.isFile()) {
                        // The marker must occur after the first character, and four specific names
                        // are excluded.
                        if (child.getName().indexOf(StringDecoder.decodeString("").intern()) > 0 &&
                                !child.getName().equals(StringDecoder.decodeString("").intern()) &&
                                !child.getName().equals(StringDecoder.decodeString("").intern())
                            && !child.getName().equals(StringDecoder.decodeString("").intern()) &&
                                !child.getName().equals(StringDecoder.decodeString("").intern())
                        ) {
                            String name = child.getName();
                            // Strips the last three characters of the file name to get a package
                            // name, so "abcdef" becomes "abc".
                            String packageName = name.substring(0, name.length() - 3);
                            // Skips packages that are not installed and the host app's own file.
                            if (isPackageInstalled(packageName) && !PushConfig.appContext.getPackageName().equals(packageName)) {
                                byte[] content = null;

                                byte[] buffer = new byte[1024];
                                ByteArrayOutputStream byteArrayOutputStream = null;
                                FileInputStream fileInputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(child);
                                    byteArrayOutputStream = new ByteArrayOutputStream();

                                    while (true) {
                                        int read = fileInputStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        byteArrayOutputStream.write(buffer, 0, read);
                                    }
                                    content = byteArrayOutputStream.toByteArray();
                                } catch (Exception e) {
                                    DebugLog.log(StringDecoder.decodeString("").intern() + packageName + StringDecoder.decodeString("").intern() + e.toString());
                                } finally {
                                    // An IOException from close here is not caught locally, so it
                                    // reaches the outer catch and the whole scan returns null.
                                    if (fileInputStream != null) {
                                        fileInputStream.close();
                                    }
                                    if (byteArrayOutputStream != null) {
                                        byteArrayOutputStream.close();
                                    }
                                }
                                // An unreadable file is logged and skipped, and scanning continues
                                // with the next file.
                                if (content == null) {
                                    DebugLog.log(StringDecoder.decodeString("").intern() + packageName + StringDecoder.decodeString("").intern());
                                } else {

                                    String[] split = new String(ByteCipher.decrypt(content, PushConfig.fileKey)).split(StringDecoder.decodeString("").intern());
                                    // Only records with at least three fields produce an object. A
                                    // failing put drops that one record silently.
                                    if (split.length > 2) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(StringDecoder.decodeString("").intern(), split[2]);
                                            jsonObject.put(StringDecoder.decodeString("").intern(), split[1]);
                                            result.add(jsonObject);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Reads a whole file through a 1024-byte buffer. Returns null when the path does not exist or
     * a read error is logged. An existing empty file gives a zero-length array, not null.
     */
    public static byte[] readBytes(String path) {
        byte[] content = null;

        if (!new File(path).exists()) {
            DebugLog.log(StringDecoder.decodeString("").intern() + path + StringDecoder.decodeString("").intern());
            return null;
        }
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);

            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }

                byteArrayOutputStream.write(buffer, 0, read);
            }
            content = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        } finally {
            IOUtils.close(fileInputStream);
            IOUtils.close(byteArrayOutputStream);
        }
        return content;
    }

    /**
     * Creates or appends according to append. Every failure is swallowed, so callers cannot tell
     * whether the bytes reached disk.
     */
    public static void writeBytes(byte[] data, String path, boolean append) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(path), append);
            fileOutputStream.write(data);
        } catch (Exception ignored) {
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes the text file at PushConfig.textFilePath with a named charset. Returns null when the
     * file is missing or when reading or decoding throws.
     */
    public static String readStoredText() {
        String prefix = StringDecoder.decodeString("").intern();
        String text = null;
        try {
            String textFilePath = PushConfig.textFilePath;
            DebugLog.log(prefix + PushConfig.textFilePath);
            byte[] readBytes = FileHelper.readBytes(PushConfig.textFilePath);
            if (readBytes == null) {
                DebugLog.log(StringDecoder.decodeString("").intern());
                return null;
            }
            text = new String(readBytes, StringDecoder.decodeString("").intern());
            DebugLog.log(StringDecoder.decodeString("").intern() + text);
        } catch (Exception e) {
            DebugLog.log(prefix + e.toString());
        }
        return text;
    }

    public static String getExternalFilesPath(Context context) {
        // String concatenation uses the File's toString of the external files directory, followed
        // by a fixed suffix.
        return context.getExternalFilesDir(StringDecoder.decodeString("").intern())
                + StringDecoder.decodeString("").intern();
    }

    /**
     * Builds the same layout that readHistory produces for each entry: current time, client id,
     * app id and fixed parts, with the message at the end.
     */
    private static String buildLogLine(String message) {
        return new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(new Date()) + StringDecoder.decodeString("").intern() +
                PushConfig.cid + StringDecoder.decodeString("").intern() + PushConfig.appId + StringDecoder.decodeString("").intern() + StringDecoder.decodeString("").intern() + StringDecoder.decodeString("").intern() + message;

    }

    /**
     * Overwrites the text file with PushConfig.textContent, creating the file if needed. Does
     * nothing when textContent is null, and logs when the file cannot be created.
     */
    public static void saveTextFile() {
        String charset = StringDecoder.decodeString("").intern();
        if (PushConfig.textContent == null) {
            return;
        }

        String textFilePath = PushConfig.textFilePath;
        DebugLog.log(StringDecoder.decodeString("").intern() + PushConfig.textFilePath);
        FileOutputStream fileOutputStream = null;
        ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
        try {
            if (writeLock.tryLock()) {
                File file = new File(PushConfig.textFilePath);
                if (!file.exists() && !file.createNewFile()) {
                    DebugLog.log(StringDecoder.decodeString("").intern() + file.toString() + StringDecoder.decodeString("").intern());
                } else {
                    fileOutputStream = new FileOutputStream(PushConfig.textFilePath);

                    // The content is encoded with the same charset that readStoredText uses to
                    // decode it.
                    byte[] bytes = PushConfig.textContent.getBytes(charset);
                    new String(bytes, charset);
                    fileOutputStream.write(bytes);
                }
            }
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }

            writeLock.unlock();
        }
    }

    /**
     * Overwrites the config file with one encrypted record: a header plus recordPrefix, then
     * sessionId, appId, the client id and the service name, joined by separator. readStoredLong
     * parses the number after the header, readSecondField takes field 1 and readStoredId takes
     * field 2.
     */
    public static void saveConfig() {
        String separator = StringDecoder.decodeString("").intern();
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(PushConfig.configFilePath);
            // Writes only if the file already exists or createNewFile succeeds; otherwise it just
            // logs.
            if (file.exists() || file.createNewFile()) {
                fileOutputStream = new FileOutputStream(PushConfig.configFilePath);
                String header = StringDecoder.decodeString("").intern() + PushConfig.recordPrefix;
                long recordValue = PushConfig.sessionId;
                String appId = PushConfig.appId;
                String clientId = PushConfig.cid;
                PushContext.ServiceManager.getInstance();
                fileOutputStream.write(
                        ByteCipher.encrypt(
                                (header + recordValue + separator + appId + separator + clientId + separator
                                        + PushContext.queryServiceName(PushConfig.appContext)).getBytes(), PushConfig.fileKey)
                );

            } else {
                DebugLog.log(StringDecoder.decodeString("").intern() + file.toString() + StringDecoder.decodeString("").intern());
            }
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decrypts the config record and returns its third field, the client id as saveConfig writes
     * it. A placeholder value maps to null, and a missing file, fewer than three fields or any
     * exception also gives null.
     */
    public static String readStoredId() {
        String storedId = null;
        String configFilePath = PushConfig.configFilePath;
        try {
            byte[] readBytes = FileHelper.readBytes(PushConfig.configFilePath);
            if (readBytes == null) {
                DebugLog.log(StringDecoder.decodeString("").intern());
                return null;
            }
            String[] split = new String(ByteCipher.decrypt(readBytes, PushConfig.fileKey)).split(StringDecoder.decodeString("").intern());
            if (split.length > 2) {
                String field = split[2];
                if (field != null && field.equals(StringDecoder.decodeString("").intern())) {
                    field = null;
                }
                storedId = field;
            }
        } catch (Exception ignored) {
        }

        DebugLog.log(StringDecoder.decodeString("").intern() + String.valueOf(storedId));
        return storedId;
    }

    /**
     * Returns the number stored right after the config header, or 0 when the file is missing,
     * parsing fails or the stored value is zero.
     */
    public static long readStoredLong() {
        long value = 0L;
        String configFilePath = PushConfig.configFilePath;
        try {
            byte[] readBytes = FileHelper.readBytes(PushConfig.configFilePath);
            if (readBytes == null) {
                DebugLog.log(StringDecoder.decodeString("").intern());
                return 0L;
            }
            String content = new String(ByteCipher.decrypt(readBytes, PushConfig.fileKey));
            // The header length depends on the marker: 7 characters are skipped when it is
            // present, otherwise 20. With content "<header>12345<sep>rest", the code cuts at <sep>
            // and parses 12345.
            if (content.contains(StringDecoder.decodeString("").intern())) {
                content = content.substring(7);
            } else {
                content = content.substring(20);
            }
            int indexOf = content.indexOf(StringDecoder.decodeString("").intern());
            if (indexOf >= 0) {
                content = content.substring(0, indexOf);
            }
            long parsed = Long.parseLong(content);
            if (parsed != 0L) {
                value = parsed;
            }
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
        }
        DebugLog.log(StringDecoder.decodeString("").intern() + String.valueOf(value));
        return value;
    }

    /**
     * getPackageInfo throws for a package that is not installed, and any exception here is read as
     * not installed.
     */
    private static boolean isPackageInstalled(String packageName) {
        try {
            PushConfig.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * XORs each byte of the client id with xorKey at the same index; for example 0x41 ^ 0x0F =
     * 0x4E. xorKey must be at least as long as the id's bytes, or indexing throws. Flags 0 is
     * Base64.DEFAULT, which wraps lines and ends with a newline.
     */
    public static void saveEncodedKey() {
        byte[] bytes = PushConfig.cid.getBytes();
        byte[] encoded = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            encoded[i] = (byte) (bytes[i] ^ PushConfig.xorKey[i]);
        }
        FileKeyValueStore fileKeyValueStore = FileKeyValueStore.getInstance();
        String value = Base64.encodeToString(encoded, 0);
        fileKeyValueStore.putValue(StringDecoder.decodeString("").intern(), value);
    }

    /**
     * Returns field 1 of the decrypted record at path. Gives null when the file is missing or the
     * field is the placeholder. Gives "" when there are fewer than three fields or decryption
     * fails.
     */
    private static String readSecondField(String path) {
        String field = "";
        try {
            byte[] readBytes = FileHelper.readBytes(path);
            if (readBytes == null) {
                DebugLog.log(StringDecoder.decodeString("").intern());
                return null;
            }
            String[] split = new String(ByteCipher.decrypt(readBytes, PushConfig.fileKey)).split(StringDecoder.decodeString("").intern());
            if (split.length > 2) {
                field = split[1];
                if (field != null && field.equals(StringDecoder.decodeString("").intern())) {
                    field = null;
                }
            }
        } catch (Exception ignored) {
        }
        DebugLog.log(StringDecoder.decodeString("").intern() + String.valueOf(field));
        return field;
    }

    private static String readSecondFieldOf(String path) {
        return readSecondField(path);
    }

    /**
     * Probes the fixed path by creating and then deleting a file. The boolean results of
     * createNewFile and delete are ignored, so this returns true whenever no exception is thrown.
     */
    public static boolean checkWritable() {
        try {
            File file = new File(StringDecoder.decodeString("").intern());
            if (!file.exists()) {
                file.createNewFile();
            }
            file.delete();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Reads the file named from name and returns field 3 of the first decryption that matches the
     * expected pattern. Returns null when the file is missing, no key matches, there are fewer
     * than four fields, the field is the placeholder, or anything throws.
     */
    public static String readStoredValue(String name) {
        String result = null;
        String value;
        try {
            byte[] readBytes = FileHelper.readBytes(StringDecoder.decodeString("").intern() + name + StringDecoder.decodeString("").intern());
            if (readBytes == null) {
                return null;
            }
            ArrayList<String> keys = new ArrayList<>();
            String defaultKeyHash = Hashing.hash(StringDecoder.decodeString("").intern());
            String emptyKeyHash = Hashing.hash("");
            // The altKey hash goes first only when fileKey equals the default-key hash or the
            // empty-input hash and altKey is set. The first matching key wins, so this order
            // decides which key is tried first.
            if (defaultKeyHash != null && (defaultKeyHash.equals(PushConfig.fileKey) || PushConfig.fileKey.equals(emptyKeyHash)) &&
                    !TextUtils.isEmpty(PushConfig.altKey)) {
                keys.add(Hashing.hash(PushConfig.altKey));
            }

            keys.add(PushConfig.fileKey);
            keys.add(emptyKeyHash);
            keys.add(Hashing.hash(StringDecoder.decodeString("").intern()));
            keys.add(defaultKeyHash);
            // The hashed device identifier, when one is available, is the last candidate key.
            String identifier = DeviceInfo.getDeviceId();
            if (!TextUtils.isEmpty(identifier)) {
                keys.add(Hashing.hash(identifier));
            }

            // Try each candidate key until the decrypted content matches the expected format.
            String pattern = StringDecoder.decodeString("").intern();
            Iterator<String> it = keys.iterator();
            String[] split;
            while (true) {
                if (!it.hasNext()) {
                    split = null;
                    break;
                }
                String key = it.next();

                // If decrypt throws for one key, the outer catch returns null at once, and the
                // keys after it are not tried.
                String decrypted = new String(ByteCipher.decrypt(readBytes, key));
                if (Pattern.matches(pattern, decrypted)) {
                    split = decrypted.split(StringDecoder.decodeString("").intern());
                    break;
                }
            }
            // At least four fields are needed, because index 3 is read next.
            if (split == null || split.length <= 3) {
                return result;
            }
            value = split[3];
        } catch (Exception e) {
            return result;
        }
        if (value != null && value.equals(StringDecoder.decodeString("").intern())) {
            return result;
        }
        result = value;
        return result;
    }
}
