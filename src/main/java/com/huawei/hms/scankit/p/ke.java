package com.huawei.hms.scankit.p;

/**
 * Encode hints under their short name; the constants carry the names of the core EncodeHintType.
 */
public enum ke {
    CHARACTER_SET, MARGIN, ERROR_CORRECTION, EMBED_LOGO, LAYERS, PDF417_COMPACT, PDF417_COMPACTION, PDF417_DIMENSIONS
}
