/*
 * Carries the app's request to add or remove topics, picking command 2004 or 2005 from one flag.
 * It moves the topic list into and out of a CommandMessage after the base fields.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

import java.util.ArrayList;

/** The app's request to add (2004) or remove (2005) topics. */
public final class TopicChangeCommand extends AppCommand {
    private ArrayList<String> topics;

    public TopicChangeCommand(boolean isAdd, String packageName, ArrayList<String> topics) {
        // True gives 2004 and false gives 2005.
        super((isAdd ? 2004 : 2005), packageName);
        this.topics = topics;
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        commandMessage.putSerializable(StringDecoder.decodeString("").intern(), this.topics);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        // Replaces the list given to the constructor with the list read back from the message.
        this.topics = commandMessage.getStringArrayList(StringDecoder.decodeString("").intern());
    }

}
