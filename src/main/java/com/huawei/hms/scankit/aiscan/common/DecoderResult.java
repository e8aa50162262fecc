/*
 * Holds one decoded payload in final fields: raw bytes, text, byte segments, the error-correction
 * level as a string, and structured-append data. A format decoder builds it and callers read it
 * through the getters. The array and the list are kept by reference, not copied.
 */
package com.huawei.hms.scankit.aiscan.common;

import java.util.List;

/**
 * A decoded payload: raw bytes, text, byte segments, error-correction level and structured-append data.
 */
public class DecoderResult {
    private final byte[] rawBytes;
    private final String text;
    private final List<byte[]> byteSegments;
    private final String ecLevel;
    /**
     * Structured-append sequence number and parity. DecodeResult always passes -1 for both.
     */
    private final int structuredAppendSequenceNumber;
    private final int structuredAppendParity;

    public DecoderResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel, int saSequence,
        int saParity) {
        this.rawBytes = rawBytes;
        this.text = text;
        this.byteSegments = byteSegments;
        this.ecLevel = ecLevel;
        this.structuredAppendSequenceNumber = saSequence;
        this.structuredAppendParity = saParity;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public String getText() {
        return text;
    }

    /**
     * Returned as stored and may be null, since the constructor does not check it.
     */
    public List<byte[]> getByteSegments() {
        return byteSegments;
    }

    public String getECLevel() {
        return ecLevel;
    }

    public int getStructuredAppendSequenceNumber() {
        return structuredAppendSequenceNumber;
    }

    public int getStructuredAppendParity() {
        return structuredAppendParity;
    }
}
