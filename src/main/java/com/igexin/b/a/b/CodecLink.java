package com.igexin.b.a.b;

/** A link of the push/c codec chain: a(Object) packet to frame, b(Object) frame to packet, each link handing on to the next. */
public abstract class CodecLink {

    public final String name;
    public final byte flag;
    protected CodecLink next;

    public CodecLink(String name, byte flag) {
        this.name = name;
        this.flag = flag;
    }

    public void a(CodecLink next) {
        this.next = next;
    }

    public abstract Object a(Object obj);

    public abstract Object b(Object obj);
}
