/*
 * Adds a long id and an int type to TimedCommand's text and time, which in turn sit on
 * ValueCommand's string and int. Both writeTo and readFrom first let the superclasses handle their
 * keys, then handle these two fields.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class LongIdCommand extends TimedCommand {
    private long id = -1;
    private int type;

    public LongIdCommand() {
        super(20);
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        commandMessage.putLong(StringDecoder.decodeString("").intern(), this.id);
        commandMessage.putInt(StringDecoder.decodeString("").intern(), this.type);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        // The current id is the fallback, so a missing key keeps -1.
        this.id = commandMessage.getLong(StringDecoder.decodeString("").intern(), this.id);
        this.type = commandMessage.getInt(StringDecoder.decodeString("").intern(), 0);
    }

    /**
     * Treats -1, the initial value, as no id: an id of 42 gives "42", while -1 gives null.
     */
    public final String getIdString() {
        if (this.id != -1) {
            return String.valueOf(this.id);
        }
        return null;
    }

    public final long getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }
}
