package com.igexin.push.c;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.BackoffState;
import com.igexin.push.util.c;

public final class d implements b_2 {
    public static final String a = "";

    @Override // com.igexin.push.c.b_2
    public final long a() {
        boolean timeBlocked = c.a(System.currentTimeMillis());
        boolean ready = c.b();
        BackoffState.k = c.f();
        com.igexin.b.a.c.a_2.a(new StringBuilder(StringDecoder.decodeString("").intern()).append(BackoffState.m).append(StringDecoder.decodeString("").intern()).append(BackoffState.p).append(StringDecoder.decodeString("").intern()).append(timeBlocked).append(StringDecoder.decodeString("").intern()).append(ready).append(StringDecoder.decodeString("").intern()).append(BackoffState.k).toString());
        if (BackoffState.k && BackoffState.m && BackoffState.p && !timeBlocked && ready) {
            // Grow the delay in steps, capped at 1200000.
            BackoffState.L = BackoffState.L <= 0 ? 1L : BackoffState.L <= 300 ? BackoffState.L + 150 : BackoffState.L <= 10000 ? BackoffState.L + 500 : BackoffState.L <= 30000 ? BackoffState.L + 1500 : BackoffState.L + 120000;
            if (BackoffState.L > 1200000) {
                BackoffState.L = 1200000L;
            }
            long delay = BackoffState.L;
            String text = String.valueOf(delay);
            com.igexin.b.a.c.a_2.a(StringDecoder.decodeString("").intern().concat(text));
            return delay;
        }
        com.igexin.b.a.c.a_2.a(StringDecoder.decodeString("").intern(), new Object[0]);
        return 1200000L;
    }
}
