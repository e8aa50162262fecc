/*
 * Holds a polynomial over a GaloisField with coefficients stored highest degree first, normalised
 * so the leading coefficient is non-zero unless the polynomial is the single term 0. All
 * coefficient arithmetic goes through the field's add, subtract and multiply, and each binary
 * operation rejects an operand from a different field. Results are new instances, except shortcut
 * cases that return this, the other operand or the field's zero.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class GfPoly {

    /**
     * Highest-degree coefficient first; after construction index 0 is non-zero unless this is the
     * zero polynomial {0}.
     */
    private final int[] coefficients;
    private final GaloisField field;

    /**
     * Leading zeros are stripped, so {0,0,3,1} becomes {3,1} of degree 1 and {0,0} becomes {0}; an
     * empty array is rejected. When nothing is stripped the caller's array is stored directly, so
     * it must not be changed afterwards.
     */
    GfPoly(GaloisField galoisField, int[] rawCoefficients) {
        if (rawCoefficients.length != 0) {
            this.field = galoisField;
            int length = rawCoefficients.length;
            // strip leading zero coefficients
            if (length > 1 && rawCoefficients[0] == 0) {
                int i = 1;
                while (i < length && rawCoefficients[i] == 0) {
                    i++;
                }
                if (i == length) {
                    this.coefficients = new int[]{0};
                    return;
                } else {
                    this.coefficients = new int[(length - i)];
                    int[] trimmed = this.coefficients;
                    System.arraycopy(rawCoefficients, i, trimmed, 0, trimmed.length);
                    return;
                }
            } else {
                this.coefficients = rawCoefficients;
                return;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    int degree() {
        return this.coefficients.length - 1;
    }

    /**
     * Checking only index 0 is enough because the constructor guarantees a non-zero leading term
     * for any non-zero polynomial.
     */
    boolean isZero() {
        return this.coefficients[0] == 0;
    }

    int coefficient(int degree) {
        int[] coefficients = this.coefficients;
        // Counts from the end of the array, so coefficient(0) is the constant term; a degree above
        // degree() indexes out of bounds.
        return coefficients[(coefficients.length - 1) - degree];
    }

    /**
     * x = 0 yields the constant term and x = 1 the field sum of all coefficients; otherwise
     * Horner's rule runs, so {3,1} at x gives multiply(x,3) added to 1.
     */
    int evaluateAt(int x) {
        if (x == 0) {
            return coefficient(0);
        }
        int index = 1;
        if (x == 1) {
            int sum = 0;
            for (int coefficient : this.coefficients) {
                sum = this.field.add(sum, coefficient);
            }
            return sum;
        }
        int[] coefficients = this.coefficients;
        int result = coefficients[0];
        int length = coefficients.length;
        while (index < length) {
            result = this.field.add(this.field.multiply(x, result), this.coefficients[index]);
            index++;
        }
        return result;
    }

    GfPoly add(GfPoly other) {
        if (this.field.equals(other.field)) {
            if (isZero()) {
                return other;
            }
            if (other.isZero()) {
                return this;
            }
            int[] larger = this.coefficients;
            int[] smaller = other.coefficients;
            // Swaps so larger holds the longer array; with lengths 4 and 2, lengthDiff is 2, the
            // first two terms are copied and the last two are added pairwise.
            if (larger.length <= smaller.length) {
                int[] temp = larger;
                larger = smaller;
                smaller = temp;
            }
            int[] sum = new int[larger.length];
            int lengthDiff = larger.length - smaller.length;
            System.arraycopy(larger, 0, sum, 0, lengthDiff);
            for (int i = lengthDiff; i < larger.length; i++) {
                sum[i] = this.field.add(smaller[i - lengthDiff], larger[i]);
            }
            // Rebuilding through the constructor re-normalises, since equal-length leading terms
            // can cancel.
            return new GfPoly(this.field, sum);
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
    }

    GfPoly subtract(GfPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        } else if (other.isZero()) {
            return this;
        } else {
            // Subtraction is the addition of the negation, so it shares add's alignment and
            // normalisation.
            return add(other.negate());
        }
    }

    GfPoly multiply(GfPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        } else if (isZero() || other.isZero()) {
            return this.field.getZero();
        } else {
            int[] thisCoefficients = this.coefficients;
            int length = thisCoefficients.length;
            int[] otherCoefficients = other.coefficients;
            int otherLength = otherCoefficients.length;
            // A product of lengths m and n has m + n - 1 terms; each pair i, j adds into slot i +
            // j, a convolution in field arithmetic.
            int[] product = new int[((length + otherLength) - 1)];
            for (int i = 0; i < length; i++) {
                int coefficient = thisCoefficients[i];
                for (int j = 0; j < otherLength; j++) {
                    int k = i + j;
                    product[k] = this.field.add(product[k], this.field.multiply(coefficient, otherCoefficients[j]));
                }
            }
            return new GfPoly(this.field, product);
        }
    }

    GfPoly negate() {
        int length = this.coefficients.length;
        int[] negated = new int[length];
        for (int i = 0; i < length; i++) {
            // Each term is negated as 0 minus the coefficient in the field.
            negated[i] = this.field.subtract(0, this.coefficients[i]);
        }
        return new GfPoly(this.field, negated);
    }

    GfPoly scale(int scalar) {
        if (scalar == 0) {
            return this.field.getZero();
        }
        if (scalar == 1) {
            return this;
        }
        int length = this.coefficients.length;
        int[] scaled = new int[length];
        for (int i = 0; i < length; i++) {
            scaled[i] = this.field.multiply(this.coefficients[i], scalar);
        }
        return new GfPoly(this.field, scaled);
    }

    /**
     * Scales every term by coefficient and leaves degree zeros at the low end, so {3,1} with
     * degree 2 becomes {3c, c, 0, 0}.
     */
    GfPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.field.getZero();
        } else {
            int length = this.coefficients.length;
            int[] product = new int[(degree + length)];
            for (int i = 0; i < length; i++) {
                product[i] = this.field.multiply(this.coefficients[i], coefficient);
            }
            return new GfPoly(this.field, product);
        }
    }

    @Override
    public String toString() {
        // Walks from the highest degree down and skips zero terms. A negative coefficient gets a
        // sign string and is flipped; later terms get a separator. A coefficient of 1 is printed
        // only for the constant term, and degree 1 prints as a bare x.
        StringBuilder sb = new StringBuilder(degree() * 8);
        for (int degree = degree(); degree >= 0; degree--) {
            int coefficient = coefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(StringDecoder.decodeString("").intern());
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(StringDecoder.decodeString("").intern());
                }
                if (degree == 0 || coefficient != 1) {
                    sb.append(coefficient);
                }
                if (degree != 0) {
                    if (degree == 1) {
                        sb.append('x');
                    } else {
                        sb.append(StringDecoder.decodeString("").intern());
                        sb.append(degree);
                    }
                }
            }
        }
        return sb.toString();
    }
}
