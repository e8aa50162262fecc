package com.igexin.push.packet;

/** push/c packet of type 26: a {@link RequestPacket}; f is its text (JSON) payload. */
public class n extends com.igexin.push.c.c.Packet {

    public final RequestPacket packet = new RequestPacket();
    public Object f;

    public n() {
        this.m = RequestPacket.TYPE;
    }

    /** True when the request carries a text payload. */
    public boolean d() {
        return f != null;
    }

    @Override
    public void a(byte[] body) {
        packet.decode(body);
        f = packet.text;
    }

    @Override
    public byte[] b() {
        return packet.encode();
    }
}
