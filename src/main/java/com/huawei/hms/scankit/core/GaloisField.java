/*
 * Precomputes exp and log tables for arithmetic modulo 929, so multiply, inverse and log are table
 * lookups while add and subtract use plain modular arithmetic. It also holds the constant zero and
 * one polynomials and builds monomials for GfPoly. PDF417 is the only instance.
 */
package com.huawei.hms.scankit.core;

/**
 * Arithmetic modulo 929 with generator 3, the field of PDF417 error correction.
 */
final class GaloisField {
    static final GaloisField PDF417 = new GaloisField(929, 3);

    private final int[] expTable;
    private final int[] logTable;
    private final GfPoly zero;
    private final GfPoly one;
    private final int modulus;

    private GaloisField(int modulus, int generator) {
        this.modulus = modulus;
        expTable = new int[modulus];
        logTable = new int[modulus];
        int x = 1;
        // expTable[i] is 3^i mod 929: 1, 3, 9, 27 and so on. Since 3 generates the nonzero
        // residues, indices 0 to 927 cover each of them once, and expTable[928] wraps back to 1.
        for (int i = 0; i < modulus; i++) {
            expTable[i] = x;
            x = x * generator % modulus;
        }
        // Stopping at modulus - 2 keeps the wrapped entry from overwriting log(1) = 0 with 928.
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GfPoly(this, new int[] {0});
        one = new GfPoly(this, new int[] {1});
    }

    GfPoly getZero() {
        return zero;
    }

    GfPoly getOne() {
        return one;
    }

    GfPoly buildMonomial(int degree, int coefficient) {
        // A zero coefficient returns the shared zero polynomial, whatever the degree.
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GfPoly(this, coefficients);
    }

    int add(int a, int b) {
        return (a + b) % modulus;
    }

    int subtract(int a, int b) {
        return (modulus + a - b) % modulus;
    }

    int exp(int a) {
        return expTable[a];
    }

    int log(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return logTable[a];
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // Uses 3^(928 - log a); e.g. inverse(3) reads expTable[927], which is 310, and 3 * 310 =
        // 930 is 1 mod 929.
        return expTable[modulus - logTable[a] - 1];
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // The exponent sum is reduced mod 928, the period of the exp table.
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }

    int getSize() {
        return modulus;
    }
}
