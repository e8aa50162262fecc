/*
 * Carries a map of string parameters and a long sequence under code 2012. writeTo stores the map
 * as a serializable value and the sequence as a long, and readFrom casts the serializable back to
 * a HashMap. persist only logs: it formats the sequence and one chosen parameter and hands the
 * line to PushLogger.d.
 */
package com.vivo.push.command;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.CommandMessage;
import com.vivo.push.PushMessage;
import com.vivo.push.util.PushLogger;

import java.util.HashMap;

public final class MapCommand extends PushMessage {
    private long sequence;
    private HashMap<String, String> params;

    /**
     * Chains to the no-argument constructor so code 2012 is set before the sequence is stored.
     */
    public MapCommand(long sequence) {
        this();
        this.sequence = sequence;
    }

    public MapCommand() {
        super(2012);
    }

    public final void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
        sb.append(this.sequence);
        sb.append(StringDecoder.decodeString("").intern());
        return sb.toString();
    }

    @Override
    public final void writeTo(CommandMessage commandMessage) {
        commandMessage.putSerializable(StringDecoder.decodeString("").intern(), this.params);
        commandMessage.putLong(StringDecoder.decodeString("").intern(), this.sequence);
    }

    public final void persist() {
        String intern = StringDecoder.decodeString("").intern();
        String string;
        // With no map, a fixed decoded line is logged; otherwise the line is prefix, sequence,
        // separator and the chosen value, so sequence 7 gives prefix, 7, separator, value.
        if (this.params == null) {
            string = StringDecoder.decodeString("").intern();
        } else {
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern()).append(this.sequence).append(StringDecoder.decodeString("").intern());
            String value = this.params.get(StringDecoder.decodeString("").intern());
            // 首选值为空时改用另一个键的值
            string = sb.append(TextUtils.isEmpty(value) ? this.params.get(StringDecoder.decodeString("").intern()) : value).toString();
        }
        PushLogger.d(intern, string);
    }

    @Override
    public final void readFrom(CommandMessage commandMessage) {
        this.params = (HashMap<String, String>) commandMessage.getSerializable(StringDecoder.decodeString("").intern());
        // The current sequence is the fallback, so a missing key keeps the value given to the
        // constructor, or 0.
        this.sequence = commandMessage.getLong(StringDecoder.decodeString("").intern(), this.sequence);
    }
}
