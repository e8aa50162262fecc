/*
 * Builds an Aztec bit stream as a backward-linked chain of immutable tokens. Each add or
 * addBinaryShift returns a new node that points at the receiver, so one prefix can be shared by
 * several candidate encodings growing from it. EMPTY is a zero-bit root. A node's appendTo writes
 * only its own token, never the bits of earlier nodes.
 */
package com.huawei.hms.scankit.core;

/**
 * One token of an Aztec high-level encoding, chained to the previous one: a plain value, or a binary shift
 * that copies a run of input bytes.
 */
abstract class EncodingNode {
    static final EncodingNode EMPTY = new ValueNode(null, 0, 0);

    private final EncodingNode previous;

    EncodingNode(EncodingNode previous) {
        this.previous = previous;
    }

    final EncodingNode getPrevious() {
        return previous;
    }

    final EncodingNode add(int value, int bitCount) {
        return new ValueNode(this, value, bitCount);
    }

    final EncodingNode addBinaryShift(int start, int byteCount) {
        return new BinaryShiftNode(this, start, byteCount);
    }

    abstract void appendTo(BitArray bits, byte[] text);

    private static final class ValueNode extends EncodingNode {
        /**
         * Both are narrowed to short, so values and bit counts are kept in 16 bits.
         */
        private final short value;
        private final short bitCount;

        ValueNode(EncodingNode previous, int value, int bitCount) {
            super(previous);
            this.value = (short) value;
            this.bitCount = (short) bitCount;
        }

        @Override
        void appendTo(BitArray bits, byte[] text) {
            bits.appendBits(value, bitCount);
        }
    }

    private static final class BinaryShiftNode extends EncodingNode {
        private final int start;
        private final int byteCount;

        BinaryShiftNode(EncodingNode previous, int start, int byteCount) {
            super(previous);
            this.start = start;
            this.byteCount = byteCount;
        }

        @Override
        void appendTo(BitArray bits, byte[] text) {
            for (int i = 0; i < byteCount; i++) {
                // Emits a header of code 31 in 5 bits plus a length. Up to 31 bytes use one 5-bit
                // length. For 32 to 62 bytes, a second header is added before byte 31, e.g. 40
                // bytes give header 31 and 31, then 31 bytes, then header 31 and 9, then 9 bytes.
                // Above 62 bytes there is one header with byteCount - 31 in 16 bits, e.g. 39 for
                // 70 bytes.
                if (i == 0 || (i == 31 && byteCount <= 62)) {
                    bits.appendBits(31, 5);
                    if (byteCount > 62) {
                        bits.appendBits(byteCount - 31, 16);
                    } else if (i == 0) {
                        bits.appendBits(Math.min(byteCount, 31), 5);
                    } else {
                        bits.appendBits(byteCount - 31, 5);
                    }
                }
                // Each input byte follows as 8 bits.
                bits.appendBits(text[start + i], 8);
            }
        }
    }
}
