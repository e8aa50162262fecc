package com.igexin.push.packet;

/** push/c packet of type 0: its body bytes as they came. */
public class f extends com.igexin.push.c.c.Packet {

    public byte[] data;

    public f() {
        this.m = 0;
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
