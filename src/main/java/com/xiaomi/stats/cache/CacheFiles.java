/*
 * Stores performance records as text lines, each pairing a key built from type, name, sequence and
 * count with that key's accumulated duration and timestamp totals. appendRecords locks a companion
 * file beside the data file, loads the existing lines into a map with readMap, adds each record's
 * values onto the stored totals and rewrites the whole file with writeMap. readRecords takes a
 * lock the same way, rebuilds each line into a PerfRecord through parseRecord and parseCounts,
 * returns them as JSON strings, and then deletes the companion file. Failures are logged rather
 * than thrown, so callers always get a result or a silent no-op.
 */
package com.xiaomi.stats.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.push.IoUtils;

import com.xiaomi.stats.model.BaseRecord;
import com.xiaomi.stats.model.PerfRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CacheFiles {
    /**
     * Joins type, name, sequence and count with decoded separators; appendRecords merges totals
     * under this key, so records that agree on all four fields end up on one line, and parseRecord
     * splits it back into the same four fields.
     */
    public static String buildKey(PerfRecord perfRecord) {
        return perfRecord.type + StringDecoder.decodeString("").intern() + perfRecord.name + StringDecoder.decodeString("").intern() + perfRecord.sequence + StringDecoder.decodeString("").intern() + perfRecord.count;
    }

    /**
     * Returns an empty list for an empty path or a missing file; otherwise one JSON string per
     * fully parsed line. An exception partway through is logged and the lines gathered so far are
     * still returned.
     */
    public static List<String> readRecords(String str) {
        PerfRecord record;
        long[] counts;
        FileLock fileLock = null;
        ArrayList<String> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return arrayList;
        }
        File source = new File(str);
        if (!source.exists()) {
            return arrayList;
        }
        File file = null;
        RandomAccessFile randomAccessFile = null;
        BufferedReader bufferedReader = null;
        try {
            // Hold a lock on the companion lock file while reading.
            file = new File(str + StringDecoder.decodeString("").intern());
            IoUtils.createFileIfMissing(file);
            randomAccessFile = new RandomAccessFile(file, StringDecoder.decodeString("").intern());
            // lock() blocks until the lock is granted, so an appendRecords holding a lock on the
            // same companion file finishes its rewrite before any line is read here.
            fileLock = randomAccessFile.getChannel().lock();
            bufferedReader = new BufferedReader(new FileReader(str));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Each line must split into a non-empty key part and a non-empty counts part;
                // lines where parseRecord or parseCounts returns null are skipped without stopping
                // the loop.
                String[] parts = line.split(StringDecoder.decodeString("").intern());
                if (parts.length >= 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]) && (record = parseRecord(parts[0])) != null && (counts = parseCounts(parts[1])) != null) {
                    // counts[0] and counts[1] come back in the order appendRecords writes them, so
                    // the first value is the duration total and the second the timestamp total.
                    record.duration = counts[0];
                    record.timestamp = counts[1];
                    if (record != null) {
                        arrayList.add(record.toJsonString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            // The lock is released before its channel is closed, and the companion file is deleted
            // after every read; appendRecords recreates it through createFileIfMissing when
            // needed.
            if (fileLock != null && fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (IOException e2) {
                    Logger.log(e2);
                }
            }
            IoUtils.closeQuietly(randomAccessFile);
            IoUtils.closeQuietly(bufferedReader);
            if (file != null) {
                file.delete();
            }
        }
        return arrayList;
    }

    /**
     * Deletes any existing file and writes one key, separator, value line per entry, in map
     * iteration order; an empty path or a null or empty map returns before the delete, leaving the
     * old file unchanged.
     */
    private static void writeMap(String str, HashMap<String, String> hashMap) {
        if (!TextUtils.isEmpty(str) && hashMap != null && hashMap.size() != 0) {
            File file = new File(str);
            BufferedWriter bufferedWriter = null;
            if (file.exists()) {
                file.delete();
            }
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                for (String key : hashMap.keySet()) {
                    String value = hashMap.get(key);
                    bufferedWriter.write(key + StringDecoder.decodeString("").intern() + value);
                    bufferedWriter.newLine();
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                IoUtils.closeQuietly(bufferedWriter);
            }
        }
    }

    /**
     * Does nothing for an empty array or empty path. Each non-null element is cast to PerfRecord,
     * so any other BaseRecord subtype throws inside the try, the Throwable handler logs a warning,
     * and the file is not rewritten.
     */
    public static void appendRecords(String str, BaseRecord[] records) {
        if (records.length <= 0 || TextUtils.isEmpty(str)) {
            return;
        }
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;
        try {
            File file = new File(str + StringDecoder.decodeString("").intern());
            IoUtils.createFileIfMissing(file);
            randomAccessFile = new RandomAccessFile(file, StringDecoder.decodeString("").intern());
            fileLock = randomAccessFile.getChannel().lock();
            // Reading, merging and rewriting all happen while the lock is held, so another locked
            // append cannot write between this read and this write.
            HashMap<String, String> map = readMap(str);
            int length = records.length;
            for (int i = 0; i < length; i++) {
                BaseRecord baseRecord = records[i];
                if (baseRecord != null) {
                    PerfRecord perfRecord = (PerfRecord) baseRecord;
                    String key = buildKey(perfRecord);
                    long duration = perfRecord.duration;
                    long timestamp = perfRecord.timestamp;
                    // Records with an empty key, a duration of zero or less, or a negative
                    // timestamp are skipped and add nothing.
                    if (!TextUtils.isEmpty(key) && duration > 0 && timestamp >= 0) {
                        String stored = map.get(key);
                        boolean empty = TextUtils.isEmpty(stored);
                        String separator = StringDecoder.decodeString("").intern();
                        if (empty) {
                            map.put(key, duration + separator + timestamp);
                        } else {
                            // Merge with the counts already stored for this key.
                            long[] counts = parseCounts(stored);
                            // An unusable stored value is replaced by the new record's values;
                            // otherwise both fields are summed. Example: stored totals 300 and 5
                            // plus a record with duration 200 and timestamp 2 store 500 and 7. A
                            // stored value with fewer than two parts parses to 0 and 0, so it is
                            // replaced.
                            if (counts == null || counts[0] <= 0 || counts[1] < 0) {
                                map.put(key, duration + separator + timestamp);
                            } else {
                                map.put(key, (duration + counts[0]) + separator + (timestamp + counts[1]));
                            }
                        }
                    }
                }
            }
            // The whole map goes back to disk, including entries readMap loaded that no record
            // touched.
            writeMap(str, map);
        } catch (Throwable e) {
            Logger.warn(StringDecoder.decodeString("").intern());
        } finally {
            if (fileLock != null && fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
            IoUtils.closeQuietly(randomAccessFile);
        }
    }

    /**
     * Parses the first two trimmed parts as longs. Fewer than two parts gives {0, 0}; a
     * non-numeric part is logged and gives null.
     */
    private static long[] parseCounts(String str) {
        long[] counts = new long[2];
        try {
            String[] parts = str.split(StringDecoder.decodeString("").intern());
            if (parts.length >= 2) {
                counts[0] = Long.parseLong(parts[0].trim());
                counts[1] = Long.parseLong(parts[1].trim());
            }
            return counts;
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    /**
     * Reads each line with two non-empty parts into the map, so a later line with the same key
     * overwrites an earlier one; a read error keeps the entries already loaded.
     */
    private static HashMap<String, String> readMap(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(str) && new File(str).exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(str));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    String[] parts = line.split(StringDecoder.decodeString("").intern());
                    if (parts.length >= 2 && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1])) {
                        hashMap.put(parts[0], parts[1]);
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                IoUtils.closeQuietly(bufferedReader);
            }
        }
        return hashMap;
    }

    /**
     * Needs four non-empty parts, otherwise returns null. Type, sequence and count are parsed as
     * integers; if one fails to parse, the failure is logged and the record built so far is
     * returned with the remaining fields left unset.
     */
    private static PerfRecord parseRecord(String str) {
        PerfRecord perfRecord = null;
        try {
            String[] parts = TextUtils.isEmpty(str) ? null : str.split(StringDecoder.decodeString("").intern());
            if (parts == null || parts.length < 4 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1]) || TextUtils.isEmpty(parts[2]) || TextUtils.isEmpty(parts[3])) {
                return null;
            }
            perfRecord = new PerfRecord();
            perfRecord.type = Integer.parseInt(parts[0]);
            perfRecord.name = parts[1];
            perfRecord.sequence = Integer.parseInt(parts[2]);
            perfRecord.count = Integer.parseInt(parts[3]);
        } catch (Exception e) {
            Logger.warn(StringDecoder.decodeString("").intern());
        }
        return perfRecord;
    }
}
