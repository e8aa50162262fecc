/*
 * Defines a ValueCommand with command code 9 that adds no fields of its own: writeTo and readFrom
 * only delegate to ValueCommand, and toString returns a fixed decoded label.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class PassThroughCommand extends ValueCommand
{
    public PassThroughCommand()
    {
        super(9);
    }
    
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
    }
   
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
    }
   
    @Override
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
    
}
