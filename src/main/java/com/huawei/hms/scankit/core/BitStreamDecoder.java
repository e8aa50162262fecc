/*
 * Turns the corrected data bytes of a symbol into text by reading them as a bit stream of 4-bit
 * mode indicators, each followed by a segment that the matching append method decodes into one
 * shared StringBuilder. decode loops until a terminator or until fewer than four bits remain. It
 * passes the FNC1 flag, the two structured-append bytes and the current ECI value to processMode
 * through a four-slot int array, then reads them back after each segment. Raw byte-mode payloads
 * are collected separately, and a malformed count, value or encoding ends the decode with a
 * DecodeException.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.CharacterSetEci;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.DecoderResult;
import com.huawei.hms.scankit.aiscan.common.EncodingGuesser;
import com.huawei.hms.scankit.util.ArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class BitStreamDecoder {

    /**
     * Shared lookup that the numeric and alphanumeric decoders use to turn a decoded value into a
     * character.
     */
    private static final char[] charTable = StringDecoder.decodeString("").intern().toCharArray();

    /**
     * A value at or beyond the table length means the symbol is malformed, so this throws instead
     * of indexing out of bounds.
     */
    private static char tableChar(int value) throws DecodeException {
        char[] tbl = charTable;
        if (value >= tbl.length) {
            throw DecodeException.getInstance();
        }
        return tbl[value];
    }

    static DecoderResult decode(byte[] dataArray, Version version, ErrorCorrectionLevel ec,
                                Map<DecodeHintType, ?> hints) throws DecodeException {
        BitSource bits = new BitSource(dataArray);
        // Collects the decoded text across all segments; 50 is only the initial capacity.
        StringBuilder types = new StringBuilder(50);
        List<byte[]> byteSegments = new ArrayList<>(1);
        // -1 means not seen: the modifier and aiFlag stay -1 unless a structured-append segment
        // sets them, and eciValue stays -1 until an ECI segment appears.
        int symbologyModifier = -1;
        int aiFlag = -1;
        int eciValue = -1;
        boolean fc1InEffect = false;
        try {
            Mode mode;
            do {
                // Fewer than 4 bits cannot hold a mode indicator, so the stream is treated as
                // ended rather than read past its end.
                if (bits.available() < 4) {
                    mode = Mode.TERMINATOR;
                } else {
                    mode = Mode.forBits(bits.readBits(4));
                }
                // A fresh array carries state into processMode: slot 0 is the FNC1 flag as 0 or 1,
                // slot 1 the symbology modifier, slot 2 aiFlag, slot 3 the ECI value; processMode
                // overwrites only the slots its mode changes.
                int[] result = new int[4];
                result[3] = eciValue;

                result[0] = fc1InEffect ? 1 : 0;
                result[1] = symbologyModifier;
                result[2] = aiFlag;
                // The ECI value set by an earlier segment selects the character set for this one,
                // so an ECI segment followed by a byte segment decodes those bytes with that set.
                processMode(mode, bits, types, version, result, CharacterSetEci.getByValue(eciValue), byteSegments, hints);
                eciValue = result[3];
                fc1InEffect = result[0] == 1;
                symbologyModifier = result[1];
                aiFlag = result[2];
            } while (mode != Mode.TERMINATOR);
        } catch (IllegalArgumentException ignored) {
            // An IllegalArgumentException thrown anywhere in the loop is reported as the same
            // DecodeException as other malformed input.
            throw DecodeException.getInstance();
        }

        // An empty segment list is passed as null, and so is the level text when no
        // error-correction level was given.
        return new DecoderResult(dataArray, types.toString(), byteSegments.isEmpty() ?
                null : byteSegments,
                ec == null ? null : ec.toString(), symbologyModifier, aiFlag);
    }

    /**
     * Reads a variable-length value whose first-byte prefix gives its length: 0xxxxxxx is 7 bits,
     * 10xxxxxx adds one byte (14 bits), 110xxxxx adds two (21 bits), and any other prefix throws;
     * bytes 0x81 0x23 give (0x01 << 8) | 0x23 = 291.
     */
    private static int readCharCount(BitSource bits) throws DecodeException {
        int count = bits.readBits(8);
        if ((count & 0x80) == 0x00) {
            count &= 0x7F;
        } else if ((count & 0xC0) == 0x80) {
            count = (count & 0x3F) << 8;
            count |= bits.readBits(8);
        } else if ((count & 0xE0) == 0xC0) {
            count = (count & 0x1F) << 16;
            count |= bits.readBits(16);
        } else {
            throw DecodeException.getInstance();
        }
        return count;
    }

    private static void appendGbChars(BitSource bits, StringBuilder result, int count) throws DecodeException {
        // Each character takes 13 bits, so the whole segment is checked up front; for example, 3
        // characters need 39 bits.
        if (count * 13 > bits.available()) {
            throw DecodeException.getInstance();
        }
        int buffOffset = 0;
        byte[] buffer = new byte[2 * count];
        while (count > 0) {
            int twoBytes = bits.readBits(13);
            // Splits the 13-bit value into a high byte (value / 0x60) and a low byte (value %
            // 0x60), then shifts the pair into range; 256 gives 0x0240, which is below 0x0A00 and
            // becomes 0x0240 + 0xA1A1 = 0xA3E1.
            int assembledTwoBytes = (twoBytes / 0x060) << 8;
            assembledTwoBytes |= twoBytes % 0x060;
            if (assembledTwoBytes < 0x00A00) {
                assembledTwoBytes += 0x0A1A1;
            } else {
                assembledTwoBytes += 0x0A6A1;
            }
            try {
                // The two checks confirm room for bytes at buffOffset and buffOffset + 1; with a 2
                // * count buffer they hold for each of the count characters.
                if (ArrayUtil.isInBounds(buffer, buffOffset)) {
                    buffOffset++;
                } else {
                    throw new ArrayIndexOutOfBoundsException();
                }
                if (ArrayUtil.isInBounds(buffer, buffOffset)) {
                    // no-op
                } else {
                    throw new ArrayIndexOutOfBoundsException();
                }
                // Stores the high byte first, then the low byte, leaving buffOffset on the next
                // free pair.
                buffer[buffOffset - 1] = (byte) (assembledTwoBytes >> 8 & 0xFF);
                buffer[buffOffset] = (byte) (assembledTwoBytes & 0xFF);
                buffOffset++;
                count--;
            } catch (ArrayIndexOutOfBoundsException e) {
                throw e;
            }
        }

        // The whole buffer is decoded in one step with the named character set; a set name the
        // platform does not know becomes a DecodeException.
        String charsetName = StringDecoder.decodeString("").intern();
        try {
            result.append(new String(buffer, charsetName));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw DecodeException.getInstance();
        }
    }

    private static void appendByteSegment(BitSource bits,
                                          StringBuilder result,
                                          int count,
                                          CharacterSetEci currentCharacterSetECI, Collection<byte[]> byteSegments,
                                          Map<DecodeHintType, ?> hints) throws DecodeException {
        // count bytes need count * 8 bits, and checking first keeps the loop from reading past the
        // data.
        if (count * 8 > bits.available()) {
            throw DecodeException.getInstance();
        }
        byte[] readBytes = new byte[count];
        for (int i = 0; i < count; i++) {
            readBytes[i] = (byte) bits.readBits(8);
        }
        String encoding;
        if (currentCharacterSetECI == null) {
            // Without an ECI, guess the encoding from the bytes
            encoding = EncodingGuesser.guessEncoding(readBytes, hints);
        } else {
            // With an ECI in effect, the enum constant's name is passed to String as the charset
            // name.
            encoding = currentCharacterSetECI.name();
        }
        try {
            result.append(new String(readBytes, encoding));
        } catch (UnsupportedEncodingException ignored) {
            throw DecodeException.getInstance();
        }
        // Raw bytes are recorded only after they decode to text, so a failing segment adds nothing
        // to the list.
        byteSegments.add(readBytes);
    }

    /**
     * Reads characters in pairs of 11 bits, plus a 6-bit tail when count is odd; count 5 reads 11
     * + 11 + 6 = 28 bits.
     */
    private static void appendAlphanumeric(BitSource bits, StringBuilder result, int count, boolean fc1InEffect) throws DecodeException {
        // Read two characters at a time
        int start = result.length();
        while (count > 1) {
            if (bits.available() < 11) {
                throw DecodeException.getInstance();
            }
            // The 11 bits hold first * 45 + second; 1000 gives indices 1000 / 45 = 22 and 1000 %
            // 45 = 10.
            int nextTwoCharsBits = bits.readBits(11);
            result.append(tableChar(nextTwoCharsBits / 45));
            result.append(tableChar(nextTwoCharsBits % 45));
            count -= 2;
        }
        if (count == 1) {
            // special case: one character left
            if (bits.available() < 6) {
                throw DecodeException.getInstance();
            }
            result.append(tableChar(bits.readBits(6)));
        }

        // Only the text this segment appended, from start onward, is rewritten. "a%%b%" becomes
        // "a%b" followed by 0x1D, and "%%%" becomes "%" then 0x1D, because after a deletion the
        // loop resumes after the kept %.
        if (fc1InEffect) {
            // In FNC1 mode the percent signs of this segment are rewritten:
            for (int i = start; i < result.length(); i++) {
                if (result.charAt(i) == '%') {
                    if (i < result.length() - 1 && result.charAt(i + 1) == '%') {
                        // %% is rendered as %
                        result.deleteCharAt(i + 1);
                    } else {
                        // a single % becomes the separator 0x1D
                        result.setCharAt(i, (char) 0x1D);
                    }
                }
            }
        }
    }

    private static void appendKanji(BitSource bits, StringBuilder result, int count) throws DecodeException {
        // 13 bits per character, checked for the whole segment before any reading.
        if (count * 13 > bits.available()) {
            throw DecodeException.getInstance();
        }
        int buffOffset = 0;
        byte[] buffer = new byte[2 * count];
        while (count > 0) {
            // Each 13 bits encodes a 2-byte character
            int twoBytes = bits.readBits(13);
            // Splits into a high byte (value / 0xC0) and a low byte (value % 0xC0), then adds
            // 0x8140 below 0x1F00 and 0xC140 from there up; 512 gives 0x0280, which becomes
            // 0x83C0.
            int assembledTwoBytes = (twoBytes / 0x0C0) << 8;
            assembledTwoBytes |= twoBytes % 0x0C0;
            if (assembledTwoBytes < 0x01F00) {
                assembledTwoBytes += 0x08140;
            } else {
                assembledTwoBytes += 0x0C140;
            }
            try {
                if (ArrayUtil.isInBounds(buffer, buffOffset)) {
                    buffOffset++;
                } else {
                    throw new ArrayIndexOutOfBoundsException();
                }
                if (ArrayUtil.isInBounds(buffer, buffOffset)) {
                    // no-op
                } else {
                    throw new ArrayIndexOutOfBoundsException();
                }
                // High byte, then low byte; the byte casts keep only the low 8 bits of each.
                buffer[buffOffset - 1] = (byte) (assembledTwoBytes >> 8);
                buffer[buffOffset] = (byte) assembledTwoBytes;
                buffOffset++;
                count--;
            } catch (ArrayIndexOutOfBoundsException e) {
                throw e;
            }
        }

        // As in appendGbChars, the buffer is decoded at once, and an unknown set name becomes a
        // DecodeException.
        String charsetName = StringDecoder.decodeString("").intern();
        try {
            result.append(new String(buffer, charsetName));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw DecodeException.getInstance();
        }
    }

    /**
     * Reads digits three at a time in 10 bits, then the remainder as a 7-bit pair or a 4-bit
     * single; count 7 reads 10 + 10 + 4 = 24 bits.
     */
    private static void appendNumeric(BitSource bits, StringBuilder result, int count) throws DecodeException {
        while (count >= 3) {
            // Each 10 bits encodes three digits
            if (bits.available() < 10) {
                throw DecodeException.getInstance();
            }
            int threeDigitsBits = bits.readBits(10);
            // 10 bits reach 1023, so values from 1000 up are not three digits and are rejected;
            // 123 appends table entries 1, 2 and 3.
            if (threeDigitsBits >= 1000) {
                throw DecodeException.getInstance();
            }
            result.append(tableChar(threeDigitsBits / 100));
            result.append(tableChar(threeDigitsBits / 10 % 10));
            result.append(tableChar(threeDigitsBits % 10));
            count -= 3;
        }
        if (count == 2) {
            // Two digits left over to read, encoded in 7 bits
            if (bits.available() < 7) {
                throw DecodeException.getInstance();
            }
            int twoDigitsBits = bits.readBits(7);
            // 7 bits reach 127, so values from 100 up are not two digits.
            if (twoDigitsBits >= 100) {
                throw DecodeException.getInstance();
            }
            result.append(tableChar(twoDigitsBits / 10));
            result.append(tableChar(twoDigitsBits % 10));
        } else if (count == 1) {
            // One digit left over to read
            if (bits.available() < 4) {
                throw DecodeException.getInstance();
            }
            int digitBits = bits.readBits(4);
            // 4 bits reach 15, and only 0 to 9 are digits.
            if (digitBits >= 10) {
                throw DecodeException.getInstance();
            }
            result.append(tableChar(digitBits));
        }
    }

    /**
     * Applies one segment: modes that only carry state update intArray, while data modes read a
     * character count whose width depends on mode and version and then append text to result.
     */
    private static void processMode(Mode mode, BitSource bits, StringBuilder result,
                                    Version version, int[] intArray,
                                    CharacterSetEci currentCharacterSetECI, List<byte[]> byteSegments, Map<DecodeHintType, ?> hints) throws DecodeException {
        switch (mode) {
            case FNC1_FIRST_POSITION:
            case FNC1_SECOND_POSITION:
                // Either FNC1 position only sets the flag that later enables percent rewriting in
                // alphanumeric segments, then falls through to the break shared with TERMINATOR.
                intArray[0] = 1;
            case TERMINATOR:
                break;
            case ECI:
                // Uses the same variable-length encoding as counts; a value with no matching
                // character set throws, so the current ECI is never replaced by an unknown one.
                int value = readCharCount(bits);
                CharacterSetEci newECI = CharacterSetEci.getByValue(value);
                if (newECI == null) {
                    throw DecodeException.getInstance();
                }
                intArray[3] = value;
                break;
            case STRUCTURED_APPEND:
                // Needs 16 bits for the two 8-bit values in slots 1 and 2, which decode returns as
                // the symbology modifier and aiFlag.
                if (bits.available() < 16) {
                    throw DecodeException.getInstance();
                }
                intArray[1] = bits.readBits(8);
                intArray[2] = bits.readBits(8);
                break;
            case HANZI: {
                // Subset indicator; only subset 1 is decoded
                int numLength = bits.readBits(4);
                // For any subset other than 1, only the indicator and count are consumed.
                int count = bits.readBits(mode.getCharacterCountBits(version));
                if (numLength == 1) {
                    appendGbChars(bits, result, count);
                }
                break;
            }
            default:
                int count = bits.readBits(mode.getCharacterCountBits(version));
                switch (mode) {

                    case NUMERIC:
                        appendNumeric(bits, result, count);
                        break;
                    case ALPHANUMERIC:
                        appendAlphanumeric(bits, result, count, intArray[0] == 1);
                        break;
                    case BYTE:
                        appendByteSegment(bits, result, count, currentCharacterSetECI, byteSegments, hints);
                        break;
                    case KANJI:
                        appendKanji(bits, result, count);
                        break;

                    default:
                        // Any other mode has no decoder here and ends the decode.
                        throw DecodeException.getInstance();
                }
                break;
        }
    }
}
