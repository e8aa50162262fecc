/*
 * Uploads cached scan event batches and then clears what was sent. When ScanChecks reports the
 * cache as stale, run swaps deviceId for a fixed value. It then loads batches from ConfigLoader
 * keyed by strings, sends each through EventUploader and removes the matching stored keys from
 * PrefsStore. After a stale cache it also refreshes TokenKeyStore and writes the current token
 * back to TokenStore.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.util.List;
import java.util.Map;

public class DataSyncTask implements ScanTask {
    /**
     * Captured from AppContextHolder when the task is constructed, not when it runs.
     */
    public Context context = AppContextHolder.getContext();
    public String eventType;
    public String deviceId;
    public String appId;

    public DataSyncTask(String type, String token, String id) {
        this.eventType = type;
        this.deviceId = token;
        this.appId = id;
    }

    private void uploadBatch(String key, List<ScanResultJson> batch) {
        // The batch key is split into two strings, which together with appId address the upload.
        Pair pair = StringUtil.splitToPair(key);
        String first = (String) pair.first;
        String second = (String) pair.second;
        new EventUploader(batch, first, second, appId).flush();
    }

    @Override
    public void run() {
        String TAG = StringDecoder.decodeString("").intern();
        Logger2.info(TAG, StringDecoder.decodeString("").intern());

        boolean shouldClear = ScanChecks.isCacheStale(context);
        String emptyToken = StringDecoder.decodeString("").intern();
        if (shouldClear) {
            Logger2.info(TAG, StringDecoder.decodeString("").intern());
            // Overwrites the deviceId given to the constructor, so the later load and clean-up
            // both use the replacement value.
            this.deviceId = emptyToken;
        }

        Map<String, List<ScanResultJson>> batches =
                ConfigLoader.loadMerged(context, this.eventType, this.deviceId);

        // Nothing loaded means nothing to send or clear, so it logs the event type and device id
        // and returns early.
        if (batches.size() == 0) {
            Object[] tail = new Object[2];
            tail[0] = this.eventType;
            tail[1] = this.deviceId;
            Logger2.log(TAG, StringDecoder.decodeString("").intern(), tail);
            return;
        }

        for (Map.Entry<String, List<ScanResultJson>> entry : batches.entrySet()) {
            uploadBatch(entry.getKey(), entry.getValue());
        }

        String keySuffix = StringDecoder.decodeString("").intern();
        String keySuffix2 = StringDecoder.decodeString("").intern();

        // With the replacement value, every entry under both preference names is removed;
        // otherwise only the entry for the joined eventType and deviceId is removed.
        if (emptyToken.equals(this.deviceId)) {
            PrefsStore.removeKeys(context, keySuffix2);
            PrefsStore.removeKeys(context, keySuffix);
        } else {
            String joined = StringUtil.joinIfNotDefault(this.eventType, this.deviceId);
            PrefsStore.removeKeys(context, keySuffix2, joined);
            PrefsStore.removeKeys(context, keySuffix, joined);
        }

        if (shouldClear) {
            Logger2.info(TAG, StringDecoder.decodeString("").intern());
            // Runs only after the uploads and clean-up, and only when the cache was found stale.
            TokenKeyStore.getInstance().refresh();
            String t = TokenStore.INSTANCE.getToken();
            TokenStore.INSTANCE.setToken(t);
        }
    }
}
