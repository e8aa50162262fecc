package com.huawei.hms.scankit.core;

/**
 * Base of the UPC/EAN writers (9 modules of quiet zone by default).
 */
public abstract class OneDWriter extends PatternWriter {
    @Override
    int getDefaultMargin() {
        return 9;
    }
}
