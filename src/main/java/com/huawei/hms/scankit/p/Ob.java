package com.huawei.hms.scankit.p;

/**
 * A column of PDF417 codewords under its short name, one slot per image row of the box.
 */
class Ob {
    private final Kb[] codewords;

    Ob(Jb box) {
        this.codewords = new Kb[box.maxY - box.minY + 1];
    }

    Kb[] b() {
        return codewords;
    }
}
