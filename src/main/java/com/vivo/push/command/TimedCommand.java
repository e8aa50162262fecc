package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public abstract class TimedCommand extends ValueCommand {
    private long time;
    private String text;

    public TimedCommand(int type) {
        super(type);
    }

    @Override
    protected void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        commandMessage.putString(StringDecoder.decodeString("").intern(), this.text);
        commandMessage.putLong(StringDecoder.decodeString("").intern(), this.time);
    }

    @Override
    protected void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        this.text = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.time = commandMessage.getLong(StringDecoder.decodeString("").intern(), -1L);
    }

    public final long getTime() {
        return this.time;
    }

    /** The message id (the same value as {@link #getTime}), as the message handlers read it. */
    public final long getMessageId() {
        return this.time;
    }

    public final String getText() {
        return this.text;
    }

    /** The signature of the command's content, which the push service sends as its text. */
    public final String getSign() {
        return this.text;
    }
}
