/*
 * Scores a byte matrix of 0/1 modules with four QR-style mask penalty rules (long runs, 2x2
 * blocks, 1:0:1:1:1:0:1 finder-like patterns with light margins, and dark/light balance), and
 * gives the per-cell condition for each of the eight mask patterns. Each rule is a separate static
 * method reading the same matrix, so a caller adds their results to rank masks. No state is shared
 * between calls.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

final class MaskPenalty {
    /**
     * When z is true, each row is scanned, otherwise each column. A run of n equal cells with n >=
     * 5 adds 3 + (n - 5), so a run of 7 adds 5. The check after the inner loop counts a run that
     * reaches the last cell.
     */
    static private int countRunPenalty(ByteMatrix bitMatrix, boolean z) {
        int i;
        int i2;
        int i3 = 0;
        if (z) {
            i2 = bitMatrix.getHeight();
            i = bitMatrix.getWidth();
        } else {
            i = bitMatrix.getHeight();
            i2 = bitMatrix.getWidth();
        }
        byte[][] matrix = bitMatrix.getMatrix();
        for (int i4 = 0; i4 < i2; i4++) {
            int i5 = 0;
            // Starting at -1 makes the first cell always open a new run, since cells are 0 or 1.
            byte b = -1;
            for (int i6 = 0; i6 < i; i6++) {
                byte b2 = z ? matrix[i4][i6] : matrix[i6][i4];
                if (b2 == b) {
                    i5++;
                } else {
                    if (i5 >= 5) {
                        i3 += 3;
                        i3 += i5 - 5;
                    }
                    b = b2;
                    i5 = 1;
                }
            }
            if (i5 >= 5) {
                i3 += 3;
                i3 += i5 - 5;
            }
        }
        return i3;
    }

    static int computePenalty(ByteMatrix bitMatrix) {
        return countRunPenalty(bitMatrix, true) + countRunPenalty(bitMatrix, false);
    }

    /**
     * i selects the pattern (0 to 7), and i2 and i3 are the two cell coordinates. Any other i
     * throws IllegalArgumentException.
     */
    static boolean isMaskBitSet(int i, int i2, int i3) {
        boolean r4 = false;
        switch (i) {
            case 0:
                r4 = (((i3 + i2) & 1) == 0);
                break;

            case 1:
                r4 = ((i3 & 1) == 0);
                break;

            case 2:
                r4 = (i2 % 3 == 0);
                break;

            case 3:
                r4 = ((i3 + i2) % 3 == 0);
                break;

            case 4:
                r4 = (((((i3 / 2) + (i2 / 3)) & 1) == 0));
                break;

            case 5:
                int i4 = i3 * i2;
                r4 = ((i4 & 1) + (i4 % 3) == 0);
                break;

            case 6:
                int i5 = i3 * i2;
                r4 = ((((i5 & 1) + (i5 % 3)) & 1) == 0);
                break;

            case 7:
                r4 = (((((i3 * i2) % 3) + ((i3 + i2) & 1)) & 1) == 0);
                break;

            default:
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + i);
        }
        return r4;
    }

    /**
     * Bounds are clamped to the array, so a range that runs past an edge only checks the cells
     * that exist. A range starting at -4 and ending at 0 is empty and counts as clear.
     */
    static private boolean isRangeClear(byte[] bArr, int i, int i2) {
        int max = Math.max(i, 0);
        int min = Math.min(i2, bArr.length);
        for (; max < min; max++) {
            if (bArr[max] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as isRangeClear, but checks column j across rows i1 to i2.
     */
    private static boolean isBlockRangeClear(byte[][] bArr, int j, int i1, int i2) {
        int max = Math.max(i1, 0);
        int min = Math.min(i2, bArr.length);
        for (; max < min; max++) {
            if (max < bArr.length && j < bArr[0].length && bArr[max][j] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overlapping 2x2 squares of one value are each counted, so a 3x3 area of equal cells holds 4
     * squares and scores 12.
     */
    static int countBlockPenalty(ByteMatrix bitMatrix) {
        int i = 0;
        int count = 0;
        byte[][] matrix = bitMatrix.getMatrix();
        int i2 = 0;
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        while (i2 < height - 1) {
            if (i < width - 1) {
                byte b = matrix[i2][i];
                if (b == matrix[i2][i + 1] && b == matrix[i2 + 1][i] && b == matrix[i2 + 1][i + 1]) {
                    count++;
                }
                i++;
            } else {
                i2++;
                i = 0;
            }
        }
        return count * 3;
    }

    static int countFinderPatternPenalty(ByteMatrix bitMatrix) {
        byte[][] matrix = bitMatrix.getMatrix();
        int i = 0;
        int i2 = 0;
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        while (i2 < height) {
            int i3 = 0;
            while (i3 < width) {
                byte[] bArr = matrix[i2];
                // Needs four clear cells on at least one side of the pattern, and each match adds
                // 40.
                if (i3 + 6 < width && bArr[i3] == 1 && bArr[i3 + 1] == 0 && bArr[i3 + 2] == 1 && bArr[i3 + 3] == 1 && bArr[i3 + 4] == 1 && bArr[i3 + 5] == 0 && bArr[i3 + 6] == 1) {
                    int i4 = i3 - 4;
                    if (isRangeClear(bArr, i4, i3) || isRangeClear(bArr, i3 + 7, i3 + 11)) {
                        i++;
                    }
                }
                if (i2 + 6 < height && matrix[i2][i3] == 1 && matrix[i2 + 1][i3] == 0 && matrix[i2 + 2][i3] == 1 && matrix[i2 + 3][i3] == 1 && matrix[i2 + 4][i3] == 1 && matrix[i2 + 5][i3] == 0 && matrix[i2 + 6][i3] == 1) {
                    if (isBlockRangeClear(matrix, i3, i2 - 4, i2) || isBlockRangeClear(matrix, i3, i2 + 7, i2 + 11)) {
                        i++;
                    }
                }
                i3++;
            }
            i2++;
        }
        return i * 40;
    }

    /**
     * The dark count i is carried across rows through i3. The result uses integer division. With
     * 100 cells and 60 dark: |120 - 100| * 10 / 100 = 2, times 10 gives 20.
     */
    static int countBalancePenalty(ByteMatrix bitMatrix) {
        int i = 0;
        byte[][] matrix = bitMatrix.getMatrix();
        int i2 = 0;
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        while (i2 < height) {
            byte[] bArr = matrix[i2];
            int i3 = i;
            for (int i4 = 0; i4 < width; i4++) {
                if (bArr[i4] == 1) {
                    i3++;
                }
            }
            i2++;
            i = i3;
        }
        // A matrix with no cells makes this zero and the division throws ArithmeticException.
        int height2 = bitMatrix.getHeight() * bitMatrix.getWidth();
        return (((Math.abs((i * 2) - height2) * 10) / height2) * 10);
    }
}
