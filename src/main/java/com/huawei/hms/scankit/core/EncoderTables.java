/*
 * Chooses a low-cost way to encode a byte array in the five text modes of the Aztec format, then
 * hands bit output to the cheapest EncoderState. encode() walks the input once and keeps a set of
 * candidate states. Each byte expands that set through addCharTransitions, and certain two-byte
 * pairs expand it through addRunTransitions. After each step, prune drops candidates that another
 * candidate can reach. The static tables give each byte's code in each mode (zero meaning none)
 * and mark which mode pairs allow the latchMode step.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.hms.scankit.util.ArrayUtil;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class EncoderTables {
    static final String[] literals = new String[]{StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};
    static final int[][] emptyTable = new int[][]{};
    /**
     * There is one row per mode (0 upper letters, 1 lower letters, 2 digits, 3 mixed, 4
     * punctuation), indexed by unsigned byte value. Every lookup tests for a positive entry, so 0
     * means the mode cannot represent that byte.
     */
    private static final int[][] charTable = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{5, 256}));
    /**
     * Read as transitions[currentMode][targetMode]. A non-negative entry lets addCharTransitions
     * add a latchMode step to the target mode for a byte the current mode lacks, and -1 forbids
     * it.
     */
    static final int[][] transitions = ((int[][]) Array.newInstance(Integer.TYPE, new int[]{6, 6}));
    /**
     * The array is held by reference. addCharTransitions and encode read it, and the winning state
     * encodes from it at the end.
     */
    private final byte[] input;

    public EncoderTables(byte[] input) {
        this.input = input;
    }

    // Keeps only the states that no other state in the list already reaches
    private static Collection<EncoderState> prune(Iterable<EncoderState> states) {
        List<EncoderState> result = new LinkedList();
        // If a kept candidate reaches the new state, the new state is rejected. Kept candidates
        // that the new state reaches are removed. When two states reach each other, the earlier
        // one survives.
        for (EncoderState state : states) {
            boolean canAdd = true;
            Iterator<EncoderState> i = result.iterator();
            while (i.hasNext()) {
                EncoderState other = (EncoderState) i.next();
                if (other.canReach(state)) {
                    canAdd = false;
                    break;
                } else if (state.canReach(other)) {
                    i.remove();
                }
            }
            if (canAdd) {
                result.add(state);
            }
        }
        return result;
    }

    /**
     * This is an instance method because addCharTransitions reads the byte at i from input. It
     * returns the pruned union over all candidates.
     */
    private Collection<EncoderState> expand(Iterable<EncoderState> states, int i) {
        LinkedList<EncoderState> result = new LinkedList();
        for (EncoderState state : states) {
            addCharTransitions(state, i, result);
        }
        return prune(result);
    }

    /**
     * This can be static because encode has already read both bytes and reduced them to run.
     */
    private static Collection<EncoderState> expandWithRun(Iterable<EncoderState> states, int i, int run) {
        LinkedList<EncoderState> result = new LinkedList();
        for (EncoderState state : states) {
            addRunTransitions(state, i, run, result);
        }
        return prune(result);
    }

    private static void addRunTransitions(EncoderState state, int i, int run, Collection<EncoderState> result) {
        // run is 2 to 5, the punctuation codes left unassigned in charTable[4]. flushTo(i) is
        // computed once and shared by the added states.
        EncoderState flushed = state.flushTo(i);
        result.add(flushed.shiftMode(4, run));
        if (state.getMode() != 4) {
            result.add(flushed.latchMode(4, run));
        }
        // ". " (run 3) and ", " (run 4) can also be written as two digit-mode codes. 16 - run
        // gives 13 for the period and 12 for the comma, matching charTable[2], and code 1 is the
        // space.
        if (run == 3 || run == 4) {
            result.add(flushed.shiftMode(2, 16 - run).shiftMode(2, 1));
        }
        // When getPosition() is positive, the pair is also kept as two separate advance steps.
        if (state.getPosition() > 0) {
            result.add(state.advance(i).advance(i + 1));
        }
    }

    private void addCharTransitions(EncoderState state, int i, Collection<EncoderState> result) {
        boolean inCurrentMode = false;
        // encode only calls this with i inside input. An index out of range would add no states.
        if (ArrayUtil.isValidIndex(this.input, i)) {
            // Masking with 255 maps bytes above 127 to 128 to 255, so the table index is never
            // negative.
            char c = (char) (this.input[i] & 255);
            if (ArrayUtil.isValidIndex(charTable, state.getMode()) && ArrayUtil.isValidIndex(charTable[state.getMode()], c) && charTable[state.getMode()][c] > 0) {
                inCurrentMode = true;
            }
            // flushTo(i) is created lazily once and shared by every mode that can hold the byte.
            EncoderState previousAdvanced = null;
            int mode = 0;
            while (mode <= 4) {
                int charInMode = (!ArrayUtil.isValidIndex(charTable, mode) || !ArrayUtil.isValidIndex(charTable[mode], c)) ? 0 : charTable[mode][c];
                if (charInMode > 0) {
                    if (previousAdvanced == null) {
                        previousAdvanced = state.flushTo(i);
                    }
                    // For example, in mode 0 with byte 'a' (97), charTable[0][97] is 0, so
                    // inCurrentMode is false. Mode 1 gives code 2, so shiftMode(1, 2) is added,
                    // and transitions[0][1] is -1, so no latchMode is added.
                    if (!inCurrentMode || mode == state.getMode() || mode == 2) {
                        result.add(previousAdvanced.shiftMode(mode, charInMode));
                    }
                    // For example, in mode 1 with byte 'A', transitions[1][0] is 28. So
                    // latchMode(0, 2) is added beside shiftMode(0, 2).
                    if (!(inCurrentMode || transitions[state.getMode()][mode] < 0)) {
                        result.add(previousAdvanced.latchMode(mode, charInMode));
                    }
                }
                mode++;
            }
            // advance(i) is added when getPosition() is positive or the current mode has no code
            // for the byte. In the 'a' example from mode 0, this gives a third candidate.
            if (ArrayUtil.isValidIndex(charTable, state.getMode()) && ArrayUtil.isValidIndex(charTable[state.getMode()], c) && (state.getPosition() > 0 || charTable[state.getMode()][c] == 0)) {
                result.add(state.advance(i));
            }
        }
    }

    public BitArray encode() {
        int run;
        // With empty input, the loop returns at once with the initial state's encoding.
        Collection<EncoderState> states = Collections.singletonList(EncoderState.INITIAL);
        int position = 0;
        while (true) {
            int last;
            int current = position;
            int next;
            if (current < this.input.length) {
                if (current + 1 < this.input.length) {
                    // next holds the signed byte value, and 0 past the end. So a trailing 13, 44,
                    // 46 or 58 falls back to run 0.
                    next = this.input[current + 1];
                } else {
                    next = 0;
                }
                // Some two-byte pairs are handled together and consume both bytes
                switch (this.input[current]) {
                    case 13:
                        if (next == 10) {
                            run = 2;
                            break;
                        }
                        run = 0;
                        break;
                    case 44:
                        if (next == 32) {
                            run = 4;
                            break;
                        }
                        run = 0;
                        break;
                    case 46:
                        if (next == 32) {
                            run = 3;
                            break;
                        }
                        run = 0;
                        break;
                    case 58:
                        if (next == 32) {
                            run = 5;
                            break;
                        }
                        run = 0;
                        break;
                    default:
                        run = 0;
                        break;
                }
                if (run > 0) {
                    states = expandWithRun(states, current, run);
                    // Setting last to the second byte of the pair makes position advance by two.
                    last = current + 1;
                } else {
                    states = expand(states, current);
                    last = current;
                }
                position = last + 1;
            } else {
                // The lowest getCost() among the final candidates wins.
                return ((EncoderState) Collections.min(states, new CostComparator())).encode(this.input);
            }
        }
    }

    static {
        charTable[0][32] = 1;
        // 'A' to 'Z' get codes 2 to 27, so 'C' (67) gets 3. Space gets 1 in each of the first
        // three rows.
        for (int i = 65; i <= 90; i++) {
            charTable[0][i] = (i - 65) + 2;
        }
        charTable[1][32] = 1;
        for (int i = 97; i <= 122; i++) {
            charTable[1][i] = (i - 97) + 2;
        }
        charTable[2][32] = 1;
        for (int i = 48; i <= 57; i++) {
            charTable[2][i] = (i - 48) + 2;
        }
        // These digit-row codes for comma and period are the ones addRunTransitions reaches as 16
        // - run.
        charTable[2][44] = 12;
        charTable[2][46] = 13;
        int[] mixedTable = new int[]{0, ' ', 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 27, 28, 29, 30, 31, '@', '\\', '^', '_', '`', '|', '~', 127};
        // Each byte's code is its index in mixedTable, so '@' at index 20 gets 20.
        for (int i = 0; i < 28; i++) {
            charTable[3][mixedTable[i]] = i;
        }
        int[] punctuationTable = new int[]{0, '\r', 0, 0, 0, 0, '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '[', ']', '{', '}'};
        // Zero entries are skipped, which leaves codes 2 to 5 free for the pair run values. '\r'
        // gets 1 and '!' gets 6.
        for (int i = 0; i < 31; i++) {
            if (punctuationTable[i] > 0) {
                charTable[4][punctuationTable[i]] = i;
            }
        }
        // Every entry starts at -1, so only the six entries set below allow a latchMode step.
        for (int[] table : transitions) {
            Arrays.fill(table, -1);
        }
        try {
            if (ArrayUtil.isValidIndex(transitions, 0) && ArrayUtil.isValidIndex(transitions[0], 4)) {
                transitions[0][4] = 0;
            }
            if (ArrayUtil.isValidIndex(transitions, 1) && ArrayUtil.isValidIndex(transitions[1], 4)) {
                transitions[1][4] = 0;
            }
            if (ArrayUtil.isValidIndex(transitions, 1) && ArrayUtil.isValidIndex(transitions[1], 0)) {
                transitions[1][0] = 28;
            }
            if (ArrayUtil.isValidIndex(transitions, 3) && ArrayUtil.isValidIndex(transitions[3], 4)) {
                transitions[3][4] = 0;
            }
            if (ArrayUtil.isValidIndex(transitions, 2) && ArrayUtil.isValidIndex(transitions[2], 4)) {
                transitions[2][4] = 0;
            }
            if (ArrayUtil.isValidIndex(transitions, 2) && ArrayUtil.isValidIndex(transitions[2], 0)) {
                transitions[2][0] = 15;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Orders states by ascending getCost() through subtraction. encode uses it for
     * Collections.min.
     */
    static class CostComparator<State> implements Comparator<EncoderState> {
        CostComparator() {
        }

        @Override
        public int compare(EncoderState a, EncoderState b) {
            return a.getCost() - b.getCost();
        }
    }

    /** Latch codes between the Aztec modes upper, lower, digit, mixed, punct: (bit count << 16) + value. */
    static final int[][] LATCH_TABLE = {
        {0, (5 << 16) + 28, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
        {(9 << 16) + (30 << 4) + 14, 0, (5 << 16) + 30, (5 << 16) + 29, (10 << 16) + (29 << 5) + 30},
        {(4 << 16) + 14, (9 << 16) + (14 << 5) + 28, 0, (9 << 16) + (14 << 5) + 29,
            (14 << 16) + (14 << 10) + (29 << 5) + 30},
        {(5 << 16) + 29, (5 << 16) + 28, (10 << 16) + (29 << 5) + 30, 0, (5 << 16) + 30},
        {(5 << 16) + 31, (10 << 16) + (31 << 5) + 28, (10 << 16) + (31 << 5) + 30, (10 << 16) + (31 << 5) + 29, 0}
    };
    /**
     * SHIFT_TABLE is the same array object as transitions, not a copy, so a write through either
     * name changes what addCharTransitions reads.
     */
    static final int[][] SHIFT_TABLE = transitions;
    /**
     * MODE_NAMES shares the literals array object in the same way.
     */
    static final String[] MODE_NAMES = literals;
}
