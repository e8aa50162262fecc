package com.huawei.hms.scankit.p;

/**
 * A PDF417 bounding box under its short name: the first and last image rows of the symbol.
 */
final class Jb {
    final int minY;
    final int maxY;

    Jb(int minY, int maxY) {
        this.minY = minY;
        this.maxY = maxY;
    }
}
