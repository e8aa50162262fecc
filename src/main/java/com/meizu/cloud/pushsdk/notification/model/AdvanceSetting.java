/*
 * Filled from a JSON object by fromJson and read by StyledNotification when it chooses alert
 * defaults and priority.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Alerts of a notification and whether it shows as heads-up.
 * JSON, under hidden keys: sound, lights, vibrate, head-up (booleans).
 */
public class AdvanceSetting {
    /**
     * Created with the object and never replaced, so the NotifyType that getNotifyType returns can
     * be changed in place.
     */
    private final NotifyType notifyType = new NotifyType();
    private boolean headUpNotification;

    public static AdvanceSetting fromJson(JSONObject json) {
        AdvanceSetting setting = new AdvanceSetting();
        // Sound, lights and vibrate default to true when their key is absent, so an empty object
        // keeps every alert on; head-up defaults to false.
        setting.notifyType.setSound(json.optBoolean(StringDecoder.decodeString("").intern(), true));
        setting.notifyType.setLights(json.optBoolean(StringDecoder.decodeString("").intern(), true));
        setting.notifyType.setVibrate(json.optBoolean(StringDecoder.decodeString("").intern(), true));
        setting.headUpNotification = json.optBoolean(StringDecoder.decodeString("").intern());
        return setting;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public boolean isHeadUpNotification() {
        return headUpNotification;
    }

    public void setHeadUpNotification(boolean headUp) {
        this.headUpNotification = headUp;
    }
}
