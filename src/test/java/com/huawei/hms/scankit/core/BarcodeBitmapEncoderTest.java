package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.UPCEReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: text to barcode bitmap, through BarcodeBitmapEncoder and the writers it dispatches to. The 2-D symbols are
 * read back with an independent reader (zxing) to check their bit patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeBitmapEncoderTest {
    /** Reads a bit matrix with zxing, on a white quiet zone. */
    static String read(BitMatrix m) throws Exception {
        int pad = 20;
        int w = m.getWidth() + 2 * pad;
        int h = m.getHeight() + 2 * pad;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xFFFFFFFF);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    px[(y + pad) * w + x + pad] = 0xFF000000;
                }
            }
        }
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
            .getText();
    }

    /** Reads a bitmap with a zxing reader. */
    private static String read(Bitmap bmp, Reader reader) throws Exception {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(),
            bmp.getHeight(), px)))).getText();
    }

    /** The modules of row y, sampled every moduleWidth pixels from x0. */
    private static String modules(Bitmap bmp, int y, int x0, int moduleWidth, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(bmp.getPixel(x0 + i * moduleWidth + moduleWidth / 2, y) == 0xFF000000 ? '1' : '0');
        }
        return sb.toString();
    }

    @Test
    public void ean8BitmapCarriesGuardAndDigitPatterns() throws Exception {
        Bitmap bmp = new BarcodeBitmapEncoder().encodeToBitmap("1234567", HmsScanBase.EAN8_SCAN_TYPE, 402, 100, null);
        assertNotNull(bmp);
        assertEquals(0xFFFCFCFB, bmp.getPixel(0, 50));
        int first = 0;
        while (bmp.getPixel(first, 50) != 0xFF000000) {
            first++;
        }
        // 67 modules + 2 x 6 margin = 79; 402 / 79 = 5 pixels a module
        assertEquals(5, 402 / 79);
        // start guard 101, then the L-codes of 1 and 2, ..., end guard 101 after 64 modules (check digit 0)
        assertEquals("101" + "0011001" + "0010011", modules(bmp, 50, first, 5, 17));
        assertEquals("101", modules(bmp, 50, first + 64 * 5, 5, 3));
        assertEquals(0xFFFCFCFB, bmp.getPixel(first + 67 * 5 + 2, 50));
    }

    @Test
    public void everyDispatchedFormatEncodesItsText() throws Exception {
        BarcodeBitmapEncoder encoder = new BarcodeBitmapEncoder();
        assertEquals("12345670", read(encoder.encode("1234567", BarcodeFormat.EAN_8, 200, 80, null)));
        assertEquals("4006381333931", read(encoder.encode("400638133393", BarcodeFormat.EAN_13, 200, 80, null)));
        // UPC-A is EAN-13 with a leading 0
        assertEquals("036000291452", read(encoder.encode("03600029145", BarcodeFormat.UPC_A, 200, 80, null)));
        assertEquals("12345678", read(encoder.encode("12345678", BarcodeFormat.ITF, 200, 80, null)));
        assertEquals("Scan 128: 1234567890", read(encoder.encode("Scan 128: 1234567890", BarcodeFormat.CODE_128,
            400, 80, null)));
        assertEquals("HELLO WORLD 42", read(encoder.encode("HELLO WORLD 42", BarcodeFormat.QR_CODE, 200, 200, null)));
        assertEquals("Hello Aztec 123", read(encoder.encode("Hello Aztec 123", BarcodeFormat.AZTEC, 200, 200, null)));
        assertEquals("HELLO 417", read(encoder.encode("HELLO 417", BarcodeFormat.PDF_417, 400, 200, null)));
        // with blank macro prefix/suffix every Data Matrix text is taken as a Macro 05 message
        assertTrue(read(encoder.encode("ABCDEFGHIJKLMNOP", BarcodeFormat.DATA_MATRIX, 200, 200, null))
            .contains("HIJKLMN"));
        // UPC-E: the check digit is carried by the parity patterns of the specification
        Bitmap upcE = encoder.encodeToBitmap("0425261", HmsScanBase.UPCCODE_E_SCAN_TYPE, 300, 100, null);
        assertEquals("04252614", read(upcE, new UPCEReader()));
    }

    @Test
    public void qrLogoIsDrawnOverTheCentre() throws Exception {
        HmsBuildBitmapOption option = new HmsBuildBitmapOption();
        option.logoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        option.logoBitmap.eraseColor(0xFFFF0000);
        Bitmap bmp = new BarcodeBitmapEncoder().encodeToBitmap("logo", HmsScanBase.QRCODE_SCAN_TYPE, 300, 200, option);
        assertEquals(300, bmp.getWidth());
        assertEquals(200, bmp.getHeight());
        // the centre holds the logo's pixels, not the symbol's colours
        int centre = bmp.getPixel(150, 100);
        assertTrue(centre != 0xFF000000 && centre != 0xFFFCFCFB);
        assertEquals(0xFFFCFCFB, bmp.getPixel(1, 1));
        assertEquals("logo", read(bmp, new QRCodeReader()));
    }

    @Test
    public void badRequestsThrow() {
        BarcodeBitmapEncoder encoder = new BarcodeBitmapEncoder();
        String[] contents = {"", "12", "12", "12"};
        int[] sizes = {100, 0, 6000, 100};
        for (int i = 0; i < contents.length; i++) {
            HmsBuildBitmapOption option = null;
            if (i == 3) {
                option = new HmsBuildBitmapOption();
                option.logoBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            }
            try {
                encoder.encodeToBitmap(contents[i], HmsScanBase.EAN8_SCAN_TYPE, sizes[i], 100, option);
                fail("case " + i);
            } catch (WriterException expected) {
                // empty content, size out of range, logo on a 1-D code
            }
        }
        try {
            // the Code 39 alphabet is a hidden (blank) string: no character can be encoded
            encoder.encodeToBitmap("ABC", HmsScanBase.CODE39_SCAN_TYPE, 200, 80, null);
            fail();
        } catch (WriterException expected) {
            assertEquals(BarcodeFormat.CODE_39.toString(), expected.getFormat());
        }
    }
    @Test
    public void largeSymbolsCarryVersionInfoRegionsAndInterleavedBlocks() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            sb.append((char) ('a' + i * 7 % 26)).append(i % 10);
        }
        String text = sb.toString();
        // QR version 7 and up carries version information; several error-correction blocks
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, null);
        assertTrue(qr.getWidth() >= 45 + 8);
        qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 600, 600, null);
        assertEquals(text, read(qr));
        // Data Matrix 600 characters: several data regions and interleaved Reed-Solomon blocks
        assertTrue(read(new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 600, 600, null))
            .contains(text.substring(7, text.length() - 2)));
        // Aztec full-size symbol with a reference grid
        String aztec = text.substring(0, 400);
        assertEquals(aztec, read(new MatrixWriter().encode(aztec, BarcodeFormat.AZTEC, 600, 600, null)));
    }
}
