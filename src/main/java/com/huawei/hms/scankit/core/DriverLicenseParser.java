/*
 * Parses scanned text that passes a header check and a fixed four-character check at positions
 * 4..7 into driver-licence fields. The two delimiters are read from characters 1 and 3 of the
 * text, and a two-character code from positions 21..22. Only the first outer-delimited segment
 * after the next occurrence of that code is used. Its inner-delimited elements are matched by
 * their first three characters against PREFIXES and placed into a 14-slot array. parseDriverInfo
 * also stores a display string in lastText, which parseResult reads right after a successful call.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.List;

public class DriverLicenseParser extends ResultParser {
    /**
     * A code's position in this list is its slot in the 14-entry field array.
     */
    private static final List<String> PREFIXES = new DriverInfoPrefixes();

    private String lastText = "";

    public HmsScan.DriverInfo parseDriverInfo(String[] strData, String str) {
        boolean z = false;

        // Slots with no matching element stay empty strings. Slot 0 starts as the two-character
        // code passed in, and an element whose code sits at list position 0 replaces it.
        String[] strArray = new String[]{ "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strArray[0] = str;

        for (String str2 : strData) {
            // Any element of three characters or fewer makes the whole parse return null, even
            // after earlier matches.
            if (str2.length() <= 3) {
                return null;
            }

            int index = PREFIXES.indexOf(str2.substring(0, 3));

            // Elements with unknown codes are ignored. If a code appears twice, the later value
            // wins.
            if (index != -1) {
                strArray[index] = str2.substring(3).trim();
                z = true;
            }
        }

        if (z) {
            String separator = StringDecoder.decodeString("").intern();
            // The display text is slot 0, slot 3 and slot 1 joined by the decoded separator.
            this.lastText = strArray[0] + separator + strArray[3] + separator + strArray[1];

            HmsScan.DriverInfo driverInfo = new HmsScan.DriverInfo(
                strArray[0],
                strArray[1],
                strArray[2],
                strArray[3],
                strArray[4],
                strArray[5],
                strArray[6],
                strArray[7],
                strArray[8],
                strArray[9],
                strArray[10],
                strArray[11],
                strArray[12],
                strArray[13],
                null, null, null, null
            );

            return driverInfo;
        } else {
            return null;
        }
    }

    @Override
    public HmsScan parseResult(ScanFrame scanFrame) {
        String text = getResultText(scanFrame);

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // Requiring more than 34 characters keeps substring(4, 8) and substring(21, 23) in range.
        if (text.startsWith(StringDecoder.decodeString("").intern()) && text.length() > 34) {
            String subPrefix = text.substring(4, 8);

            if (subPrefix.equals(StringDecoder.decodeString("").intern())) {
                String innerDelim = String.valueOf(text.charAt(1));
                String outerDelim = String.valueOf(text.charAt(3));

                String licensePrefix = text.substring(21, 23);
                // The search starts at 23, after the code's own position, and the +2 skips the two
                // code characters of the match.
                String remainder = text.substring(text.indexOf(licensePrefix, 23) + 2);

                String[] fields = remainder.split(outerDelim);

                HmsScan.DriverInfo driverInfo = parseDriverInfo(fields[0].split(innerDelim), licensePrefix);

                if (driverInfo != null) {
                    return new HmsScan(
                        scanFrame.getText(),
                        toScanType(scanFrame.getBarcodeFormat()),
                        this.lastText,
                        HmsScan.DRIVER_INFO_FORM,
                        scanFrame.getRawBytes(),
                        toCornerPoints(scanFrame.getResultPoints()),
                        null,
                        new ParsedContent(driverInfo)
                    );
                }
            }
        }
        return null;
    }
}
