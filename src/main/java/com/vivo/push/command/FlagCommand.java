/*
 * Carries a single int under code 2011 and reports itself as a special command; readFrom passes 0
 * as the fallback, so a message without the value leaves it as on a freshly built instance.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public final class FlagCommand extends PushMessage {
    private int value = 0;

    public FlagCommand() {
        super(2011);
    }

    @Override
    public final boolean isSpecialCommand() {
        return true;
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        commandMessage.putInt(StringDecoder.decodeString("").intern(), this.value);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        this.value = commandMessage.getInt(StringDecoder.decodeString("").intern(), 0);
    }

    /**
     * Returns 0 until readFrom sets a stored value.
     */
    public final int getValue() {
        return this.value;
    }
}
