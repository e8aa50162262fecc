/*
 * Encodes UPC-A only, by prefixing a 0 and delegating to the EAN-13 writer, because a UPC-A code
 * is an EAN-13 code with a leading zero. Any other format throws IllegalArgumentException.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import java.util.Map;

/**
 * 封装得到图片编码的Writer
 */
public final class DelegatingWriter implements BarcodeWriter {
    private final Ean13Writer encoder = new Ean13Writer();

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
        throws WriterException {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern() +
                format);
        } else {
            // A 12-digit UPC-A input becomes 13 digits here.
            return this.encoder.encode("0" + contents, BarcodeFormat.EAN_13, width, height, hints);
        }
    }
}
