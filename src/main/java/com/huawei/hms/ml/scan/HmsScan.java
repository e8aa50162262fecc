/*
 * Carries one typed scan result: the decoded text and raw bytes, a display string, corner points,
 * an extra value, and an optional ParsedContent that wraps the structured detail. The scan type
 * and the form code are kept in the fields inherited from HmsScanBase. The nested classes are
 * plain holders filled through their constructors, and getDetail returns the wrapped detail
 * object. The constructor stores the form code and the details as given, so it is up to the caller
 * who builds a result to keep them consistent.
 */
package com.huawei.hms.ml.scan;

import android.graphics.Point;

import com.huawei.hms.scankit.ParsedContent;

/**
 * A typed scan result: the decoded text, its format and form, and the structured detail.
 */
public class HmsScan extends HmsScanBase {
    /**
     * Form codes stored in scanTypeForm run in sequence from -1 to 11 and are not bit flags. A
     * result therefore has a single form, and form codes cannot be ORed together the way the scan
     * types in HmsScanBase can.
     */
    public static final int OTHER_FORM = -1;
    public static final int PURE_TEXT_FORM = 0;
    public static final int EVENT_INFO_FORM = 1;
    public static final int CONTACT_DETAIL_FORM = 2;
    public static final int DRIVER_INFO_FORM = 3;
    public static final int EMAIL_CONTENT_FORM = 4;
    public static final int LOCATION_COORDINATE_FORM = 5;
    public static final int TEL_PHONE_NUMBER_FORM = 6;
    public static final int SMS_FORM = 7;
    public static final int WIFI_CONNECT_INFO_FORM = 8;
    public static final int URL_FORM = 9;
    public static final int ISBN_NUMBER_FORM = 10;
    public static final int ARTICLE_NUMBER_FORM = 11;

    public final String originalValue;
    /**
     * showResult is stored separately from originalValue, so the display text can differ from the
     * decoded text.
     */
    public final String showResult;
    /**
     * Both arrays are stored by reference and are not copied, so changes the caller makes later
     * show through this result.
     */
    public final byte[] originalBytes;
    public final Point[] cornerPoints;
    public final Object extra;
    public final ParsedContent details;

