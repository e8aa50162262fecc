/*
 * Picks a charset name for a byte array in a fixed order. A supported CHARACTER_SET hint wins
 * first. Otherwise UTF-8 is chosen for pure 7-bit bytes, a UTF-8 byte-order mark or a strict UTF-8
 * decode that succeeds. If none applies, a strict Shift_JIS decode is tried, and ISO-8859-1 is the
 * final fallback.
 */
package com.huawei.hms.scankit.aiscan.common;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Map;

/**
 * Guesses the charset of a byte segment: a charset hint wins, then valid UTF-8, then Shift_JIS, else ISO-8859-1.
 */
public final class EncodingGuesser {
    private EncodingGuesser() {
    }

    public static String guessEncoding(byte[] bytes, Map<DecodeHintType, ?> hints) {
        // A hint naming an unsupported charset is ignored rather than thrown, and detection goes
        // on with the byte checks.
        if (hints != null && hints.get(DecodeHintType.CHARACTER_SET) != null) {
            String name = hints.get(DecodeHintType.CHARACTER_SET).toString();
            if (Charset.isSupported(name)) {
                return name;
            }
        }
        // Bytes all below 0x80 are plain ASCII, which is also valid UTF-8. An empty array counts
        // as ASCII too and yields UTF-8.
        boolean ascii = true;
        for (byte b : bytes) {
            if ((b & 0x80) != 0) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            return "UTF-8";
        }
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        // The decoders use REPORT actions, so one malformed sequence fails the whole charset. For
        // example, a lone 0xE9 byte is not valid UTF-8 and falls through to the Shift_JIS check.
        if (decodes(bytes, "UTF-8")) {
            return "UTF-8";
        }
        if (decodes(bytes, "Shift_JIS")) {
            return "Shift_JIS";
        }
        return "ISO-8859-1";
    }

    private static boolean decodes(byte[] bytes, String charset) {
        try {
            Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException | RuntimeException e) {
            return false;
        }
    }
}
