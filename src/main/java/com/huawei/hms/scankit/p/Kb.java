package com.huawei.hms.scankit.p;

/**
 * A PDF417 codeword under its short names: a() bucket, e() value, c() row number, b(int) sets it,
 * a(int) tells whether a row number fits the bucket, g() whether its own does.
 */
final class Kb {
    private final int bucket;
    private final int value;
    private int rowNumber = -1;

    Kb(int bucket, int value) {
        this.bucket = bucket;
        this.value = value;
    }

    int a() {
        return bucket;
    }

    boolean a(int row) {
        return row != -1 && bucket == (row % 3) * 3;
    }

    void b(int row) {
        this.rowNumber = row;
    }

    int c() {
        return rowNumber;
    }

    int e() {
        return value;
    }

    boolean g() {
        return a(rowNumber);
    }
}
