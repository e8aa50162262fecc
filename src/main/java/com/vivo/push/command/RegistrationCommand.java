/*
 * Adds title, content and description strings to a ValueCommand whose command code is chosen by
 * the caller. writeTo and readFrom call ValueCommand first and then put or get the three strings
 * in the same order. Getters expose title and description, while content has no getter here and is
 * reached only through writeTo and readFrom.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

public final class RegistrationCommand extends ValueCommand
{
    private String content;
    private String description;
    private String title;
    
    /**
     * The code i goes straight to ValueCommand, so this one class can serve whatever command codes
     * its callers pass.
     */
    public RegistrationCommand(int i)
    {
        super(i);
    }
   
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
        String title = this.title;
        commandMessage.putString(StringDecoder.decodeString("").intern(), title);
        String content = this.content;
        commandMessage.putString(StringDecoder.decodeString("").intern(), content);
        String description = this.description;
        commandMessage.putString(StringDecoder.decodeString("").intern(), description);
    }
    
    public final String getTitle()
    {
        return this.title;
    }
  
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
        this.title = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.content = commandMessage.getString(StringDecoder.decodeString("").intern());
        this.description = commandMessage.getString(StringDecoder.decodeString("").intern());
    }
    
    public final String getDescription()
    {
        return this.description;
    }
  
    @Override
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
}
