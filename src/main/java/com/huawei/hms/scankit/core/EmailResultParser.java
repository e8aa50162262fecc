/*
 * Turns scanned text into an e-mail result. Empty text or text that validPattern does not fully
 * match gives null. Otherwise mailtoPattern, mailtoAltPattern and matmsgPattern are tried in that
 * order, and the first full match supplies address, subject and body from groups 1 to 3. Subject
 * and body are URL-decoded but the address is not, and the HmsScan is built with
 * EMAIL_CONTENT_FORM and the address as its display value.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmailResultParser extends ResultParser {
    /**
     * Every pattern is case-insensitive; the three later ones are read as having groups 1, 2 and 3
     * for address, subject and body.
     */
    private static final Pattern validPattern = Pattern.compile(StringDecoder.decodeString("").intern(), Pattern.CASE_INSENSITIVE);
    private static final Pattern mailtoPattern = Pattern.compile(StringDecoder.decodeString("").intern(), Pattern.CASE_INSENSITIVE);
    private static final Pattern mailtoAltPattern = Pattern.compile(StringDecoder.decodeString("").intern(), Pattern.CASE_INSENSITIVE);
    private static final Pattern matmsgPattern = Pattern.compile(StringDecoder.decodeString("").intern(), Pattern.CASE_INSENSITIVE);

    @Override
    public HmsScan parse(ScanFrame scanFrame) {
        String rawResult = ResultParser.getRawText(scanFrame);
        if (TextUtils.isEmpty(rawResult)) {
            return null;
        }
        if (!validPattern.matcher(rawResult).matches()) {
            return null;
        }
        String address;
        String subject;
        String body;
        // Any exception while matching or reading groups, such as asking for a group the pattern
        // lacks, turns into a null result instead of propagating.
        try {
            Matcher mailmatcher = mailtoPattern.matcher(rawResult);
            Matcher altmatcher = mailtoAltPattern.matcher(rawResult);
            Matcher matmsgmatcher = matmsgPattern.matcher(rawResult);
            if (mailmatcher.matches()) {
                address = mailmatcher.group(1);
                subject = mailmatcher.group(2);
                body = mailmatcher.group(3);
            } else if (altmatcher.matches()) {
                address = altmatcher.group(1);
                subject = altmatcher.group(2);
                body = altmatcher.group(3);
            } else {
                // None of the three forms matched even though validPattern did, so there is no
                // result.
                if (!matmsgmatcher.matches()) {
                    return null;
                }

                address = matmsgmatcher.group(1);
                subject = matmsgmatcher.group(2);
                body = matmsgmatcher.group(3);
            }
        } catch (Exception e) {
            return null;
        }

        HmsScan.EmailContent emailContent = new HmsScan.EmailContent(address, urlDecode(subject), urlDecode(body), HmsScan.EmailContent.OTHER_USE_TYPE);
        return new HmsScan(scanFrame.getText(), ResultParser.toScanType(scanFrame.getFormat()), address, HmsScan.EMAIL_CONTENT_FORM, scanFrame.getRawBytes(), ResultParser.toCornerPoints(scanFrame.getResultPoints()), null, new ParsedContent(emailContent));
    }

    /**
     * Applies URLDecoder with the decoded charset name, so '+' becomes a space and %XX escapes
     * become characters; an unsupported charset or a malformed escape such as %G1 returns the
     * input unchanged.
     */
    static String urlDecode(String encoded) {
        String decoded = encoded;
        String charset = StringDecoder.decodeString("").intern();

        try {
            decoded = URLDecoder.decode(encoded, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // the undecoded value is returned
        }

        return decoded;
    }
}
