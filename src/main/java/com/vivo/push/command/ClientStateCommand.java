/*
 * A ValueCommand fixed to code 6 that adds no fields of its own; its writeTo and readFrom only
 * delegate, so it carries just the inherited string and int values.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class ClientStateCommand extends ValueCommand {

    public ClientStateCommand() {
        super(6);
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
    }

}
