package com.igexin.push.packet;

import com.igexin.base.core.util.ByteUtils;

/** Packet type 7: heartbeat reply or switch; code 1 means heartbeats are on. Body: the code as a 4-byte big-endian int. */
public final class HeartbeatPacket extends BasePacket {

    public static final int TYPE = 7;
    public int code;

    public HeartbeatPacket() {
        this.type = TYPE;
    }

    @Override
    public void decode(byte[] data) {
        code = data != null && data.length >= 4 ? ByteUtils.readInt(data, 0) : 0;
    }

    @Override
    public byte[] encode() {
        return ByteUtils.intToBytes(code);
    }
}
