package com.igexin.push.packet;

/** push/c packet of type 20: its body bytes as they came. */
public class q extends com.igexin.push.c.c.Packet {

    public byte[] data;

    public q() {
        this.m = 20;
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
