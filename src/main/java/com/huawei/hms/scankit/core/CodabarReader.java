/*
 * Decodes one row of a Codabar barcode. recordPattern turns the row into alternating white and
 * black run lengths in counters. findStartGuard locates the first start/end character, and
 * decodePayload reads seven-run characters spaced eight runs apart into decodedChars as table
 * indices. validateGuards checks every bar and space width against narrow and wide bounds, then
 * decodeRow maps the indices to characters and builds the result with left and right x positions.
 * counters, counterCount, decodedChars and rowStart are overwritten by each decodeRow call.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecodeHintType;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CodabarReader extends OneDUtils {
    /**
     * Indexed in step with PATTERNS: a pattern's index in PATTERNS is also its character's index
     * here, as decodeRow relies on.
     */
    public static final char[] ALPHABET = StringDecoder.decodeString("").intern().toCharArray();
    /**
     * Each entry is a 7-bit wide/narrow mask for one character's seven runs, with the most
     * significant bit for the first run; a set bit marks a wide run.
     */
    public static final int[] PATTERNS = {0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048, 0x00c, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E};
    /**
     * Start/stop characters; a decoded row must begin and end with one of these.
     */
    private static final char[] STARTEND_ENCODING = new char[]{'A', 'B', 'C', 'D'};
    private int counterCount = 0;
    /**
     * Run lengths of the current row, starting with the white run at rowStart; addCounter doubles
     * it when full.
     */
    private int[] counters = new int[80];
    private final StringBuilder decodedChars = new StringBuilder(20);
    /**
     * Bit index of the first unset bit, where counters[0] begins; decodeRow adds run lengths to it
     * to get x positions.
     */
    private int rowStart;

    private void addCounter(int count) throws DecodeException {
        try {
            int[] current = this.counters;
            int index = this.counterCount;
            current[index] = count;
            int newCount = index + 1;
            this.counterCount = newCount;
            // Growing as soon as the array fills keeps index counterCount writable for the next
            // call.
            if (newCount >= current.length) {
                int[] grown = new int[newCount * 2];
                System.arraycopy(current, 0, grown, 0, newCount);
                this.counters = grown;
            }
        } catch (NumberFormatException e) {
            throw DecodeException.getInstance();
        }
    }

    /**
     * Fills counters with run lengths from the first unset bit to the row end, so even indices
     * hold white runs and odd indices hold black runs; throws when the row has no unset bit.
     * Example: bits 0 0 1 1 1 0 from rowStart give counters [2, 3, 1].
     */
    private void recordPattern(BitArray row) throws DecodeException {
        this.counterCount = 0;
        int nextUnset = row.getNextUnset(0);
        this.rowStart = nextUnset;
        int size = row.getSize();
        if (nextUnset < size) {
            boolean expected = true;
            int count = 0;
            while (nextUnset < size) {
                // expected is true while inside a white run, so a bit that differs from it
                // continues the run and a matching bit starts the opposite color.
                if (row.get(nextUnset) != expected) {
                    count++;
                } else {
                    addCounter(count);
                    expected = !expected;
                    count = 1;
                }
                nextUnset++;
            }
            // Flush the final run, which has no color change after it.
            addCounter(count);
            return;
        }
        throw DecodeException.getInstance();
    }

    /**
     * Returns false for a null or empty array.
     */
    public static boolean containsChar(char[] chars, char target) {
        if (chars != null && chars.length > 0) {
            for (char candidate : chars) {
                if (candidate == target) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads characters from the start guard until a second start/end character or the end of the
     * runs. Entries in decodedChars are PATTERNS indices, not yet characters. Returns the start
     * counter index and the index just past the last character's trailing space.
     */
    private int[] decodePayload() throws DecodeException {
        int findStartGuard = findStartGuard();
        this.decodedChars.setLength(0);
        int next = findStartGuard;
        do {
            int patternIndex = toPatternIndex(next);
            if (patternIndex != -1) {
                this.decodedChars.append((char) patternIndex);
                // Seven runs per character plus the gap that separates it from the next.
                next += 8;
                // stop once a closing start/end character follows the opening one
                if (this.decodedChars.length() > 1 && containsChar(STARTEND_ENCODING, ALPHABET[patternIndex])) {
                    break;
                }
            } else {
                throw DecodeException.getInstance();
            }
        } while (next < this.counterCount);
        int[] counterArray = this.counters;
        // The space after the last character, compared below with the sum of that character's
        // seven runs (indices next-8 to next-2).
        int trailingSpace = counterArray[next - 1];
        int lastCharWidth = 0;
        for (int offset = -8; offset < -1; offset++) {
            lastCharWidth += counterArray[next + offset];
        }
        // Requires a quiet zone at least half the last character's width unless the characters ran
        // to the end of the row; a character 20 wide needs a trailing space of 10 or more.
        if (next >= this.counterCount || trailingSpace >= lastCharWidth / 2) {
            validateGuards(findStartGuard);
            return new int[]{findStartGuard, next};
        }
        throw DecodeException.getInstance();
    }

    /**
     * Scans black runs (odd indices) for a start/end character and returns its counter index. The
     * white run before it must be at least half the character's width, except at index 1, where
     * that run is the row's leading white; a guard 14 wide needs 7 or more white before it.
     */
    private int findStartGuard() throws DecodeException {
        for (int i = 1; i < this.counterCount; i += 2) {
            int patternIndex = toPatternIndex(i);
            if (patternIndex != -1) {
                char[] guards = STARTEND_ENCODING;
                char decoded = ALPHABET[patternIndex];
                if (guards == null || guards.length <= 0) {
                    continue;
                } else {
                    boolean found = false;
                    for (char guard : guards) {
                        if (guard == decoded) {
                            found = true;
                        }
                    }
                    if (found) {
                        int patternSize = 0;
                        for (int j = i; j < i + 7; j++) {
                            patternSize += this.counters[j];
                        }
                        if (i == 1 || this.counters[i - 1] >= patternSize / 2) {
                            return i;
                        }
                    }
                }
            }
        }
        throw DecodeException.getInstance();
    }

    /**
     * Classifies the seven runs at position as wide or narrow and returns the matching PATTERNS
     * index, or -1. The threshold is the mean of the distinct widths, so runs of 1s and 3s split
     * at 2 however many of each appear. Example: widths 1,1,3,1,1,3,1 set masks 16 and 2, giving
     * 18 (0x012), index 4.
     */
    private int toPatternIndex(int position) {
        int end = position + 7;
        int count = this.counterCount;
        // At least one run must follow the character, so a character ending on the last run is
        // rejected.
        if (end >= count) {
            return -1;
        }
        int[] counterArray = this.counters;
        Set<Integer> widths = new HashSet<>();
        for (int i = position; i < end; i++) {
            widths.add(Integer.valueOf(counterArray[i]));
        }
        int total = 0;
        Iterator<Integer> it = widths.iterator();
        while (it.hasNext()) {
            total += it.next().intValue();
        }
        int index = 0;
        if (widths.size() > 0) {
            int threshold = total / widths.size();
            int mask = 128;
            int pattern = 0;
            for (int i = 0; i < 7; i++) {
                mask >>= 1;
                // If all widths are equal, the threshold equals that width, no bit is set, and
                // pattern 0 matches no entry.
                if (counterArray[position + i] > threshold) {
                    pattern |= mask;
                }
            }
            while (true) {
                int[] patterns = PATTERNS;
                if (index < patterns.length) {
                    if (patterns[index] == pattern) {
                        return index;
                    }
                    index++;
                } else {
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }

    /**
     * Checks that each run of each decoded character fits its class: narrow bar, narrow space,
     * wide bar or wide space (category 0 to 3, from run parity and pattern bit). The first loop
     * totals widths per class, bounds come from those averages, and any run outside them throws.
     */
    private void validateGuards(int start) throws DecodeException {
        int[] sizes = {0, 0, 0, 0};
        int[] counts = {0, 0, 0, 0};
        int last = this.decodedChars.length() - 1;
        int checkIndex = 0;
        int pos = start;
        int charIndex = 0;
        while (true) {
            int pattern = PATTERNS[this.decodedChars.charAt(charIndex)];
            for (int j = 6; j >= 0; j--) {
                // Even j is a bar because characters start on odd counter indices; pattern bits
                // are taken from the last run backward, matching the bit order in PATTERNS.
                int category = (j & 1) + ((pattern & 1) * 2);
                sizes[category] = sizes[category] + this.counters[pos + j];
                counts[category] = counts[category] + 1;
                pattern >>= 1;
            }
            if (charIndex >= last) {
                break;
            }
            pos += 8;
            charIndex++;
        }
        float[] maxes = new float[4];
        float[] mins = new float[4];
        for (int i = 0; i < 2; i++) {
            mins[i] = 0.0f;
            int wide = i + 2;
            // Narrow classes accept from 0 up to the midpoint of the narrow and wide averages;
            // wide classes accept from that midpoint up to about twice the wide average. Example:
            // 10 narrow bars averaging 1 and 10 wide bars averaging 3 give 2 as the boundary and
            // (60 + 1.5) / 10 = 6.15 as the wide maximum.
            mins[wide] = ((((float) sizes[i] / counts[i]) + ((float) sizes[wide] / counts[wide])) / 2.0f) + 0.0f;
            maxes[i] = mins[wide];
            maxes[wide] = (((sizes[wide] * 2.0f) + 1.5f) / counts[wide]) + 0.0f;
        }
        while (true) {
            int pattern = PATTERNS[this.decodedChars.charAt(checkIndex)];
            for (int j = 6; j >= 0; j--) {
                int category = (j & 1) + ((pattern & 1) * 2);
                float size = this.counters[start + j];
                if (size >= mins[category]) {
                    if (size <= maxes[category]) {
                        pattern >>= 1;
                    } else {
                        throw DecodeException.getInstance();
                    }
                } else {
                    throw DecodeException.getInstance();
                }
            }
            if (checkIndex >= last) {
                return;
            }
            start += 8;
            checkIndex++;
        }
    }

    @Override
    public ScanFrame decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws DecodeException {
        // Clears runs left from the previous row, since counters is reused across calls.
        Arrays.fill(this.counters, 0);
        recordPattern(row);
        int[] decodePayload = decodePayload();
        int startOffset = decodePayload[0];
        int nextStart = decodePayload[1];
        // Replaces each PATTERNS index with its character from ALPHABET.
        for (int i = 0; i < this.decodedChars.length(); i++) {
            StringBuilder chars = this.decodedChars;
            chars.setCharAt(i, ALPHABET[chars.charAt(i)]);
        }
        char firstChar = this.decodedChars.charAt(0);
        char[] guards = STARTEND_ENCODING;
        if (containsChar(guards, firstChar)) {
            StringBuilder chars = this.decodedChars;
            if (containsChar(guards, chars.charAt(chars.length() - 1))) {
                // At least two characters must lie between the start and stop characters.
                if (this.decodedChars.length() <= 3) {
                    throw DecodeException.getInstance();
                }
                // The left edge is rowStart plus all runs before the start guard; the right edge
                // also adds the decoded runs, stopping before the trailing space at nextStart - 1.
                int runningPos = this.rowStart;
                for (int i = 0; i < startOffset; i++) {
                    runningPos += this.counters[i];
                }
                float left = runningPos;
                int endOffset = nextStart - 1;
                for (int i = startOffset; i < endOffset; i++) {
                    runningPos += this.counters[i];
                }
                float right = runningPos;
                // The returned text keeps its start and stop characters.
                return new ScanFrame(this.decodedChars.toString(), null, new ScanPoint[]{new ScanPoint(left, rowNumber), new ScanPoint(right, rowNumber)}, BarcodeFormat.CODABAR);
            }
            throw DecodeException.getInstance();
        }
        throw DecodeException.getInstance();
    }
}
