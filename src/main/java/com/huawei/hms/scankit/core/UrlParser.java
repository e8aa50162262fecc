/*
 * Accepts scan text that fully matches the first case-insensitive pattern. When the second pattern
 * also matches, it rebuilds the text from its first four characters, a fixed separator and the
 * second pattern's first capture group. It then normalizes the text and returns an HmsScan in URL
 * form carrying a LinkUrl with the result.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlParser extends ResultParser {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, used by both patterns.
     */
    private static final Pattern fullUrlPattern = Pattern.compile(StringDecoder.decodeString("").intern(), 2);
    private static final Pattern embeddedUrlPattern = Pattern.compile(StringDecoder.decodeString("").intern(), 2);

    @Override
    public HmsScan parse(ScanFrame input) {
        String message2 = ResultParser.extractText(input);
        if (!fullUrlPattern.matcher(message2).matches()) {
            return null;
        }
        Matcher matcher = embeddedUrlPattern.matcher(message2);
        // matches() requires the second pattern to cover the whole text, and group(1) is read only
        // after it succeeds.
        if (matcher.matches()) {
            message2 = ((message2.substring(0, 4) + StringDecoder.decodeString("").intern()) + matcher.group(1));
        }
        String message3 = ResultParser.normalizeUrl(message2);
        if (message3.length() == 7) {
            return null;
        }
        return new HmsScan(input.getText(), ResultParser.toScanType(input.getFormat()), message3, HmsScan.URL_FORM, input.getRawBytes(), ResultParser.toCornerPoints(input.getResultPoints()), null, new ParsedContent(new HmsScan.LinkUrl("", message3)));
    }
}
