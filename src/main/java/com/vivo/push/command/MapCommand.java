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
        StringBuilder sb = new StringBuilder(StringDecoder._se_v1("").intern());
        sb.append(this.sequence);
        sb.append(StringDecoder._se_v1("").intern());
        return sb.toString();
    }

    @Override
    public final void writeTo(CommandMessage commandMessage) {
        commandMessage.putSerializable(StringDecoder._se_v1("").intern(), this.params);
        commandMessage.putLong(StringDecoder._se_v1("").intern(), this.sequence);
    }

    public final void persist() {
        String intern = StringDecoder._se_v1("").intern();
        String string;
        if (this.params == null) {
            string = StringDecoder._se_v1("").intern();
        } else {
            StringBuilder sb = new StringBuilder(StringDecoder._se_v1("").intern()).append(this.sequence).append(StringDecoder._se_v1("").intern());
            String value = this.params.get(StringDecoder._se_v1("").intern());
            // 首选值为空时改用另一个键的值
            string = sb.append(TextUtils.isEmpty(value) ? this.params.get(StringDecoder._se_v1("").intern()) : value).toString();
        }
        PushLogger.d(intern, string);
    }

    @Override
    public final void readFrom(CommandMessage commandMessage) {
        this.params = (HashMap<String, String>) commandMessage.getSerializable(StringDecoder._se_v1("").intern());
        this.sequence = commandMessage.getLong(StringDecoder._se_v1("").intern(), this.sequence);
    }
}
