package com.igexin.push.config;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;

import org.json.JSONObject;

/** Reads the config JSON (from the server or the saved copy) into RemoteConfig and ServerConfig. */
public final class ConfigParser {
    private ConfigParser() {
    }

    public static void parse(String json, boolean fromServer) {
        try {
            JSONObject config = new JSONObject(json);
            RemoteConfig.tagEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.tagEnabled);
            RemoteConfig.clickFeedbackEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.clickFeedbackEnabled);
            RemoteConfig.silentTimeEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.silentTimeEnabled);
            RemoteConfig.socketTimeoutEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.socketTimeoutEnabled);
            RemoteConfig.binaryMessageEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.binaryMessageEnabled);
            RemoteConfig.heartbeatIntervalEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.heartbeatIntervalEnabled);
            RemoteConfig.feedbackEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), RemoteConfig.feedbackEnabled);
            RemoteConfig.alarmInterval = config.optInt(StringDecoder.decodeString("").intern(), RemoteConfig.alarmInterval);
            RemoteConfig.maxRetryCount = config.optInt(StringDecoder.decodeString("").intern(), RemoteConfig.maxRetryCount);
            ServerConfig.biUploadEnabled = config.optBoolean(StringDecoder.decodeString("").intern(), ServerConfig.biUploadEnabled);
            if (fromServer) {
                DebugLog.log(StringDecoder.decodeString("").intern() + json);
            }
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e);
        }
    }
}
