/*
 * Keeps one string value for the process in the singleton a, loaded lazily and written back
 * through da. a() returns the cached value and, while it is empty, rebuilds it in b() by passing
 * the TokenKeyStore token and the string read by da.b to s; a(String) replaces the value and at
 * once has c() store its s-transformed form through da.a. Both public methods lock the same
 * monitor, so a load and a store never interleave.
 */
package com.huawei.hms.scankit.p;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.TokenKeyStore;

public class M {

    public String c;

    public final Object b = new Object();

    public static M a = new M();

    private String b() {
        String instance = TokenKeyStore.getInstance().getToken();
        // the class b is shadowed by the field b here
        String stored = da.b(com.huawei.hms.scankit.p.b.a(), StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern(), "");
        return s.a()
                .a(((s.a) null).a)
                .a(instance, stored);
    }

    private void c() {
        String instance = TokenKeyStore.getInstance().getToken();
        String cipher = s.a()
                .a(((s.a) null).a)
                .b(instance, this.c);
        da.a(com.huawei.hms.scankit.p.b.a(), StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern(), cipher);
    }

    public String a() {
        String str;
        synchronized (this.b) {
            // An empty result from b() leaves c empty, so the next call tries the load again.
            if (TextUtils.isEmpty(this.c)) {
                this.c = b();
            }
            str = this.c;
        }
        return str;
    }

    public void a(String str) {
        synchronized (this.b) {
            this.c = str;
            c();
        }
    }
}
