/*
 * Wraps an UnvarnishedMessage under code 3 as JSON on top of TimedCommand's fields. readFrom
 * builds the message from the JSON and gives it the time as its message id; writeTo and
 * getMessageJson turn it back into JSON through unpackToJson.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.model.UnvarnishedMessage;

public final class UnvarnishedMessageCommand extends TimedCommand {
    protected UnvarnishedMessage message;

    public UnvarnishedMessageCommand() {
        super(3);
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        final String json = this.message.unpackToJson();
        commandMessage.putString(StringDecoder.decodeString("").intern(), json);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        final String messageJson = commandMessage.getString(StringDecoder.decodeString("").intern());
        // Empty JSON leaves message as it was, null on a fresh instance, and getMessageJson then
        // returns null.
        if (!TextUtils.isEmpty(messageJson)) {
            this.message = new UnvarnishedMessage(messageJson);
            this.message.setMsgId(getTime());
        }
    }

    public final UnvarnishedMessage getMessage() {
        return this.message;
    }

    public final String getMessageJson() {
        return this.message == null ? null : message.unpackToJson();
    }
}
