/*
 * Writes EAN-13 barcodes. The boolean module pattern comes from Sd, and the BitMatrix overload
 * rejects any other format before passing the call on to the inherited OneDWriter encode.
 */
package com.huawei.hms.scankit.core;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.p.Sd;

import java.util.Map;

/**
 * EAN-13 writer; the modules come from {@link Sd}.
 */
public final class Ean13Writer extends OneDWriter {
    @Override
    public boolean[] encode(String contents) {
        return new Sd().a(contents);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
        Map<EncodeHintType, ?> hints) throws WriterException {
        // A wrong format throws IllegalArgumentException, not the declared WriterException, and is
        // checked before any encoding work.
        if (format != BarcodeFormat.EAN_13) {
            throw new IllegalArgumentException();
        }
        return super.encode(contents, format, width, height, hints);
    }
}
