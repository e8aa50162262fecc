package com.igexin.b.a.d.a;

import com.igexin.b.a.d.f;

/** Makes push/c tasks for addresses: a(f) task kind, a(address, codec) a new task (null when not served), b(f) served scheme. */
public interface TaskFactory {

    byte a(f task);

    f a(Object address, Object codec);

    boolean b(f task);
}
