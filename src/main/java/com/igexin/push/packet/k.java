/*
 * Decodes into and encodes from the same AckPacket instance, so each a(body) call overwrites the
 * previous decode.
 */
package com.igexin.push.packet;

/** push/c packet of type 5: a {@link AckPacket}. */
public class k extends com.igexin.push.c.c.Packet {

    public final AckPacket packet = new AckPacket();

    public k() {
        this.m = 5;
    }

    @Override
    public void a(byte[] body) {
        packet.decode(body);
    }

    @Override
    public byte[] b() {
        return packet.encode();
    }
}
