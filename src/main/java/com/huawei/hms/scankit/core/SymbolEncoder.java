/*
 * Encodes bytes as an Aztec symbol in a BitMatrix. encode takes the high-level bit stream from
 * EncoderTables and picks compact or full size and a layer count. It stuffs the bits into words of
 * that size's width and adds Reed-Solomon words through generateCheckWords. It then draws the data
 * layers from the outside in, the mode message, the bull's-eye and, for full size, the reference
 * grid. The word width, the bit capacity, the matrix side and alignmentMap all follow from compact
 * and layers, so everything after the size choice depends on it.
 */
package com.huawei.hms.scankit.core;

/**
 * Aztec symbol encoder (ISO/IEC 24778): chooses compact or full size and the layer count, stuffs bits, adds
 * Reed-Solomon check words, and draws the data layers, mode message, bull's-eye and reference grid.
 */
public final class SymbolEncoder {
    /**
     * Indexed by layer count, 1 to 32: 1–2 layers use 6-bit words, 3–8 use 8, 9–22 use 10 and
     * 23–32 use 12; index 0 is never read, since layers is at least 1.
     */
    private static final int[] WORD_SIZE = {4, 6, 6, 8, 8, 8, 8, 8, 8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
        10, 10, 10, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};

    private SymbolEncoder() {
    }

    /**
     * Capacity of all layers in bits: a compact symbol with 1 layer has (88 + 16) * 1 = 104, a
     * full one with 2 layers (112 + 32) * 2 = 288.
     */
    private static int totalBitsInLayer(int layers, boolean compact) {
        return ((compact ? 88 : 112) + 16 * layers) * layers;
    }

