package com.huawei.hms.scankit.core;

/**
 * Hints for the writers.
 */
public enum EncodeHintType {
    CHARACTER_SET, MARGIN, ERROR_CORRECTION, EMBED_LOGO, LAYERS, PDF417_COMPACT, PDF417_COMPACTION, PDF417_DIMENSIONS
}
