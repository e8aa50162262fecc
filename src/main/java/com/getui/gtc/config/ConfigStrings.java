package com.getui.gtc.config;

import android.util.Base64;

import apkmanager.stringen.v1.H4029e307;

/**
 * 以 Base64 编码保存的字符串常量
 */
public final class ConfigStrings {

    public static final String primary = new String(Base64.decode(H4029e307._se_v1("").intern(), 0));

    public static final String secondary = new String(Base64.decode(H4029e307._se_v1("").intern(), 0));
}
