/*
 * Base for commands that carry one string and one int: writeTo puts both under decoded keys and
 * readFrom restores them, and each subclass shown calls these first before handling its own
 * fields.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public class ValueCommand extends PushMessage {

    private String stringValue = null;
    private int intValue = 0;

    public ValueCommand(int type) {
        super(type);
    }

    @Override
    protected void writeTo(CommandMessage commandMessage) {
        commandMessage.putString(StringDecoder.decodeString("").intern(), this.stringValue);
        commandMessage.putInt(StringDecoder.decodeString("").intern(), this.intValue);
    }

    @Override
    protected void readFrom(CommandMessage commandMessage) {
        this.stringValue = commandMessage.getString(StringDecoder.decodeString("").intern());
        // The current int is the fallback, so a missing key keeps 0 on a fresh instance.
        this.intValue = commandMessage.getInt(StringDecoder.decodeString("").intern(), this.intValue);
    }

    @Override
    public String toString() {
        return StringDecoder.decodeString("").intern();
    }

    public final String getStringValue() {
        return this.stringValue;
    }

    public final int getIntValue() {
        return this.intValue;
    }
}
