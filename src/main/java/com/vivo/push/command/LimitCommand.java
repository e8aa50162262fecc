/*
 * Extends ValueCommand with command code 2016 and two integers, a major and a minor version.
 * writeTo and readFrom let ValueCommand handle its own fields first and then put or get the two
 * ints, which the getters expose.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class LimitCommand extends ValueCommand
{
    /**
     * -1 means never set or read; after readFrom, a missing key gives 1 instead, so a received
     * message without version keys reports 1 and 1.
     */
    private int majorVersion = -1;
    private int minorVersion = -1;
    
    public LimitCommand()
    {
        super(2016);
    }
    
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
        int majorVersion = this.majorVersion;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), majorVersion);
        int minorVersion = this.minorVersion;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), minorVersion);
    }
    
    public final int getMajorVersion()
    {
        return this.majorVersion;
    }
    
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
        this.majorVersion = commandMessage.getInt(StringDecoder.decodeString("").intern(), 1);
        this.minorVersion = commandMessage.getInt(StringDecoder.decodeString("").intern(), 1);
    }
    
    public final int getMinorVersion()
    {
        return this.minorVersion;
    }
}
