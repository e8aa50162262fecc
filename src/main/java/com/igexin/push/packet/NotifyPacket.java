package com.igexin.push.packet;

import com.igexin.base.core.util.ByteUtils;

/** Packet type 8: server notification that new messages wait. Body: the code as a 4-byte big-endian int. */
public final class NotifyPacket extends BasePacket {

    public static final int TYPE = 8;
    public int code;

    public NotifyPacket() {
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
