package com.igexin.push.config;

import apkmanager.stringen.v1.StringDecoder;

/** Constants of the push client. */
public final class Constants {
    /** Prefix of the client's log lines. */
    public static String tagPrefix = StringDecoder.decodeString("").intern();

    private Constants() {
    }
}
