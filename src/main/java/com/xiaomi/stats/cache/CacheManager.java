/*
 * Collects performance records in memory by type and name, merges repeats, flushes each group to a
 * numbered file under the app's external files directory, and later reads those files back for
 * upload. addRecord does nothing until setCacheMap supplies a map; flush writes every group and
 * then empties that same map. uploadCachedFiles asks ReportHelper to move files between two
 * decoded locations, then parses each listed file with CacheFiles.readRecords, deletes it, and
 * hands the JSON strings to sendRecords, which subclasses may override.
 */
package com.xiaomi.stats.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.push.ReportHelper;

import com.xiaomi.stats.model.BaseRecord;
import com.xiaomi.stats.model.PerfRecord;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CacheManager implements CacheStore {
    protected Context context;
    /**
     * Outer key is type joined with name; inner key is CacheFiles.buildKey, so every inner map
     * holds records with one type and name.
     */
    private HashMap<String, HashMap<String, BaseRecord>> cacheMap;

    public CacheManager(Context context) {
        this.context = context;
    }

    @Override
    public final void uploadCachedFiles() {
        ReportHelper.moveFiles(context, StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        File[] files = ReportHelper.listFiles(context, StringDecoder.decodeString("").intern());
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    // The file is parsed before it is deleted, and it is deleted even when no line
                    // parsed.
                    List<String> records = CacheFiles.readRecords(file.getAbsolutePath());
                    file.delete();
                    sendRecords(records);
                }
            }
        }
    }

    @Override
    public final void addRecord(BaseRecord baseRecord) {
        // Records that are not PerfRecords, and any call made before setCacheMap, are dropped.
        if (!(baseRecord instanceof PerfRecord)) {
            return;
        }
        if (cacheMap == null) {
            return;
        }
        PerfRecord perfRecord = (PerfRecord) baseRecord;
        String groupKey = String.valueOf(perfRecord.type) + StringDecoder.decodeString("").intern() + perfRecord.name;
        String recordKey = CacheFiles.buildKey(perfRecord);
        HashMap<String, BaseRecord> hashMap = cacheMap.get(groupKey);
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }
        PerfRecord cached = (PerfRecord) hashMap.get(recordKey);
        // The incoming record takes on the cached totals and replaces the cached entry, keeping
        // one running sum per key; for example, a cached duration of 100 plus an incoming 40
        // stores 140. The caller's record object is changed in place.
        if (cached != null) {
            perfRecord.duration += cached.duration;
            perfRecord.timestamp += cached.timestamp;
        }
        hashMap.put(recordKey, perfRecord);
        // Putting the group back is what stores a newly created inner map; for an existing group
        // it is a harmless overwrite.
        cacheMap.put(groupKey, hashMap);
    }

    @Override
    public final void setCacheMap(HashMap<String, HashMap<String, BaseRecord>> hashMap) {
        cacheMap = hashMap;
    }

    public void sendRecords(List<String> list) {
        ReportHelper.uploadReports(context, list);
    }

    @Override
    public final void flush() {
        String fileName;
        HashMap<String, HashMap<String, BaseRecord>> hashMap = cacheMap;
        if (hashMap == null) {
            return;
        }
        if (hashMap.size() > 0) {
            for (String groupKey : cacheMap.keySet()) {
                HashMap<String, BaseRecord> records = cacheMap.get(groupKey);
                if (records != null && records.size() > 0) {
                    BaseRecord[] recordArray = new BaseRecord[records.size()];
                    records.values().toArray(recordArray);
                    // Every record in a group shares a type and name, so the first record names
                    // the file. A type of zero or less, or an empty name, leaves the file name
                    // empty.
                    BaseRecord baseRecord = recordArray[0];
                    int type = baseRecord.type;
                    String name = baseRecord.name;
                    if (type <= 0 || TextUtils.isEmpty(name)) {
                        fileName = "";
                    } else {
                        fileName = String.valueOf(type) + StringDecoder.decodeString("").intern() + name;
                    }
                    String basePath = null;
                    String targetPath = null;
                    File externalFilesDir = context.getExternalFilesDir(StringDecoder.decodeString("").intern());
                    // Without external storage, an error is logged, basePath stays null, and the
                    // group is not written.
                    if (externalFilesDir == null) {
                        Logger.error(StringDecoder.decodeString("").intern());
                    } else {
                        if (!externalFilesDir.exists()) {
                            externalFilesDir.mkdirs();
                        }
                        basePath = new File(externalFilesDir, fileName).getAbsolutePath();
                    }
                    // Use the first of up to 20 numbered files that is available.
                    if (!TextUtils.isEmpty(basePath)) {
                        int index = 0;
                        while (true) {
                            if (index >= 20) {
                                break;
                            }
                            String candidate = basePath + index;
                            // ReportHelper.isWritable decides each candidate from index 0 up; if
                            // none of the 20 qualifies, the group is not written.
                            if (ReportHelper.isWritable(context, candidate)) {
                                targetPath = candidate;
                                break;
                            }
                            index++;
                        }
                    }
                    if (!TextUtils.isEmpty(targetPath)) {
                        CacheFiles.appendRecords(targetPath, recordArray);
                    }
                }
            }
        }
        // Clearing runs after every group, so groups that were not written are discarded too.
        cacheMap.clear();
    }
}
