/*
 * Filled from the server's value object by parseValue, which BasicPushStatus calls during
 * construction. The no-argument constructor leaves both switches false, to be set by hand.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Answer to a switch request: whether notification and pass-through messages are on.
 */
public class PushSwitchStatus extends BasicPushStatus {
    private boolean switchNotificationMessage;
    private boolean switchThroughMessage;

    public PushSwitchStatus() {
    }

    public PushSwitchStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValue(JSONObject value) {
        // optBoolean gives false for a missing or non-boolean key, so an absent switch reads as
        // off.
        switchNotificationMessage = value.optBoolean(StringDecoder.decodeString("").intern());
        switchThroughMessage = value.optBoolean(StringDecoder.decodeString("").intern());
    }

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }

    public void setSwitchNotificationMessage(boolean on) {
        this.switchNotificationMessage = on;
    }

    public boolean isSwitchThroughMessage() {
        return switchThroughMessage;
    }

    public void setSwitchThroughMessage(boolean on) {
        this.switchThroughMessage = on;
    }
}
