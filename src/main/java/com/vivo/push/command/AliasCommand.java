/*
 * Carries one alias string as a PushMessage built with the fixed code 2008: writeTo stores the
 * alias in a CommandMessage under a decoded key, and readFrom reads it back into the field.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public final class AliasCommand extends PushMessage {
    private String alias;

    /**
     * Leaves alias null until readFrom fills it, so writeTo on such an instance puts null.
     */
    public AliasCommand() {
        super(2008);
    }

    public AliasCommand(String alias) {
        super(2008);
        this.alias = alias;
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        commandMessage.putString(StringDecoder.decodeString("").intern(), this.alias);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        this.alias = commandMessage.getString(StringDecoder.decodeString("").intern());
    }

}
