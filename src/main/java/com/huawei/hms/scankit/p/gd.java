/*
 * Abstract scan result converter: subclasses turn a decoded frame into an HmsScan in b, and the
 * static a overloads pass the raw text, format code and corner points straight through to
 * ResultParser.
 */
package com.huawei.hms.scankit.p;

import android.graphics.Point;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;
import com.huawei.hms.scankit.aiscan.common.x;
import com.huawei.hms.scankit.core.ResultParser;

/**
 * ResultParser under its short names.
 */
public abstract class gd {
    public abstract HmsScan b(x frame);

    public static String a(x frame) {
        return ResultParser.getRawText(frame);
    }

    public static int a(BarcodeFormat format) {
        return ResultParser.convertFormat(format);
    }

    public static Point[] a(ScanPoint[] points) {
        return ResultParser.convertPoints(points);
    }
}
