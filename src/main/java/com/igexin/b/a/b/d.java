package com.igexin.b.a.b;

/** A link of the push/c codec chain: a(Object) packet to frame, b(Object) frame to packet, each link handing on to the next. */
public abstract class d {

    public final String name;
    public final byte flag;
    protected d next;

    public d(String name, byte flag) {
        this.name = name;
        this.flag = flag;
    }

    public void a(d next) {
        this.next = next;
    }

    public abstract Object a(Object obj);

    public abstract Object b(Object obj);
}
