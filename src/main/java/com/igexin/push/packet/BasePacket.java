/*
 * Common base for the packets in this package, extending Message with a type number, a priority
 * and option bits. Subclasses set type, and usually priority, in their constructors. Each
 * implements decode and encode as a matching pair over its own fields. charsetOf and codeOf
 * convert between the six-bit charset code in header bytes and the charset name passed to String
 * and getBytes.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.message.Message;

public abstract class BasePacket extends Message {
    /**
     * Charset codes recognised by charsetOf and codeOf.
     */
    public static final int TYPE_CODE_1 = 1;
    public static final int TYPE_CODE_2 = 2;
    public static final int TYPE_CODE_16 = 16;
    public static final int TYPE_CODE_17 = 17;
    public static final int TYPE_CODE_25 = 25;
    public static final int TYPE_CODE_26 = 26;
    public static final int TYPE_CODE_27 = 27;
    public static final int TYPE_CODE_33 = 33;
    public static final int TYPE_CODE_192 = 192;
    /**
     * Starts at 11; subclasses OR in more bits, e.g. HandshakePacket gives 11 | 16 = 27.
     */
    public byte options;
    public byte priority;
    public int type;

    public BasePacket() {
        this.options = (byte) 11;
    }

    // The low six bits of the header byte select the charset; code 1 and unknown codes keep the first one.
    protected static String charsetOf(byte b) {
        String obj = StringDecoder.decodeString("").intern();
        // Masking with 63 drops the flag bits 64 and 128 that share the byte, so a header byte of
        // 217 selects code 25.
        switch (b & 63) {
            case 2:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 16:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 17:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 25:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 26:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 27:
                obj = StringDecoder.decodeString("").intern();
                break;
            case 33:
                obj = StringDecoder.decodeString("").intern();
                break;
            default:
                break;
        }

        return obj;
    }

    /**
     * Reverses charsetOf by testing names in a fixed order, and the first match wins; s must not
     * be null, because equals is called on it.
     */
    protected static int codeOf(String s) {
        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 1;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 2;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 16;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 17;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 25;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 26;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 27;
        }

        if (s.equals(StringDecoder.decodeString("").intern())) {
            return 33;
        }

        // A name that matches nothing gets code 1, the same code charsetOf falls back to, so
        // encode always writes a code from the table.
        return 1;
    }

    public abstract void decode(byte[] bArr);

    public abstract byte[] encode();

    /**
     * Does nothing here; the packet classes override it to clear their decoded content.
     */
    @Override
    public void reset() {
    }

    @Override
    public final int getType() {
        return this.type;
    }
}
