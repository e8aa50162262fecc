/*
 * Carries a notification item as JSON on top of TimedCommand's text and time. readFrom parses the
 * JSON into an InsideNotificationItem and stamps it with the time as its message id; writeTo
 * serializes the current item again and overwrites the stored JSON with the result.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.NotificationJsonUtils;

public final class NotificationCommand extends TimedCommand {

    private String json;
    protected InsideNotificationItem item;

    public NotificationCommand() {
        super(4);
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        this.json = NotificationJsonUtils.toJson(item);
        commandMessage.putString(StringDecoder.decodeString("").intern(), this.json);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        this.json = commandMessage.getString(StringDecoder.decodeString("").intern());
        // Empty or absent JSON leaves item as it was; a parsed item gets the time, which is -1
        // when that key was missing.
        if (!TextUtils.isEmpty(this.json)) {
            this.item = NotificationJsonUtils.fromJson(this.json);
            if (this.item != null) {
                this.item.setMsgId(getTime());
            }
        }
    }

    public final String getJson() {
        // Prefers the JSON last read or written and serializes the item only when that string is
        // empty.
        if (TextUtils.isEmpty(this.json)) {
            return this.item == null ? null : NotificationJsonUtils.toJson(this.item);
        }
        return this.json;
    }

    public final InsideNotificationItem getItem() {
        return this.item;
    }
}
