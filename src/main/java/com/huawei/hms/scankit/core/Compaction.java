package com.huawei.hms.scankit.core;

/**
 * PDF417 compaction modes.
 */
public enum Compaction {
    AUTO, TEXT, BYTE, NUMERIC
}
