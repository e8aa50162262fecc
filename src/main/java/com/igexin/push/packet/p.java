/*
 * Decodes into and encodes from the same ReportPacket instance, so each a(body) call overwrites
 * the previous decode.
 */
package com.igexin.push.packet;

/** push/c packet of type 9: a {@link ReportPacket}. */
public class p extends com.igexin.push.c.c.Packet {

    public final ReportPacket packet = new ReportPacket();

    public p() {
        this.m = 9;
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
