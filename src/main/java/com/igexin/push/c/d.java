package com.igexin.push.c;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.e_2;
import com.igexin.push.util.c;

public final class d implements b_2 {
    public static final String a = "";

    @Override // com.igexin.push.c.b_2
    public final long a() {
        boolean timeBlocked = c.a(System.currentTimeMillis());
        boolean ready = c.b();
        e_2.k = c.f();
        com.igexin.b.a.c.a_2.a(new StringBuilder(StringDecoder.decodeString("").intern()).append(e_2.m).append(StringDecoder.decodeString("").intern()).append(e_2.p).append(StringDecoder.decodeString("").intern()).append(timeBlocked).append(StringDecoder.decodeString("").intern()).append(ready).append(StringDecoder.decodeString("").intern()).append(e_2.k).toString());
        if (e_2.k && e_2.m && e_2.p && !timeBlocked && ready) {
            // Grow the delay in steps, capped at 1200000.
            e_2.L = e_2.L <= 0 ? 1L : e_2.L <= 300 ? e_2.L + 150 : e_2.L <= 10000 ? e_2.L + 500 : e_2.L <= 30000 ? e_2.L + 1500 : e_2.L + 120000;
            if (e_2.L > 1200000) {
                e_2.L = 1200000L;
            }
            long delay = e_2.L;
            String text = String.valueOf(delay);
            com.igexin.b.a.c.a_2.a(StringDecoder.decodeString("").intern().concat(text));
            return delay;
        }
        com.igexin.b.a.c.a_2.a(StringDecoder.decodeString("").intern(), new Object[0]);
        return 1200000L;
    }
}
