/*
 * Filled from JSON by fromJson; StyledNotification reads only priorityDisplay from it and treats 1
 * as high priority.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Sound title and display priority of a notification (0 normal, 1 high).
 * JSON, under hidden keys: sound title, priority.
 */
public class AdvanceSettingEx {
    private String soundTitle;
    private int priorityDisplay;

    public static AdvanceSettingEx fromJson(JSONObject json) {
        AdvanceSettingEx setting = new AdvanceSettingEx();
        // A missing sound title stays null, not an empty string.
        setting.soundTitle = json.optString(StringDecoder.decodeString("").intern(), null);
        // A missing or non-numeric priority becomes 0, the normal level.
        setting.priorityDisplay = json.optInt(StringDecoder.decodeString("").intern());
        return setting;
    }

    public String getSoundTitle() {
        return soundTitle;
    }

    public void setSoundTitle(String soundTitle) {
        this.soundTitle = soundTitle;
    }

    public int getPriorityDisplay() {
        return priorityDisplay;
    }

    public void setPriorityDisplay(int priorityDisplay) {
        this.priorityDisplay = priorityDisplay;
    }
}
