package com.igexin.push.packet;

/** push/c packet of type 97: its body bytes as they came. */
public class h extends com.igexin.push.c.c.Packet {

    public byte[] data;

    public h() {
        this.m = 97;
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
