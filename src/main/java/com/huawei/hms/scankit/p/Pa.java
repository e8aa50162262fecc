package com.huawei.hms.scankit.p;

/**
 * Analytics options from the caller's bundle: package, three ids, the "reporting off" switch and the service country.
 */
public class Pa {
    public String a;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public String f;

    public Pa() {
    }

    public Pa(String a, String b, String c, String d, boolean e, String f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }
}
