package com.igexin.b.a.b;

/** A push/c task bound to one address. */
public class AddressTask implements com.igexin.b.a.d.f {

    public String b;
}
