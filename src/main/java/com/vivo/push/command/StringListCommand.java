/*
 * A ValueCommand whose code comes from the caller and which also carries two string lists, written
 * and read under decoded keys after the inherited string and int values.
 */
package com.vivo.push.command;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;

import java.util.ArrayList;
import java.util.List;

public final class StringListCommand extends ValueCommand {
    /**
     * Both lists are null until readFrom fills them, so writeTo on a fresh instance puts null for
     * each.
     */
    private ArrayList<String> firstList = null;
    private ArrayList<String> secondList = null;

    public StringListCommand(int type) {
        super(type);
    }

    @Override
    public final String toString() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    protected final void writeTo(CommandMessage commandMessage) {
        super.writeTo(commandMessage);
        commandMessage.putStringArrayList(StringDecoder.decodeString("").intern(), this.firstList);
        commandMessage.putStringArrayList(StringDecoder.decodeString("").intern(), this.secondList);
    }

    @Override
    protected final void readFrom(CommandMessage commandMessage) {
        super.readFrom(commandMessage);
        this.firstList = commandMessage.getStringArrayList(StringDecoder.decodeString("").intern());
        this.secondList = commandMessage.getStringArrayList(StringDecoder.decodeString("").intern());
    }

    public final ArrayList<String> getFirstList() {
        return this.firstList;
    }

    /**
     * Hands back the stored list itself, not a copy, typed as List.
     */
    public final List<String> getSecondList() {
        return this.secondList;
    }

}
