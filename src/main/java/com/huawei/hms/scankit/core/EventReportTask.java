/*
 * Stores one scan event as an encrypted record in a JSON array kept in preferences. The
 * constructor turns the timestamp into a string and, when ValueCache.contains accepts the id,
 * attaches a session id and a new-session flag from SessionRegistry. run drops the event if the
 * store file is over the configured size. Otherwise it appends the record to the array stored
 * under the key for appId and channel, and asks EventReporter to report once the array grows past
 * the batch limit.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReportTask implements ScanTask {
    public String eventType;
    public JSONObject payload;
    public String appId;
    public String channel;
    public String timestamp;
    /**
     * Stays null, as does flag, when ValueCache.contains returns false for the id.
     */
    public String token;
    public Boolean flag;
    public Context context = AppContextHolder.getContext();

    public EventReportTask(String type, JSONObject data, String id, String channel, long timestamp) {
        this.eventType = type;
        this.payload = data;
        this.appId = id;
        this.channel = channel;
        this.timestamp = String.valueOf(timestamp);
        if (ValueCache.contains(id, StringDecoder.decodeString("").intern())) {
            SessionTracker session = SessionRegistry.getInstance().forKey(id, timestamp);
            this.token = session.getSessionId();
            this.flag = session.isNewSession();
        }
    }

    @Override
    public void run() {
        String TAG = StringDecoder.decodeString("").intern();
        Logger2.info(TAG, StringDecoder.decodeString("").intern());

        int maxStorageMb = AppContextHolder.getMaxSizeMb();
        int maxUploadKb = CacheAccessor.getBatchSize(this.appId, this.channel);
        String storeName = StringDecoder.decodeString("").intern();

        // Converts megabytes to bytes, so a limit of 5 gives 5242880. An oversized store means the
        // event is dropped after a report with an empty app id.
        if (ScanChecks.isFileTooLarge(context, storeName, 1048576 * maxStorageMb)) {
            Logger2.info(StringDecoder.decodeString("").intern(),
                    StringDecoder.decodeString("").intern());
            EventReporter.getInstance().reportThrottled("", StringDecoder.decodeString("").intern());
            return;
        }

        ScanResultJson record = new ScanResultJson();
        record.setErrorInfo(this.eventType);
        record.setPayload(this.payload.toString());
        record.setScanType(this.channel);
        record.setTime(this.timestamp);
        record.setPackageName(this.token);
        // A null flag is stored as null rather than as the text "null".
        record.setVersion(this.flag == null ? null : String.valueOf(this.flag));

        JSONObject encrypted;
        try {
            // If encryption fails, the event is dropped after logging and nothing is stored.
            encrypted = record.toEncryptedJson();
        } catch (JSONException e) {
            Logger2.error(TAG, StringDecoder.decodeString("").intern());
            return;
        }

        String key = StringUtil.joinIfNotDefault(this.appId, this.channel);
        String prefsName = storeName;
        // Defaults to an empty string when nothing is stored, which org.json rejects, so the catch
        // below also covers the first event for a key.
        String stored = PrefsStore.getString(context, prefsName, key, "");

        JSONArray batch;
        try {
            batch = new JSONArray(stored);
        } catch (JSONException e) {
            Logger2.info(TAG, StringDecoder.decodeString("").intern());
            batch = new JSONArray();
        }

        batch.put(encrypted);
        PrefsStore.putString(context, prefsName, key, batch.toString());

        // Compares the characters of the serialized array, not bytes, against a limit given in
        // kilobytes; a limit of 64 triggers above 65536 characters. The event has already been
        // saved either way.
        if (batch.toString().length() > maxUploadKb * 1024) {
            EventReporter.getInstance().reportThrottled(this.appId, this.channel);
        }
    }
}
