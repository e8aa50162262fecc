/*
 * Carries a list of alias strings on an app-scoped command, using code 2002 when the flag is true
 * and 2003 otherwise. writeTo and readFrom call AppCommand first and then store or load the list
 * under a single key.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

import java.util.ArrayList;

public final class AliasListCommand extends AppCommand
{
    private ArrayList<String> aliases;
    
    public AliasListCommand(boolean bl, String str, ArrayList<String> alst)
    {
        super(bl? 2002 : 2003, str);
        // The caller's list is kept by reference, so changes made to it afterwards appear in the
        // next writeTo.
        this.aliases = alst;
    }
    
    @Override
    public final void writeTo(CommandMessage message)
    {
        super.writeTo(message);
        ArrayList<String> list = aliases;
        message.putStringArrayList(StringDecoder.decodeString("").intern(), list);
    }
    
    @Override
    public final void readFrom(CommandMessage message)
    {
        super.readFrom(message);
        this.aliases = message.getStringArrayList(StringDecoder.decodeString("").intern());
    }
    
    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder(StringDecoder.decodeString("").intern());
        builder.append(getCommand());
        return builder.toString();
    }
}
