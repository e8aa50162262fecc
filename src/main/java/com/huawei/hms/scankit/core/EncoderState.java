package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;
import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Locale;

final class EncoderState {
  static final  EncoderState INITIAL = new EncoderState(EncodingNode.EMPTY, 0, 0, 0);

    private final EncodingNode node;
    private final int mode;
  /** Number of bytes in the pending binary shift. */
    private final int position;
    private final int              cost;

    private EncoderState(EncodingNode node, int mode, int position, int cost) {
    this.node = node;
    this.mode = mode;
    this.position = position;
    this.cost = cost;
  }

    int getPosition() {
    return this.position;
  }

  // encode the sequence of bytes corresponding to this state into a BitArray
    BitArray encode(byte[] binaryBytes) {
        Deque<EncodingNode> states = new LinkedList<>();
        EncoderState start = flushTo(binaryBytes.length);
        EncodingNode current = start.node;
    while (current != null) {
      states.addFirst(current);
      current = current.getPrevious();
    }

        BitArray bitArray = new BitArray();
    for (EncodingNode state : states) {
      state.appendTo(bitArray, binaryBytes);
    }
    return bitArray;
  }

  /**
   * Advance the current state by one byte; assumes there is a byte available.
   */
    EncoderState advance(int binaryShiftByteCount) {
        EncodingNode node = this.node;
        int mode = this.mode;
        int cumulativeBitCount = this.cost;
    if (mode == 4 || mode == 2) {
      // modes 2 and 4 first latch back to mode 0
      int shift = EncoderTables.LATCH_TABLE[mode][0];
      node = node.add(shift & 0xffff, shift >> 16);
      cumulativeBitCount += shift >> 16;
      mode = 0;
    }

      int bitCount = 8;
    if (position == 0 || position == 31) {
      bitCount = 18;
    } else if (position == 62) {
      bitCount = 9;
    }

        EncoderState nextState = new EncoderState(node, mode, this.position + 1, cumulativeBitCount + bitCount);
      // the binary shift is closed once it holds 2078 bytes
    if (nextState.position == 2078) {
      return nextState.flushTo(binaryShiftByteCount + 1);
    } else {
      return nextState;
    }
  }

  // Latch into the given mode (if needed) and append the value in that mode
    EncoderState shiftMode(int mode, int value) {
        int cumulativeBitCount = this.cost;
        EncodingNode node = this.node;
        int         currentMode = this.mode;
    if (mode != currentMode) {
            int    bitCount = EncoderTables.LATCH_TABLE[currentMode][mode];
      node = node.add(bitCount & 0xffff, bitCount >> 16);
      cumulativeBitCount += bitCount >> 16;
      currentMode = mode;
    }
        int bitCount = (mode == 2) ? 4 : 5;
    node = node.add(value, bitCount);
        EncoderState endState = new EncoderState(node, currentMode, 0, cumulativeBitCount + bitCount);
    return endState;
  }

  // Return true if this state, moved into the mode of newState, needs no more bits than newState
    boolean canReach(EncoderState newState) {
        int bitCount = cost + (EncoderTables.LATCH_TABLE[mode][newState.mode] >> 16);
    if (newState.position > 0 && (position == 0 || position > newState.position)) {
      bitCount += 10;
    }
    return bitCount <= newState.cost;
  }

    int getCost() {
    return cost;
  }

  // Encode the current output information into this node so our buffer is flushed
    EncoderState flushTo(int binaryShiftByteCount) {
    if (position == 0) {
      return this;
    }
    // here we assume there were bytes
        EncodingNode newNode = node.addBinaryShift(binaryShiftByteCount - position, position);
    return new EncoderState(newNode, this.mode, 0, this.cost);
  }

  // Shift into newModeIndex for the single value c, keeping the current mode
    EncoderState latchMode(int newModeIndex, int c) {
        EncodingNode node = this.node;
        int mode = this.mode;
        int bitCount;
    if (mode == 2) {
      bitCount = 4;
    } else {
      bitCount = 5;
    }

    if (mode >= 0 && mode < EncoderTables.SHIFT_TABLE.length &&
        newModeIndex >= 0 && newModeIndex < EncoderTables.SHIFT_TABLE[mode].length) {
      node = node.add(EncoderTables.SHIFT_TABLE[mode][newModeIndex], bitCount);
    }
    node = node.add(c, 5);
        EncoderState states = new EncoderState(node, this.mode, 0, this.cost + bitCount + 5);
    return states;
  }

    int getMode() {
    return mode;
  }

  @Override
  public String toString() {
    try {
      if (ArrayUtil.isValidIndex(EncoderTables.MODE_NAMES, mode)) {
                return String.format(Locale.ENGLISH, StringDecoder.decodeString("").intern(), EncoderTables.MODE_NAMES[mode], cost, position);
      }
      throw new ArrayIndexOutOfBoundsException();
    } catch (ArrayIndexOutOfBoundsException e) {
      throw e;
    }
  }
}
