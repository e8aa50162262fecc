package com.huawei.hms.scankit.core;

/**
 * Data Matrix symbol shape hint.
 */
public enum CharsetEncoding {
    DEFAULT, SQUARE, RECTANGLE
}