    public static EncodedSymbol encode(byte[] data, int minEccPercent, int userLayers) {
        BitArray bits = new EncoderTables(data).encode();
        // The check-bit budget is the given percentage of the data bits plus 11: 200 data bits at
        // 23% give 46 + 11 = 57.
        int eccBits = bits.getSize() * minEccPercent / 100 + 11;
        int totalSizeBits = bits.getSize() + eccBits;
        boolean compact;
        int layers;
        int totalBitsInLayer;
        int wordSize;
        BitArray stuffedBits;
        if (userLayers != 0) {
            // A negative userLayers asks for a compact symbol and a positive one for full size;
            // the magnitude is the layer count, at most 4 for compact and 32 for full.
            compact = userLayers < 0;
            layers = Math.abs(userLayers);
            if (layers > (compact ? 4 : 32)) {
                throw new IllegalArgumentException();
            }
            totalBitsInLayer = totalBitsInLayer(layers, compact);
            wordSize = WORD_SIZE[layers];
            stuffedBits = stuffBits(bits, wordSize);
            // Capacity is rounded down to whole words; stuffed data plus check bits must fit, or
            // the request is rejected.
            if (stuffedBits.getSize() + eccBits > totalBitsInLayer - totalBitsInLayer % wordSize) {
                throw new IllegalArgumentException();
            }
            // A compact symbol holds at most 64 data words, the most its 6-bit word-count field in
            // the mode message can express.
            if (compact && stuffedBits.getSize() > wordSize * 64) {
                throw new IllegalArgumentException();
            }
        } else {
            wordSize = 0;
            stuffedBits = null;
            // Sizes are tried smallest first: i from 0 to 3 gives compact with 1 to 4 layers, then
            // i from 4 to 32 gives full with i layers, so full symbols of 1 to 3 layers are never
            // picked here.
            for (int i = 0; ; i++) {
                if (i > 32) {
                    throw new IllegalArgumentException();
                }
                compact = i <= 3;
                layers = compact ? i + 1 : i;
                totalBitsInLayer = totalBitsInLayer(layers, compact);
                // Stuffing only adds bits, so the unstuffed total is a cheap early rejection.
                if (totalSizeBits > totalBitsInLayer) {
                    continue;
                }
                // The stuffed result depends only on the word width, so it is recomputed only when
                // the width changes.
                if (stuffedBits == null || wordSize != WORD_SIZE[layers]) {
                    wordSize = WORD_SIZE[layers];
                    stuffedBits = stuffBits(bits, wordSize);
                }
                int usableBitsInLayers = totalBitsInLayer - totalBitsInLayer % wordSize;
                if (compact && stuffedBits.getSize() > wordSize * 64) {
                    continue;
                }
                if (stuffedBits.getSize() + eccBits <= usableBitsInLayers) {
                    break;
                }
            }
        }
        // Fills the whole layer capacity: zero padding for the remainder, the data words, then
        // capacity / wordSize minus the data words as check words.
        BitArray messageBits = generateCheckWords(stuffedBits, totalBitsInLayer, wordSize);
        int messageSizeInWords = stuffedBits.getSize() / wordSize;
        BitArray modeMessage = new BitArray();
        if (compact) {
            // Compact: 2 bits of layers-1 and 6 bits of words-1 make two 4-bit words, extended
            // with check words to 28 bits; full: 5 + 11 bits make four words, extended to 40.
            modeMessage.appendBits(layers - 1, 2);
            modeMessage.appendBits(messageSizeInWords - 1, 6);
            modeMessage = generateCheckWords(modeMessage, 28, 4);
        } else {
            modeMessage.appendBits(layers - 1, 5);
            modeMessage.appendBits(messageSizeInWords - 1, 11);
            modeMessage = generateCheckWords(modeMessage, 40, 4);
        }
        // Side length before grid lines are added: a compact symbol with 2 layers gives 11 + 8 =
        // 19, a full one with 8 layers gives 14 + 32 = 46.
        int baseMatrixSize = (compact ? 11 : 14) + layers * 4;
        int[] alignmentMap = new int[baseMatrixSize];
        int matrixSize;
        if (compact) {
            matrixSize = baseMatrixSize;
            for (int i = 0; i < alignmentMap.length; i++) {
                alignmentMap[i] = i;
            }
        } else {
            // Full symbols add a centre line and a pair of grid lines for every 15 modules out
            // from the centre: 46 becomes 46 + 1 + 2 * ((23 - 1) / 15) = 49, and the i / 15 term
            // makes alignmentMap skip the inserted lines.
            matrixSize = baseMatrixSize + 1 + 2 * ((baseMatrixSize / 2 - 1) / 15);
            int origCenter = baseMatrixSize / 2;
            int center = matrixSize / 2;
            for (int i = 0; i < origCenter; i++) {
                int newOffset = i + i / 15;
                alignmentMap[origCenter - i - 1] = center - newOffset - 1;
                alignmentMap[origCenter + i] = center + newOffset + 1;
            }
        }
        BitMatrix matrix = new BitMatrix(matrixSize);
        // Each layer is two modules thick; rowSize is its side length in modules, 2 * 4 + 9 = 17
        // for the outer layer of a compact 2-layer symbol, and one layer uses rowSize * 8 bits.
        for (int i = 0, rowOffset = 0; i < layers; i++) {
            int rowSize = (layers - i) * 4 + (compact ? 9 : 12);
            for (int j = 0; j < rowSize; j++) {
                int columnOffset = j * 2;
                for (int k = 0; k < 2; k++) {
                    // The four blocks of rowSize * 2 bits fill the layer's four sides in turn,
                    // each a quarter turn from the last, with k choosing which of the layer's two
                    // module rows gets the bit.
                    if (messageBits.get(rowOffset + columnOffset + k)) {
                        matrix.set(alignmentMap[i * 2 + k], alignmentMap[i * 2 + j]);
                    }
                    if (messageBits.get(rowOffset + rowSize * 2 + columnOffset + k)) {
                        matrix.set(alignmentMap[i * 2 + j], alignmentMap[baseMatrixSize - 1 - i * 2 - k]);
                    }
                    if (messageBits.get(rowOffset + rowSize * 4 + columnOffset + k)) {
                        matrix.set(alignmentMap[baseMatrixSize - 1 - i * 2 - k],
                            alignmentMap[baseMatrixSize - 1 - i * 2 - j]);
                    }
                    if (messageBits.get(rowOffset + rowSize * 6 + columnOffset + k)) {
                        matrix.set(alignmentMap[baseMatrixSize - 1 - i * 2 - j], alignmentMap[i * 2 + k]);
                    }
                }
            }
            rowOffset += rowSize * 8;
        }
        // The mode message and bull's-eye are drawn after the data; they sit in the centre region,
        // which the layer loop never reaches.
        drawModeMessage(matrix, compact, matrixSize, modeMessage);
        if (compact) {
            drawBullsEye(matrix, matrixSize / 2, 5);
        } else {
            drawBullsEye(matrix, matrixSize / 2, 7);
            // Reference lines lie every 16 matrix modules from the centre in both directions;
            // every other module along them is set, with the parity chosen so each line passes
            // through the centre module.
            for (int i = 0, j = 0; i < baseMatrixSize / 2 - 1; i += 15, j += 16) {
                for (int k = (matrixSize / 2) & 1; k < matrixSize; k += 2) {
                    matrix.set(matrixSize / 2 - j, k);
                    matrix.set(matrixSize / 2 + j, k);
                    matrix.set(k, matrixSize / 2 - j);
                    matrix.set(k, matrixSize / 2 + j);
                }
            }
        }
        return new EncodedSymbol(compact, matrixSize, layers, messageSizeInWords, matrix);
    }

