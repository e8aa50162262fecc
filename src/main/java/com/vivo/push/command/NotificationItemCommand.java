/*
 * Carries a notification under code 5 as content text, a long message id, the item as JSON, an
 * extra string and a byte payload, all under decoded keys. readFrom restores the plain fields
 * first, then parses the JSON and copies the message id into the item, so the item and the command
 * agree on it.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.util.NotificationJsonUtils;

public final class NotificationItemCommand extends PushMessage {

    private String content;
    private InsideNotificationItem item;
    private long msgId;
    private String extra;
    private byte[] payload;

    public NotificationItemCommand() {
        super(5);
    }

    /**
     * Stores the channelId argument as content; extra and payload stay null, so writeTo puts null
     * for both unless readFrom filled them.
     */
    public NotificationItemCommand(String channelId, long msgId, InsideNotificationItem item) {
        super(5);
        this.content = channelId;
        this.msgId = msgId;
        this.item = item;
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {

        commandMessage.putString(StringDecoder.decodeString("").intern(), content);

        commandMessage.putLong(StringDecoder.decodeString("").intern(), msgId);

        commandMessage.putString(StringDecoder.decodeString("").intern(), NotificationJsonUtils.toJson(item));

        commandMessage.putString(StringDecoder.decodeString("").intern(), extra);

        commandMessage.putByteArray(StringDecoder.decodeString("").intern(), payload);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        this.content = commandMessage.getString(StringDecoder.decodeString("").intern());
        // A missing id reads back as -1, and that -1 is then copied into the item.
        this.msgId = commandMessage.getLong(StringDecoder.decodeString("").intern(), -1L);
        this.extra = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.payload = commandMessage.getByteArray(StringDecoder.decodeString("").intern());
        final String notificationItem = commandMessage.getString(StringDecoder.decodeString("").intern());
        // Empty JSON keeps any item passed to the constructor, and that item still gets the id
        // just read.
        if (!TextUtils.isEmpty(notificationItem)) {
            this.item = NotificationJsonUtils.fromJson(notificationItem);
        }

        if (item != null) {
            this.item.setMsgId(msgId);
        }
    }

    public final String getContent() {
        return this.content;
    }

    public final long getMsgId() {
        return this.msgId;
    }

    public final InsideNotificationItem getItem() {
        return this.item;
    }
}
