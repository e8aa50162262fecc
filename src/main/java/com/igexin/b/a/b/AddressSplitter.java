package com.igexin.b.a.b;

import com.igexin.base.util.net.AddressParser;

/** The push/c address split: {scheme, host, port}. */
public final class AddressSplitter {

    private AddressSplitter() {
    }

    public static String[] a(String address) {
        return AddressParser.parse(address);
    }
}
