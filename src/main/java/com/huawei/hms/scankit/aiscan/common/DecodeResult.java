package com.huawei.hms.scankit.aiscan.common;

import java.util.List;

/**
 * {@link DecoderResult} as the PDF417 decoder hands it to its reader.
 */
public class DecodeResult extends DecoderResult {
    public DecodeResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel) {
        super(rawBytes, text, byteSegments, ecLevel, -1, -1);
    }
}
