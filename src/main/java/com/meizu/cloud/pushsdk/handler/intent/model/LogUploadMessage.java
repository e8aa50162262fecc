/*
 * Parses a log-upload command: the control message, package name and task id become a PushPayload,
 * and the settings JSON gives log paths, a size cap and a wifi-only flag.
 */
package com.meizu.cloud.pushsdk.handler.intent.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.handler.model.PushPayload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A log-upload command: the control message (statistics) and the upload settings
 * (hidden keys): paths (dirs relative to the storage root), max size in KB, wifi only (bool).
 */
public class LogUploadMessage {
    private final PushPayload messageInfo;
    private final List<String> logPaths = new ArrayList<String>();
    /**
     * Long.MAX_VALUE means no cap; it stays when settings are empty, lack the key or fail to
     * parse.
     */
    private long maxSize = Long.MAX_VALUE;
    private boolean wifiOnly;

    public LogUploadMessage(String uploadSettings, String controlMessage, String packageName, String taskId) {
        this.messageInfo = new PushPayload(controlMessage, packageName, taskId);
        if (!TextUtils.isEmpty(uploadSettings)) {
            try {
                JSONObject json = new JSONObject(uploadSettings);
                JSONArray paths = json.optJSONArray(StringDecoder.decodeString("").intern());
                // A missing or non-array paths value leaves the list empty; non-string entries
                // become text through optString.
                for (int i = 0; paths != null && i < paths.length(); i++) {
                    logPaths.add(paths.optString(i));
                }
                maxSize = json.optLong(StringDecoder.decodeString("").intern(), Long.MAX_VALUE);
                wifiOnly = json.optBoolean(StringDecoder.decodeString("").intern());
            } catch (Exception e) {
                // Clearing drops paths added before a failure, so a failed parse leaves no paths
                // at all.
                logPaths.clear();
            }
        }
    }

    public PushPayload getMessageInfo() {
        return messageInfo;
    }

    /**
     * Returns the list itself, so a caller's edits change this message's paths.
     */
    public List<String> getLogPaths() {
        return logPaths;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }
}
