package com.huawei.agconnect.config.secure;

/** A source of config values by path. */
interface ConfigSource {
    String getValue(String path, String defValue);
}
