/*
 * Wraps a single client id string in a push message with command code 2013. The one-argument
 * constructor chains to the no-argument one for the code and then stores the id, and writeTo and
 * readFrom put and get that id under one key.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;

public final class ClientIdCommand extends PushMessage
{
    private String clientId;
    
    public ClientIdCommand()
    {
        super(2013);
    }
    
    public ClientIdCommand(String clientId)
    {
    	this();
        this.clientId = clientId;
    }
   
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        String clientId = this.clientId;
        commandMessage.putString(StringDecoder.decodeString("").intern(), clientId);
    }
   
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        this.clientId = commandMessage.getString(StringDecoder.decodeString("").intern());
    }
}
