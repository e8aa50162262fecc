package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * The window in which a message may be shown, epoch ms as decimal strings.
 * JSON, under hidden keys: start and end time.
 */
public class TimeDisplaySetting {
    private final boolean timeDisplay;
    private final String startShowTime;
    private final String endShowTime;

    public TimeDisplaySetting(boolean timeDisplay, String startShowTime, String endShowTime) {
        this.timeDisplay = timeDisplay;
        this.startShowTime = startShowTime;
        this.endShowTime = endShowTime;
    }

    public static TimeDisplaySetting fromJson(JSONObject json) {
        return new TimeDisplaySetting(true, json.optString(StringDecoder.decodeString("").intern(), "0"), json.optString(StringDecoder.decodeString("").intern(), String.valueOf(Long.MAX_VALUE)));
    }

    public boolean isTimeDisplay() {
        return timeDisplay;
    }

    public String getStartShowTime() {
        return startShowTime;
    }

    public String getEndShowTime() {
        return endShowTime;
    }
}
