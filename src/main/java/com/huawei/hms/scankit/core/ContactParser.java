/*
 * Turns a scanned frame whose raw text fully matches a fixed, case-insensitive pattern into a
 * contact result. parse takes the pattern's first group, splits it into rows and pulls each field
 * with findField by its row prefix. The build helpers wrap those strings into name, phone, email
 * and address objects, returning empty arrays for empty values. The contact detail, together with
 * the frame's text, format, bytes and points, goes into one HmsScan whose display value is the
 * full name.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.scankit.ParsedContent;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析联系人信息内容
 */
public final class ContactParser extends ResultParser {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. parse requires the whole raw text to match, and group 1
     * is the part that is split into rows.
     */
    private static final Pattern pattern =
        Pattern.compile(StringDecoder.decodeString("").intern(), 2);

    private static HmsScan.PeopleName buildPeopleName(String givenName, String familyName, String fullName) {
        // Starting from all-empty fields keeps the four parts not set below as empty strings
        // rather than null.
        HmsScan.PeopleName peopleName = new HmsScan.PeopleName("", "", "", "", "", "", "");
        peopleName.givenName = givenName;
        peopleName.familyName = familyName;
        peopleName.fullName = fullName;
        return peopleName;
    }

    /**
     * Decodes the rest of the first row that begins with the prefix; later rows with the same
     * prefix are ignored. When no row matches, the result stays the empty string.
     */
    private static String findField(String[] rowContents, String
        fieldEntrance) {
        String result = "";
        for (String row : rowContents) {
            if (row.startsWith(fieldEntrance)) {
                result = ResultParser.decodeValue(row.substring(fieldEntrance.length()));
                break;
            }
        }
        return result;
    }

    private static HmsScan.TelPhoneNumber[] buildPhoneNumbers(String number, String fax, String cellNo) {
        HmsScan.TelPhoneNumber[] telPhoneNumbers = new HmsScan.TelPhoneNumber[0];
        // Entries are always ordered office, fax, cell, whatever the argument order. For example,
        // an empty office number with a fax and a cell number gives a two-element array.
        ArrayList numbers = new ArrayList(3);
        if (number != null && !number.isEmpty()) {
            numbers.add(new HmsScan.TelPhoneNumber(HmsScan.TelPhoneNumber.OFFICE_USE_TYPE, number));
        }

        if (fax != null && !fax.isEmpty()) {
            numbers.add(new HmsScan.TelPhoneNumber(HmsScan.TelPhoneNumber.FAX_USE_TYPE, fax));
        }

        if (cellNo != null && !cellNo.isEmpty()) {
            numbers.add(new HmsScan.TelPhoneNumber(HmsScan.TelPhoneNumber.CELLPHONE_NUMBER_USE_TYPE, cellNo));
        }

        // Passing a zero-length typed array makes toArray allocate a TelPhoneNumber array of the
        // list's size.
        return (HmsScan.TelPhoneNumber[]) numbers.toArray(telPhoneNumbers);
    }

    private static HmsScan.AddressInfo[] buildAddresses(String address) {
        // The whole address value becomes a single address line with the other-use type.
        if (address != null && !address.isEmpty()) {
            String[] addressLines = new String[] {address};
            return new HmsScan.AddressInfo[] {new HmsScan.AddressInfo(addressLines, HmsScan.AddressInfo.OTHER_USE_TYPE)};

        }
        return new HmsScan.AddressInfo[0];
    }

    private static HmsScan.EmailContent[] buildEmails(String email) {
        // Null or empty input yields an empty array, never null, so the contact detail always gets
        // an array.
        if (email == null || email.isEmpty()) {
            return new HmsScan.EmailContent[0];
        } else {
            HmsScan.EmailContent[] emailContents = new HmsScan.EmailContent[] {
                    new HmsScan.EmailContent(email, "", "", HmsScan.EmailContent.OTHER_USE_TYPE)};
            return emailContents;
        }
    }
    /**
     * 解析联系信息内容
     *
     * @param result ScanResult
     * @return HmsScan
     */
    @Override
    public HmsScan parse(ScanFrame result) {
        String rawText = ResultParser.getRawText(result);
        // Empty raw text, or text that fails the full match below, makes the method return null
        // instead of a result.
        if (TextUtils.isEmpty(rawText)) {
            return null;
        }
        Matcher matcher = pattern.matcher(rawText);
        if (!matcher.matches()) {
            return null;
        }
        String vCard = matcher.group(1);
        String[] rows = vCard.split(StringDecoder.decodeString("").intern());
        String givenName = findField(rows, StringDecoder.decodeString("").intern());
        String familyName = findField(rows, StringDecoder.decodeString("").intern());
        // fullName is computed from the two name fields even when both are empty, and it is reused
        // as the HmsScan display value below.
        String fullName = (givenName + StringDecoder.decodeString("").intern() + familyName).trim();
        String title = findField(rows, StringDecoder.decodeString("").intern());
        String company = findField(rows, StringDecoder.decodeString("").intern());
        String address = findField(rows, StringDecoder.decodeString("").intern());
        String officePhone = findField(rows, StringDecoder.decodeString("").intern());
        String cellPhone = findField(rows, StringDecoder.decodeString("").intern());
        String fax = findField(rows, StringDecoder.decodeString("").intern());
        String email = findField(rows, StringDecoder.decodeString("").intern());
        // The cell phone is passed third to match buildPhoneNumbers' (number, fax, cellNo) order.
        // An empty String array and null fill the two remaining fields.
        HmsScan.ContactDetail contactDetail = new HmsScan.ContactDetail(buildPeopleName(givenName,
            familyName, fullName), title, company,
            buildPhoneNumbers(officePhone, fax, cellPhone), buildEmails(email),
            buildAddresses(address), new String[0], null);
        // The original frame text is kept as is, while convertFormat and convertPoints map the
        // frame's format and result points.
        HmsScan hmsScan = new HmsScan(result.getText(), ResultParser.convertFormat(result.getFormat()),
            fullName, HmsScan.CONTACT_DETAIL_FORM, result.getRawBytes(),
            ResultParser.convertPoints(result.getResultPoints()),
            null, new ParsedContent(contactDetail));
        return hmsScan;
    }
}
