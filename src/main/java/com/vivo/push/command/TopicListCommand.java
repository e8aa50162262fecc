/*
 * Carries a list of topic strings on a ValueCommand with command code 8. writeTo and readFrom let
 * ValueCommand go first and then put or get the list under one key. getTopics returns the stored
 * list object itself, so changes made through it affect this command.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

import java.util.ArrayList;

public final class TopicListCommand extends ValueCommand
{
    private ArrayList<String> topics;
    
    public TopicListCommand()
    {
        super(8);
    }
    @Override
    protected final void writeTo(CommandMessage commandMessage)
    {
        super.writeTo(commandMessage);
        ArrayList<String> topics = this.topics;
        commandMessage.putStringArrayList(StringDecoder.decodeString("").intern(), topics);
    }

    public final ArrayList<String> getTopics()
    {
        return this.topics;
    }
    
    @Override
    protected final void readFrom(CommandMessage commandMessage)
    {
        super.readFrom(commandMessage);
        this.topics = commandMessage.getStringArrayList(StringDecoder.decodeString("").intern());
    }
    
    public final String toString()
    {
        return StringDecoder.decodeString("").intern();
    }
}
