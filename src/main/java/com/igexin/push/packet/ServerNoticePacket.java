package com.igexin.push.packet;

import com.igexin.base.core.util.ByteUtils;

/** Packet type 28: server notice of a data change; its code says which. Body: the code as a 4-byte big-endian int. */
public final class ServerNoticePacket extends BasePacket {

    public static final int TYPE = 28;
    public int code;

    public ServerNoticePacket() {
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
