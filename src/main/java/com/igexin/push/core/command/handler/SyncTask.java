package com.igexin.push.core.command.handler;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.packet.BasePacket;
import com.igexin.push.core.command.Task;

/** Handler of packet type 37: the packet carries no data this client acts on, so it is logged and taken as handled. */
public final class SyncTask extends Task {
    @Override
    public boolean onEvent(Object message) {
        if (message instanceof BasePacket) {
            DebugLog.log(StringDecoder.decodeString("").intern() + ((BasePacket) message).type);
        }
        return true;
    }
}
