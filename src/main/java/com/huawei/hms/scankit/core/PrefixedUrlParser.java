/*
 * Turns a scanned frame's text into a URL-form HmsScan. The text must wholly match a
 * case-insensitive pattern and then loses its first four characters. It may be rebuilt when a
 * second pattern matches, and is normalized before it is wrapped in a LinkUrl.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a URL written after a four-character prefix: the URL is the text past its first four characters.
 */
public final class PrefixedUrlParser extends ResultParser {
    private static final Pattern urlPattern = Pattern.compile(
        StringDecoder.decodeString("")
            .intern(),
        Pattern.CASE_INSENSITIVE);

    private static final Pattern innerPattern = Pattern.compile(StringDecoder.decodeString("")
        .intern(), Pattern.CASE_INSENSITIVE);

    @Override
    public HmsScan parse(ScanFrame frame) {
        String resultStr = ResultParser.toText(frame);
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        Matcher matcher = urlPattern.matcher(resultStr);
        if (!matcher.matches()) {
            return null;
        }
        String url = resultStr.substring(4);

        // When the remainder matches innerPattern, it is rebuilt from its own first four
        // characters, then a fixed decoded string, then capture group 1 of that match.
        Matcher innerMatch = innerPattern.matcher(url);
        if (innerMatch.matches()) {
            url = url.substring(0, 4) + StringDecoder.decodeString("")
                .intern() + innerMatch.group(1);
        }
        url = ResultParser.normalizeText(url);
        HmsScan.LinkUrl linkUrl = new HmsScan.LinkUrl("", url);
        // The result keeps the frame's unmodified text and raw bytes, while the rewritten url is
        // stored both in the scan and in its LinkUrl.
        return new HmsScan(frame.getText(), ResultParser.toScanType(frame.getFormat()), url,
            HmsScan.URL_FORM, frame.getRawBytes(),
            ResultParser.toCornerPoints(frame.getResultPoints()), null, new ParsedContent(linkUrl));
    }
}
