package com.huawei.hms.scankit.core;

/**
 * One Data Matrix encodation mode (ASCII, C40, Text, X12, EDIFACT, Base 256).
 */
public interface Encoder {
    void encode(EncoderContext context);
}
