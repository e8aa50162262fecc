/*
 * A growable bit vector packed 32 bits per int word: bit i lives in word i/32 at position i & 31,
 * so the lowest index sits in each word's least significant bit. The size field is the logical
 * length, while the word array may hold spare bits beyond it. The append methods extend size and
 * grow the array through ensureCapacity. The search and range methods (getNextSet, getNextUnset,
 * isRange, setRange) work on whole-word masks rather than bit by bit. saveState and restoreState
 * swap the word array reference in and out without touching size.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Arrays;

public final class BitArray implements Cloneable {
   /**
    * The word array recorded by saveState; restoreState assigns it back, so this holds the array
    * reference itself, not a copy of its contents.
    */
   private int[] savedBits;
   /**
    * Logical bit count; it can be smaller than bits.length * 32, and the methods clamp or check
    * against it.
    */
   private int size;
   private int[] bits;

   /**
    * Starts with one word, so up to 32 appended bits fit before ensureCapacity has to grow the
    * array.
    */
   public BitArray() {
      this.size = 0;
      this.bits = new int[1];
   }

   public BitArray(int size) {
      this.size = size;
      this.bits = newBits(size);
   }

   BitArray(int[] bits, int size) {
      this.bits = bits;
      this.size = size;
   }

   /**
    * Grows only when capacity exceeds the bits the array can hold; the new array is rounded up for
    * exactly capacity bits, e.g. capacity 33 gives 2 words, and the words past the copied ones
    * start at zero.
    */
   private void ensureCapacity(int capacity) {
      if (capacity > this.bits.length * 32) {
         int[] newBits = newBits(capacity);
         System.arraycopy(bits, 0, newBits, 0, bits.length);
         this.bits = newBits;
      }

   }

   /**
    * Each pass clears the lowest set bit, so the loop runs once per set bit, e.g. 0b1011 takes
    * three passes and returns 3.
    */
   private int bitCount(int bits) {
      int layer;
      for(layer = 0; bits > 0; ++layer) {
         bits &= bits - 1;
      }

      return layer;
   }

   /**
    * Rounds up to whole words: size 0 gives 0 words, 32 gives 1 and 33 gives 2.
    */
   private static int[] newBits(int size) {
      return new int[(size + 31) / 32];
   }

   /**
    * Zeroes every word but leaves size as it was.
    */
   public void clearAll() {
      int bitsLength = this.bits.length;

      for(int i = 0; i < bitsLength; ++i) {
         this.bits[i] = 0;
      }

   }

   /**
    * Appends the low numBits of value, most significant first, e.g. value 5 with numBits 3 appends
    * 1, 0, 1; growing once up front means the per-bit appends never reallocate.
    */
   public void appendBits(int value, int numBits) {
      if (numBits >= 0 && numBits <= 32) {
         this.ensureCapacity(this.size + numBits);

         for(int numBitsLeft = numBits; numBitsLeft > 0; --numBitsLeft) {
            this.appendBit((value >> numBitsLeft - 1 & 1) == 1);
         }

      } else {
         String msg = StringDecoder.decodeString("").intern();
         throw new IllegalArgumentException(msg);
      }
   }

   /**
    * Packs 8 bits per byte starting at bitOffset, and the first bit read becomes the byte's top
    * bit, e.g. bits 1,0,0,0,0,0,0,1 give 0x81; reads go through get, so they are not checked
    * against size.
    */
   public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
      for(int i = 0; i < numBytes; ++i) {
         int theByte = 0;

         for(int j = 0; j < 8; ++j) {
            if (this.get(bitOffset)) {
               theByte |= 1 << 7 - j;
            }

            ++bitOffset;
         }

         array[offset + i] = (byte)theByte;
      }

   }

   /**
    * Copies other's first other.size bits in order onto the end; capacity is reserved first for
    * the whole run.
    */
   public void appendBitArray(BitArray other) {
      int otherSize = other.size;
      this.ensureCapacity(this.size + otherSize);

      for(int i = 0; i < otherSize; ++i) {
         this.appendBit(other.get(i));
      }

   }

   public void appendBit(boolean bit) {
      this.ensureCapacity(this.size + 1);
      if (bit) {
         // The new bit takes index size, and then size is bumped.
         this.bits[this.size / 32] |= 1 << (this.size & 31);
      }

      ++this.size;
   }

   public boolean get(int i) {
      return (this.bits[i / 32] & 1 << (i & 31)) != 0;
   }

   /**
    * Checks the half-open range [start, end); an empty range passes and bad bounds throw. With
    * isSupport every bit must equal value. Without it value is ignored and the running count of
    * set bits may not exceed (end - start) / 10, taken after end is made inclusive, e.g. start 0,
    * end 21 allows at most 2 set bits.
    */
   public boolean isRange(int start, int end, boolean value, final boolean isSupport) {
      if (end >= start && start >= 0 && end <= this.size) {
         if (end == start) {
            return true;
         } else {
            --end;
            int firstInt = start / 32;
            int lastInt = end / 32;
            int temp = 0;

            for(int i = firstInt; i <= lastInt; ++i) {
               int firstBit = i > firstInt ? 0 : start & 31;
               int lastBit = i < lastInt ? 31 : end & 31;
               // Ones from firstBit to lastBit inclusive, e.g. 3 and 5 give 64 - 8 = 0b111000; for
               // lastBit 31, 2 << 31 wraps to 0 and the result -(1 << firstBit) still covers every
               // bit from firstBit up.
               int mask = (2 << lastBit) - (1 << firstBit);
               // without isSupport, up to a tenth of the range may be set
               if (!isSupport) {
                  temp += this.bitCount(this.bits[i] & mask);
                  if (temp > (end - start) / 10) {
                     return false;
                  }
               }

               if (isSupport && (this.bits[i] & mask) != (value ? mask : 0)) {
                  return false;
               }
            }

            return true;
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   public void saveState() {
      this.savedBits = this.bits;
   }

   /**
    * Sizes must match; the loop walks this.bits.length, so mask's word array must be at least that
    * long.
    */
   public void xor(BitArray mask) {
      if (this.size != mask.size) {
         String msg = StringDecoder.decodeString("").intern();
         throw new IllegalArgumentException(msg);
      } else {
         for(int i = 0; i < this.bits.length; ++i) {
            this.bits[i] ^= mask.bits[i];
         }

      }
   }

   /**
    * Returns the index of the first set bit at or after from, or size when there is none; -(1 <<
    * (from & 31)) clears the bits below from in the first word, e.g. from 35 masks off bits 0 to 2
    * of word 1. The result is clamped to size, and -1 comes back when ArrayUtil.isValidIndex
    * rejects the starting word.
    */
   public int getNextSet(int from) {
      if (from >= this.size) {
         return this.size;
      } else {
         int bitsOffset = from / 32;
         int currentBits;
         if (ArrayUtil.isValidIndex(this.bits, bitsOffset)) {
            currentBits = this.bits[bitsOffset] & -(1 << (from & 31));

            while(currentBits == 0) {
               ++bitsOffset;
               if (bitsOffset == this.bits.length) {
                  return this.size;
               }

               if (ArrayUtil.isValidIndex(this.bits, bitsOffset)) {
                  currentBits = this.bits[bitsOffset];
               }
            }

            int result = bitsOffset * 32 + Integer.numberOfTrailingZeros(currentBits);
            return result > this.size ? this.size : result;
         } else {
            return -1;
         }
      }
   }

   /**
    * i is a bit index, and the whole word holding it is overwritten.
    */
   public void setWord(int i, int newBits) {
      this.bits[i / 32] = newBits;
   }

   /**
    * The same search on inverted words; spare zero bits past size read as unset after inversion,
    * which is one case the clamp to size handles.
    */
   public int getNextUnset(int from) {
      if (from >= this.size) {
         return this.size;
      } else {
         int bitsOffset = from / 32;
         int currentBits;
         if (ArrayUtil.isValidIndex(this.bits, bitsOffset)) {
            currentBits = ~this.bits[bitsOffset] & -(1 << (from & 31));

            while(currentBits == 0) {
               ++bitsOffset;
               if (bitsOffset == this.bits.length) {
                  return this.size;
               }

               if (ArrayUtil.isValidIndex(this.bits, bitsOffset)) {
                  currentBits = ~this.bits[bitsOffset];
               }
            }

            int result = bitsOffset * 32 + Integer.numberOfTrailingZeros(currentBits);
            return result > this.size ? this.size : result;
         } else {
            return -1;
         }
      }
   }

   /**
    * Sets every bit in [start, end) with the same per-word mask as isRange; an empty range does
    * nothing and bad bounds throw.
    */
   public void setRange(int start, int end) {
      if (end >= start && start >= 0 && end <= this.size) {
         if (end != start) {
            --end;
            int firstInt = start / 32;
            int lastInt = end / 32;

            for(int i = firstInt; i <= lastInt; ++i) {
               int firstBit = i > firstInt ? 0 : start & 31;
               int lastBit = i < lastInt ? 31 : end & 31;
               int mask = (2 << lastBit) - (1 << firstBit);
               this.bits[i] |= mask;
            }

         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   public int[] getInts() {
      // The live backing array; writes to it change this BitArray.
      return this.bits;
   }

   @Override
   public BitArray clone() {
      // The word array is copied, so changes to the clone do not reach this array; savedBits is
      // not carried over.
      return new BitArray((int[])this.bits.clone(), this.size);
   }

   public int getSize() {
      return this.size;
   }

   public void set(int i) {
      this.bits[i / 32] |= 1 << (i & 31);
   }

   /**
    * Rounds up, so 9 bits need 2 bytes.
    */
   public int getSizeInBytes() {
      return (this.size + 7) / 8;
   }

   /**
    * Subtracts the bit's value, which clears it only when it is already set, as clearTransitions
    * ensures.
    */
   public void unset(int i) {
      this.bits[i / 32] -= 1 << (i & 31);
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof BitArray)) {
         return false;
      } else {
         BitArray other = (BitArray)o;
         // Compares whole word arrays, so any spare bits or words past size also affect equality.
         return this.size == other.size && Arrays.equals(this.bits, other.bits);
      }
   }

   public void restoreState() {
      this.bits = this.savedBits;
   }

   /**
    * Reverses the first size bits, so bit i moves to size - 1 - i. Each valid word is bit-reversed
    * by swapping groups of 1, 2, 4, 8 and then 16 bits, and it is stored at the mirrored word
    * index. When size is not a multiple of 32, the result sits leftOffset bits too high, so every
    * word is shifted right and takes the low bits of the next word; e.g. size 40 uses 2 words, and
    * leftOffset is 64 - 40 = 24.
    */
   public void reverse() {
      int[] newBits = new int[this.bits.length];
      // Index of the last word holding a valid bit, e.g. size 40 gives 1.
      int size = (this.size - 1) / 32;
      int newBitsLength = size + 1;

      for(int i = 0; i < newBitsLength; ++i) {
         long x = (long)this.bits[i];
         x = (x & 1431655765L) << 1 | x >> 1 & 1431655765L;
         x = (x & 858993459L) << 2 | x >> 2 & 858993459L;
         x = (x & 252645135L) << 4 | x >> 4 & 252645135L;
         x = (x & 16711935L) << 8 | x >> 8 & 16711935L;
         x = (x & 65535L) << 16 | x >> 16 & 65535L;
         newBits[size - i] = (int)x;
      }

      if (this.size != newBitsLength * 32) {
         int leftOffset = newBitsLength * 32 - this.size;
         int currentInt = newBits[0] >>> leftOffset;

         for(int i = 1; i < newBitsLength; ++i) {
            int nextInt = newBits[i];
            currentInt |= nextInt << 32 - leftOffset;
            newBits[i - 1] = currentInt;
            currentInt = nextInt >>> leftOffset;
         }

         newBits[newBitsLength - 1] = currentInt;
      }

      this.bits = newBits;
   }

   /**
    * Sets each 0 that is followed by a 1, so every run of ones grows one place toward lower
    * indices, e.g. 0011 becomes 0111.
    */
   public void setTransitions() {
      for(int i = 0; i < this.size - 1; ++i) {
         if (!this.get(i) && this.get(i + 1)) {
            this.set(i);
         }
      }

   }

   @Override
   public int hashCode() {
      // Uses the same fields as equals, so equal arrays hash alike.
      return 31 * this.size + Arrays.hashCode(this.bits);
   }

   /**
    * Clears each 1 that is followed by a 0, trimming the high end of every run, e.g. 1100 becomes
    * 1000.
    */
   public void clearTransitions() {
      for(int i = 0; i < this.size - 1; ++i) {
         if (this.get(i) && !this.get(i + 1)) {
            this.unset(i);
         }
      }

   }

   @Override
   public String toString() {
      // Writes X for a set bit and . for a clear one, with a space before every group of 8, the
      // first group included.
      StringBuilder result = new StringBuilder(this.size + this.size / 8 + 1);

      for(int i = 0; i < this.size; ++i) {
         if ((i & 7) == 0) {
            result.append(' ');
         }

         result.append(this.get(i) ? 'X' : '.');
      }

      return result.toString();
   }
}
