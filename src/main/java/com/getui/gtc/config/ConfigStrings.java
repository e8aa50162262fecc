/*
 * Holds two string constants, each made at class load by Base64-decoding a decoded string with
 * default flags into platform-charset text.
 */
package com.getui.gtc.config;

import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

/**
 * 以 Base64 编码保存的字符串常量
 */
public final class ConfigStrings {

    public static final String primary = new String(Base64.decode(StringDecoder.decodeString("").intern(), 0));

    public static final String secondary = new String(Base64.decode(StringDecoder.decodeString("").intern(), 0));
}
