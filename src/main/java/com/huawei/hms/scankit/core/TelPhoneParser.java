/*
 * Recognises scanned text that is wholly a telephone number and turns it into an HmsScan of the
 * telephone-number form. The frame's text is matched against a case-insensitive pattern, and its
 * first capture group becomes the number. The original text, format, raw bytes and corner points
 * are copied into the result.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TelPhoneParser extends ResultParser {

    private static final Pattern telPattern = Pattern.compile(
        StringDecoder.decodeString("")
            .intern(),
        Pattern.CASE_INSENSITIVE);

    @Override
    public HmsScan parse(ScanFrame frame) {
        String text = ResultParser.toText(frame);
        if (TextUtils.isEmpty(text)) {
            // Empty text or a non-matching pattern yields null rather than a result.
            return null;
        }
        Matcher matcher = telPattern.matcher(text);
        // matches() requires the whole text to fit the pattern, not just a substring.
        if (!matcher.matches()) {
            return null;
        }
        String telNum = matcher.group(1);
        // The number is always tagged OTHER_USE_TYPE, since nothing in the text is read to pick a
        // use type.
        HmsScan.TelPhoneNumber telPhoneNumber = new HmsScan.TelPhoneNumber(HmsScan.TelPhoneNumber.OTHER_USE_TYPE,
            telNum);

        return new HmsScan(frame.getText(), ResultParser.toScanType(frame.getFormat()), telNum,
            HmsScan.TEL_PHONE_NUMBER_FORM,
            frame.getRawBytes(), ResultParser.toCornerPoints(frame.getResultPoints()), null,
            new ParsedContent(telPhoneNumber));
    }
}
