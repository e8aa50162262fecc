/*
 * Feeds ScanFrame results into the parsers that build HmsScan objects and checks the typed fields:
 * ISBN from EAN-13 text, driver-licence elements mapped to their fields, and pattern-based parsers
 * that return null for the sample inputs. The shared corner points show how float positions become
 * integer corners.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;
import com.huawei.hms.scankit.aiscan.common.x;
import com.huawei.hms.scankit.p.ed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: decoded text to a typed HmsScan.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultParserTest {
    /**
     * Fractional corners: 1.4 becomes 1, 2.6 becomes 3 and 10.5 becomes 11, so the parser rounds
     * half up rather than truncating.
     */
    private static final ScanPoint[] POINTS = {new ScanPoint(1.4f, 2.6f), new ScanPoint(10.5f, 2.0f)};

    @Test
    public void isbnFromEan13() {
        // A leading U+FEFF byte order mark is stripped, leaving the 13 digits as the shown result.
        HmsScan scan = new IsbnParser().parse(new ScanFrame("\ufeff9780306406157", null, POINTS, BarcodeFormat.EAN_13));
        assertEquals(HmsScan.ISBN_NUMBER_FORM, scan.scanTypeForm);
        assertEquals(HmsScanBase.EAN13_SCAN_TYPE, scan.scanType);
        assertEquals("9780306406157", scan.showResult);
        assertEquals(1, scan.cornerPoints[0].x);
        assertEquals(3, scan.cornerPoints[0].y);
        assertEquals(11, scan.cornerPoints[1].x);
        // Null for a format other than EAN-13, and also for 12-digit text.
        assertNull(new IsbnParser().parse(new ScanFrame("9780306406157", null, POINTS, BarcodeFormat.CODE_128)));
        assertNull(new IsbnParser().parse(new ScanFrame("978030640615", null, POINTS, BarcodeFormat.EAN_13)));
    }

    @Test
    public void driverLicenceElementsGoToTheirFields() {
        // Each element is a three-letter code followed by its value: DAQ gives D1234567, DCS gives
        // SMITH, DCT gives JOHN and DBB gives 19800102.
        HmsScan.DriverInfo info = new DriverLicenseParser().parseDriverInfo(
            new String[] {"DAQD1234567", "DCSSMITH", "DCTJOHN", "DBB19800102", "DAKX"}, "DL");
        assertEquals("DL", info.getDocumentType());
        assertEquals("D1234567", info.values[1]);
        assertEquals("JOHN", info.values[2]);
        assertEquals("SMITH", info.getFamilyName());
        assertEquals("19800102", info.values[6]);
        // Null when no element carries a known code, and when an element is shorter than a code.
        assertNull(new DriverLicenseParser().parseDriverInfo(new String[] {"XYZ1"}, "DL"));
        assertNull(new DriverLicenseParser().parseDriverInfo(new String[] {"DA"}, "DL"));
    }

    @Test
    public void patternParsersMatchNothingUnderBlankPatterns() {
        // their regular expressions are hidden (blank) strings, which match only empty text
        ScanFrame tel = new ScanFrame("tel:+49301234567", null, POINTS, BarcodeFormat.QR_CODE);
        assertNull(new TelPhoneParser().parse(tel));
        assertNull(new UrlParser().parse(new ScanFrame("http://example.com", null, POINTS, BarcodeFormat.QR_CODE)));
        assertNull(new EmailResultParser().parse(new ScanFrame("mailto:a@b.c", null, POINTS, BarcodeFormat.QR_CODE)));
        assertNull(new DriverLicenseParser().parse(new ScanFrame("@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQD1",
            null, POINTS, BarcodeFormat.PDF_417)));
        assertNull(new ed().b(new x("http://example.com", null, POINTS, BarcodeFormat.QR_CODE)));
    }
}
