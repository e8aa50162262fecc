package com.igexin.b.a.d.a;

/** A decoded push/c packet. */
public interface DecodedPacket {
}
