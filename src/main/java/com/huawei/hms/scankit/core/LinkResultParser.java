/*
 * Parses scanned text into a link result. The raw text must match a pattern whose first group
 * holds delimited fields, and a title and a URL are picked from them by prefix. The URL is
 * normalised, and when it matches a second pattern it is rebuilt from its first four characters, a
 * fixed insert and that pattern's first group. The result is a URL-form HmsScan carrying the
 * original text, raw bytes, converted points and the title/URL pair.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkResultParser extends ResultParser {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, so both patterns ignore letter case.
     */
    private static final Pattern resultPattern = Pattern.compile(StringDecoder.decodeString("").intern(), 2);
    private static final Pattern formatPattern = Pattern.compile(StringDecoder.decodeString("").intern(), 2);

    /**
     * Returns the unescaped rest of the first field starting with prefix, or an empty string when
     * none does; later fields with the same prefix are ignored.
     */
    private static String findValue(String[] fields, String prefix) {
        for (String field : fields) {
            if (field.startsWith(prefix)) {
                return ResultParser.unescapeValue(field.substring(prefix.length()));
            }
        }
        return "";
    }

    @Override
    public HmsScan parse(ScanFrame result) {
        String rawText = ResultParser.getRawText(result);
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }
        Matcher matcher = resultPattern.matcher(rawText);
        if (!matcher.matches()) {
            return null;
        }
        String[] split = matcher.group(1).split(StringDecoder.decodeString("").intern());
        String title = findValue(split, StringDecoder.decodeString("").intern());
        String url = ResultParser.normalizeText(findValue(split, StringDecoder.decodeString("").intern()));
        // A missing URL field comes back empty from findValue, so the text is not treated as a
        // link; a missing title is allowed.
        if (url.length() == 0) {
            return null;
        }
        String group;
        Matcher matcher2 = formatPattern.matcher(url);
        if (matcher2.matches()) {
            group = matcher2.group(1);
            StringBuilder builder = new StringBuilder(url.substring(0, 4));
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(group);
            url = builder.toString();
        }
        HmsScan.LinkUrl linkUrl = new HmsScan.LinkUrl(title, url);
        return new HmsScan(result.getText(), ResultParser.getScanType(result.getFormat()), url, HmsScan.URL_FORM,
                result.getRawBytes(), ResultParser.convertPoints(result.getResultPoints()), null, new ParsedContent(linkUrl));
    }
}