    private static void drawBullsEye(BitMatrix matrix, int center, int size) {
        // Sets square rings at distances 0, 2 and 4 from the centre, and also 6 for full size,
        // leaving the rings between them unset.
        for (int i = 0; i < size; i += 2) {
            for (int j = center - i; j <= center + i; j++) {
                matrix.set(j, center - i);
                matrix.set(j, center + i);
                matrix.set(center - i, j);
                matrix.set(center + i, j);
            }
        }
        // Six orientation modules are set at three of the corners just outside the bull's-eye:
        // three at one, two at another and one at a third, so the symbol's rotation can be read.
        matrix.set(center - size, center - size);
        matrix.set(center - size + 1, center - size);
        matrix.set(center - size, center - size + 1);
        matrix.set(center + size, center - size);
        matrix.set(center + size, center - size + 1);
        matrix.set(center + size, center + size - 1);
    }

    private static void drawModeMessage(BitMatrix matrix, boolean compact, int matrixSize, BitArray modeMessage) {
        int center = matrixSize / 2;
        if (compact) {
            // Compact: 28 bits, 7 on each side at distance 5 from the centre; two sides are
            // indexed in reverse so the bits run around the ring in one direction.
            for (int i = 0; i < 7; i++) {
                int offset = center - 3 + i;
                if (modeMessage.get(i)) {
                    matrix.set(offset, center - 5);
                }
                if (modeMessage.get(i + 7)) {
                    matrix.set(center + 5, offset);
                }
                if (modeMessage.get(20 - i)) {
                    matrix.set(offset, center + 5);
                }
                if (modeMessage.get(27 - i)) {
                    matrix.set(center - 5, offset);
                }
            }
        } else {
            // Full: 40 bits, 10 on each side at distance 7; the i / 5 term skips the centre
            // module, where the reference grid line crosses.
            for (int i = 0; i < 10; i++) {
                int offset = center - 5 + i + i / 5;
                if (modeMessage.get(i)) {
                    matrix.set(offset, center - 7);
                }
                if (modeMessage.get(i + 10)) {
                    matrix.set(center + 7, offset);
                }
                if (modeMessage.get(29 - i)) {
                    matrix.set(offset, center + 7);
                }
                if (modeMessage.get(39 - i)) {
                    matrix.set(center - 7, offset);
                }
            }
        }
    }

    private static BitArray generateCheckWords(BitArray bits, int totalBits, int wordSize) {
        // Packs bits into words most significant bit first; bits after the last whole word are
        // ignored.
        int messageSizeInWords = bits.getSize() / wordSize;
        int totalWords = totalBits / wordSize;
        int[] messageWords = new int[messageSizeInWords];
        for (int i = 0; i < messageSizeInWords; i++) {
            int value = 0;
            for (int j = 0; j < wordSize; j++) {
                value |= bits.get(i * wordSize + j) ? 1 << (wordSize - j - 1) : 0;
            }
            messageWords[i] = value;
        }
        int primitive;
        // The field polynomial for each word width, as the Aztec standard uses; for example 0x13
        // is x^4 + x + 1 and 0x43 is x^6 + x + 1.
        switch (wordSize) {
            case 4:
                primitive = 0x13;
                break;
            case 6:
                primitive = 0x43;
                break;
            case 8:
                primitive = 0x12D;
                break;
            case 10:
                primitive = 0x409;
                break;
            default:
                primitive = 0x1069;
                break;
        }
        int[] ec = new ReedSolomonEncoder(primitive, 1 << wordSize, 1).encode(messageWords,
            totalWords - messageSizeInWords);
        BitArray messageBits = new BitArray();
        // Leading zeros make the output exactly totalBits long: 104 bits with 6-bit words gives 2
        // padding bits and 17 words.
        messageBits.appendBits(0, totalBits % wordSize);
        for (int word : messageWords) {
            messageBits.appendBits(word, wordSize);
        }
        for (int word : ec) {
            messageBits.appendBits(word, wordSize);
        }
        return messageBits;
    }

    private static BitArray stuffBits(BitArray bits, int wordSize) {
        BitArray out = new BitArray();
        int n = bits.getSize();
        // The mask covers all bits except the lowest; a word whose top wordSize - 1 bits are all
        // ones or all zeros is not allowed and gets one stuffed bit.
        int mask = (1 << wordSize) - 2;
        for (int i = 0; i < n; i += wordSize) {
            int word = 0;
            for (int j = 0; j < wordSize; j++) {
                // Positions past the end of the input are filled with ones.
                if (i + j >= n || bits.get(i + j)) {
                    word |= 1 << (wordSize - 1 - j);
                }
            }
            // All-ones top bits are written with a 0 as the low bit, and i steps back one so the
            // input bit that would have been last starts the next word: with 6-bit words, 11111x
            // becomes 111110 and x begins the next word.
            if ((word & mask) == mask) {
                out.appendBits(word & mask, wordSize);
                i--;
            } else if ((word & mask) == 0) {
                // All-zero top bits likewise get a 1 as the low bit, so 00000x becomes 000001, and
                // x again starts the next word.
                out.appendBits(word | 1, wordSize);
                i--;
            } else {
                out.appendBits(word, wordSize);
            }
        }
        return out;
    }
}
