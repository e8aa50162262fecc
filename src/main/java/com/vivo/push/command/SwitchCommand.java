/*
 * Adds a start index and an end index to a ValueCommand with command code 12. writeTo puts both
 * ints after ValueCommand's fields. readFrom reads them back and keeps each current value when its
 * key is absent.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class SwitchCommand extends ValueCommand
{
    /**
     * Both indices begin at -1, and readFrom keeps -1 if the message holds no value for them.
     */
    private int endIndex = -1;
    private int startIndex = -1;
    
    public SwitchCommand()
    {
        super(12);
    }
   
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
        int startIndex = this.startIndex;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), startIndex);
        int endIndex = this.endIndex;
        commandMessage.putInt(StringDecoder.decodeString("").intern(), endIndex);
    }
    
    public final int getStartIndex()
    {
        return this.startIndex;
    }
   
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
        // The current value serves as the default; for example, a fresh object reading a message
        // without the start key keeps startIndex at -1.
        int num = this.startIndex;
        this.startIndex = commandMessage.getInt(StringDecoder.decodeString("").intern(), num);
        int num2 = this.endIndex;
        this.endIndex = commandMessage.getInt(StringDecoder.decodeString("").intern(), num2);
    }
    
    public final int getEndIndex()
    {
        return this.endIndex;
    }
  
    @Override
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
}
