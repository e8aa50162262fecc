/*
 * Computes Reed-Solomon check codewords over a Galois field of size elements. The constructor
 * builds exponent and logarithm tables from the primitive polynomial, multiply works through those
 * tables, and encode builds the generator polynomial and divides the data by it.
 */
package com.huawei.hms.scankit.core;

/**
 * Reed-Solomon error-correction codewords over GF(2^n) (QR, Data Matrix, Aztec).
 */
final class ReedSolomonEncoder {
    private final int[] expTable;
    private final int[] logTable;
    private final int size;
    private final int generatorBase;

    ReedSolomonEncoder(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        // Powers of 2 are made by doubling and, on reaching size, reducing by primitive; with
        // 0x11D and 256, expTable[8] is 256 ^ 0x11D = 0x1D. Only size - 1 powers are distinct, so
        // logTable[0] is never set and multiply handles zero itself.
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
    }

    private int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    /**
     * The ecCount check words of data (highest-degree coefficient first).
     */
    int[] encode(int[] data, int ecCount) {
        int[] generator = {1};
        // The generator is the product of (x - α^(d+generatorBase)) for d below ecCount, with
        // coefficients highest degree first. Subtraction here is XOR, so each factor adds
        // generator[i]·root into the next coefficient.
        for (int d = 0; d < ecCount; d++) {
            int root = expTable[(d + generatorBase) % (size - 1)];
            int[] next = new int[generator.length + 1];
            for (int i = 0; i < generator.length; i++) {
                next[i] ^= generator[i];
                next[i + 1] ^= multiply(generator[i], root);
            }
            generator = next;
        }
        int[] remainder = new int[ecCount];
        // Long division by shift register: each data value XORed with the leading remainder term
        // scales the generator. ecCount must be at least 1.
        for (int value : data) {
            int factor = value ^ remainder[0];
            System.arraycopy(remainder, 1, remainder, 0, ecCount - 1);
            remainder[ecCount - 1] = 0;
            for (int i = 0; i < ecCount; i++) {
                remainder[i] ^= multiply(generator[i + 1], factor);
            }
        }
        return remainder;
    }
}
