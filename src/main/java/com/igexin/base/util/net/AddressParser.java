package com.igexin.base.util.net;

/** Splits "scheme://host:port" into {scheme, host, port}. */
public final class AddressParser {

    private AddressParser() {
    }

    public static String[] parse(String address) {
        if (address == null) {
            throw new IllegalArgumentException("no address");
        }
        int s = address.indexOf("://");
        if (s <= 0) {
            throw new IllegalArgumentException("no scheme in " + address);
        }
        String scheme = address.substring(0, s);
        String rest = address.substring(s + 3);
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        int colon = rest.lastIndexOf(':');
        if (colon <= 0 || colon == rest.length() - 1) {
            throw new IllegalArgumentException("no port in " + address);
        }
        return new String[]{scheme, rest.substring(0, colon), rest.substring(colon + 1)};
    }
}
