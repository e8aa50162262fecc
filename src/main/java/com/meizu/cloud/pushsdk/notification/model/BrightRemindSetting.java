package com.meizu.cloud.pushsdk.notification.model;

/**
 * Whether the message is shown only while the screen is on.
 */
public class BrightRemindSetting {
    private final boolean brightRemind;

    public BrightRemindSetting(boolean brightRemind) {
        this.brightRemind = brightRemind;
    }

    public boolean getIsBrightRemind() {
        return brightRemind;
    }
}
