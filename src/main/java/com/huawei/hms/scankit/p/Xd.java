/*
 * Adapts a subclass's module encoder to the core one-dimensional writer: the subclass supplies
 * a(String) as a boolean module pattern, and the five-argument a renders that pattern into a
 * matrix and wraps it in bb.
 */
package com.huawei.hms.scankit.p;

import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.core.BarcodeWriter;
import com.huawei.hms.scankit.core.BitMatrix;
import com.huawei.hms.scankit.core.EncodeHintType;
import com.huawei.hms.scankit.core.OneDWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * {@link OneDWriter} under its short names: {@code a(String)} gives the modules, {@code a(5 args)} renders them.
 */
public abstract class Xd {
    public abstract boolean[] a(String contents);

    public bb a(String contents, BarcodeFormat format, int width, int height, Map<ke, ?> map) throws WriterException {
        // Hints are re-keyed by constant name, so each ke constant needs an EncodeHintType
        // constant of the same name, or valueOf throws IllegalArgumentException; a null map gives
        // an empty hint map.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (map != null) {
            for (Map.Entry<ke, ?> entry : map.entrySet()) {
                hints.put(EncodeHintType.valueOf(entry.getKey().name()), entry.getValue());
            }
        }
        BarcodeWriter writer = new OneDWriter() {
            @Override
            public boolean[] encode(String s) {
                return Xd.this.a(s);
            }
        };
        BitMatrix matrix = writer.encode(contents, format, width, height, hints);
        return new bb(matrix);
    }
}