    /**
     * scanType and scanTypeForm are assigned to the inherited HmsScanBase fields rather than to
     * fields declared in this class.
     */
    public HmsScan(String originalValue, int scanType, String showResult, int scanTypeForm, byte[] originalBytes,
        Point[] cornerPoints, Object extra, ParsedContent details) {
        this.originalValue = originalValue;
        this.scanType = scanType;
        this.showResult = showResult;
        this.scanTypeForm = scanTypeForm;
        this.originalBytes = originalBytes;
        this.cornerPoints = cornerPoints;
        this.extra = extra;
        this.details = details;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public String getShowResult() {
        return showResult;
    }

    public int getScanType() {
        return scanType;
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }

    /**
     * Unwraps the ParsedContent. It returns null when no details were given, otherwise the content
     * object itself, which a caller can cast after checking getScanTypeForm.
     */
    public Object getDetail() {
        return details == null ? null : details.getContent();
    }

    /** A person's name. */
    public static class PeopleName {
        /**
         * Unlike the final fields of most other holders here, these fields are public and not
         * final, so a receiver can change them after construction.
         */
        public String fullName;
        public String spelling;
        public String namePrefix;
        public String givenName;
        public String middleName;
        public String familyName;
        public String nameSuffix;

        public PeopleName(String fullName, String spelling, String namePrefix, String givenName, String middleName,
            String familyName, String nameSuffix) {
            this.fullName = fullName;
            this.spelling = spelling;
            this.namePrefix = namePrefix;
            this.givenName = givenName;
            this.middleName = middleName;
            this.familyName = familyName;
            this.nameSuffix = nameSuffix;
        }
    }

    /** A phone number and its use. */
    public static class TelPhoneNumber {
        /**
         * Use-type codes for useType: -1 covers any use not listed, and 0 to 3 stand for fax,
         * residential, office and cellphone.
         */
        public static final int OTHER_USE_TYPE = -1;
        public static final int FAX_USE_TYPE = 0;
        public static final int RESIDENTIAL_USE_TYPE = 1;
        public static final int OFFICE_USE_TYPE = 2;
        public static final int CELLPHONE_NUMBER_USE_TYPE = 3;

        public final int useType;
        public final String telPhoneNumber;

        public TelPhoneNumber(int useType, String telPhoneNumber) {
            this.useType = useType;
            this.telPhoneNumber = telPhoneNumber;
        }
    }

    /** A postal address. */
    public static class AddressInfo {
        /**
         * Only OTHER_USE_TYPE (-1) is named here, so addressType accepts any int, and -1 is the
         * only value with a named meaning in this class.
         */
        public static final int OTHER_USE_TYPE = -1;

        /**
         * The address is split into separate strings, and the array is kept as passed.
         */
        public final String[] addressDetails;
        public final int addressType;

        public AddressInfo(String[] addressDetails, int addressType) {
            this.addressDetails = addressDetails;
            this.addressType = addressType;
        }
    }

    /** An email address with subject and body. */
    public static class EmailContent {
        public static final int OTHER_USE_TYPE = -1;

        public final String addressInfo;
        public final String subjectInfo;
        public final String bodyInfo;
        public final int addressType;

        public EmailContent(String addressInfo, String subjectInfo, String bodyInfo, int addressType) {
            this.addressInfo = addressInfo;
            this.subjectInfo = subjectInfo;
            this.bodyInfo = bodyInfo;
            this.addressType = addressType;
        }
    }

    /** A contact card. */
    public static class ContactDetail {
        public final PeopleName peopleName;
        public final String title;
        public final String company;
        /**
         * Each array can hold several entries. For example, a home number and an office number
         * would be two TelPhoneNumber objects with use types 1 and 2.
         */
        public final TelPhoneNumber[] telPhoneNumbers;
        public final EmailContent[] emailContents;
        public final AddressInfo[] addressesInfos;
        public final String[] contactLinks;
        /**
         * note is typed Object, so its form is decided by whoever builds the card.
         */
        public final Object note;

        public ContactDetail(PeopleName peopleName, String title, String company, TelPhoneNumber[] telPhoneNumbers,
            EmailContent[] emailContents, AddressInfo[] addressesInfos, String[] contactLinks, Object note) {
            this.peopleName = peopleName;
            this.title = title;
            this.company = company;
            this.telPhoneNumbers = telPhoneNumbers;
            this.emailContents = emailContents;
            this.addressesInfos = addressesInfos;
            this.contactLinks = contactLinks;
            this.note = note;
        }
    }

    /** The fields of a driver licence, in the order of its element ids. */
    public static class DriverInfo {
        /**
         * All eighteen constructor arguments go into one array in parameter order. Index 0 is
         * documentType, 1 certificateNumber, 2 givenName, 3 familyName, and so on up to extra4 at
         * 17.
         */
        public final String[] values;

        public DriverInfo(String documentType, String certificateNumber, String givenName, String familyName,
            String middleName, String sex, String dateOfBirth, String dateOfIssue, String dateOfExpire,
            String countryOfIssue, String province, String city, String avenue, String zipCode, String extra1,
            String extra2, String extra3, String extra4) {
            this.values = new String[] {documentType, certificateNumber, givenName, familyName, middleName, sex,
                dateOfBirth, dateOfIssue, dateOfExpire, countryOfIssue, province, city, avenue, zipCode, extra1,
                extra2, extra3, extra4};
        }

        /**
         * The getters read fixed indexes, so the order of the constructor's array literal cannot
         * change unless these getters change with it.
         */
        public String getDocumentType() {
            return values[0];
        }

        /**
         * Index 3 holds familyName, the fourth constructor argument, which comes after
         * documentType, certificateNumber and givenName.
         */
        public String getFamilyName() {
            return values[3];
        }
    }

    /** A link with its title. */
    public static class LinkUrl {
        public final String theme;
        public final String linkValue;

        public LinkUrl(String theme, String linkValue) {
            this.theme = theme;
            this.linkValue = linkValue;
        }
    }

    /** A geographic position. */
    public static class LocationCoordinate {
        /**
         * The coordinates are stored as given, with no range check on latitude or longitude.
         */
        public final double latitude;
        public final double longitude;

        public LocationCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** A calendar time. */
    public static class EventTime {
        /**
         * EventTime has no constructor, so every number starts at 0, isUTCTime at false and
         * originalValue at null until something sets them. No range check applies to month, day or
         * the time fields.
         */
        public int year;
        public int month;
        public int day;
        public int hours;
        public int minutes;
        public int seconds;
        public boolean isUTCTime;
        public String originalValue;
    }
}
