package com.meizu.cloud.pushsdk.notification.model;

import org.json.JSONObject;

/**
 * Alerts of a notification and whether it shows as heads-up.
 * JSON: {"sound": bool, "lights": bool, "vibrate": bool, "headUp": bool}.
 */
public class AdvanceSetting {
    private final NotifyType notifyType = new NotifyType();
    private boolean headUpNotification;

    public static AdvanceSetting fromJson(JSONObject json) {
        AdvanceSetting setting = new AdvanceSetting();
        setting.notifyType.setSound(json.optBoolean("sound", true));
        setting.notifyType.setLights(json.optBoolean("lights", true));
        setting.notifyType.setVibrate(json.optBoolean("vibrate", true));
        setting.headUpNotification = json.optBoolean("headUp");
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
