/*
 * Defines a push message with command code 101 and no payload: writeTo and readFrom do nothing, so
 * only the code identifies it, and toString returns a fixed decoded label.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public final class AckCommand extends PushMessage
{
    
    public AckCommand()
    {
        super(101);
    }
    
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
    }
    
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
    }
    
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
}
