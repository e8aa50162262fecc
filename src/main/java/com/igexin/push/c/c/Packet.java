package com.igexin.push.c.c;

/** A push/c packet: type m, header bytes n and o; a(byte[]) decodes the body, b() encodes it. */
public abstract class Packet implements com.igexin.b.a.d.a.DecodedPacket {

    public int m;
    public byte n;
    public byte o;

    public abstract void a(byte[] body);

    public abstract byte[] b();
}
