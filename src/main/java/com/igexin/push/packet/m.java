package com.igexin.push.packet;

/** push/c packet of type 37: its body bytes as they came. */
public class m extends com.igexin.push.c.c.Packet {

    public byte[] data;

    public m() {
        this.m = 37;
    }

    @Override
    public void a(byte[] body) {
        data = body;
    }

    @Override
    public byte[] b() {
        return data == null ? new byte[0] : data;
    }
}
