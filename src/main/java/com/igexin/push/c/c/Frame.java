package com.igexin.push.c.c;

/** A push/c wire frame: type b, header bytes c and d, body e, encoding flag f (1 or 7), g_3 = 32 when it must be validated. */
public class Frame {

    public byte b;
    public byte c;
    public byte d;
    public byte[] e;
    public byte f = 1;
    public byte g_3;

    public void a(byte[] body) {
        this.e = body;
    }
}
