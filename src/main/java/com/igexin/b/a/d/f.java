package com.igexin.b.a.d;

/** A task of the push/c layer (see {@link com.igexin.b.a.b.a.a.SocketTask}). */
public interface f {
}
