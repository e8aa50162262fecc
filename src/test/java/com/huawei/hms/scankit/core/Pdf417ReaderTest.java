/*
 * Round-trips PDF417 symbols from the writer through the reader. gray renders a BitMatrix as a
 * white-padded 8-bit image, optionally turned 180 degrees, and decode feeds that image through the
 * binarizer into Pdf417Reader. Other tests call the error correction and the text parser directly.
 * One checks that a plain image raises ScanException.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.ScanException;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanImage;
import com.huawei.hms.scankit.aiscan.common.ScanPoint;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J2: a PDF417 symbol made by the writer is found and decoded from a grayscale image.
 */
@RunWith(RobolectricTestRunner.class)
public class Pdf417ReaderTest {
    /**
     * Set modules become 0 and everything else 255, in an image pad pixels larger on each side.
     * Turning writes index i to w*h-1-i, which mirrors both x and y: with w 3 and h 2, index 0 at
     * (0,0) lands at index 5, which is (2,1).
     */
    static byte[] gray(BitMatrix m, int pad, boolean turned) {
        int w = m.getWidth() + 2 * pad;
        int h = m.getHeight() + 2 * pad;
        byte[] g = new byte[w * h];
        Arrays.fill(g, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    int index = (y + pad) * w + x + pad;
                    g[turned ? w * h - 1 - index : index] = 0;
                }
            }
        }
        return g;
    }

    private static ScanFrame decode(BitMatrix m, boolean turned) throws ScanException {
        // 20 is twice the pad of 10 passed to gray, so the stated size matches the buffer.
        int w = m.getWidth() + 20;
        int h = m.getHeight() + 20;
        return new Pdf417Reader().decode(new AdaptiveBinarizer(new ImageSource(
            new ScanImage(gray(m, 10, turned), w, h, 0, 0, w, h, false))), null);
    }

    @Test
    public void decodesTheWritersSymbol() throws Exception {
        BitMatrix m = new Pdf417Writer().encode("HELLO 417", BarcodeFormat.PDF_417, 400, 200, null);
        ScanFrame frame = decode(m, false);
        assertEquals("HELLO 417", frame.getText());
        assertEquals(BarcodeFormat.PDF_417, frame.getFormat());
        // Eight result points come back, and none of them is null.
        assertEquals(8, frame.getResultPoints().length);
        for (ScanPoint p : frame.getResultPoints()) {
            assertNotNull(p);
        }
    }

    @Test
    public void decodesMixedCompactionAndATurnedImage() throws Exception {
        // Mixes letters, a non-ASCII é, a 20-digit run and punctuation, so the encoder can switch
        // between compaction modes.
        String text = "Mixed: caf\u00e9 12345678901234567890 {text}";
        BitMatrix m = new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, 500, 300, null);
        assertEquals(text, decode(m, false).getText());
        ScanFrame turned = decode(m, true);
        assertEquals(text, turned.getText());
        // Read after decoding the turned image, the flag reports true.
        assertTrue(Detector.isRotated());
        // points are given in the coordinates of the image as passed in: the start pattern is on the right
        assertTrue(turned.getResultPoints()[0].getX() > turned.getResultPoints()[2].getX());
    }

    @Test
    public void correctsErrors() throws Exception {
        int[] data = {5, 453, 178, 121, 239};
        // 8 error-correction codewords for 5 data codewords make 13 codewords in all, enough to
        // correct up to 4 errors at unknown positions.
        String ec = Pdf417Encoder.errorCorrection(toChars(data), 8);
        int[] codewords = new int[data.length + 8];
        for (int i = 0; i < codewords.length; i++) {
            codewords[i] = i < data.length ? data[i] : ec.charAt(i - data.length);
        }
        int[] received = codewords.clone();
        // Three codewords are corrupted: one data codeword (index 1) and two error-correction
        // codewords (6 and 10); 900 is still a legal value below 929.
        received[1] = 0;
        received[6] = 900;
        received[10] = 17;
        // Returns 3 corrections and repairs received in place, with an empty array as the third
        // argument.
        assertEquals(3, PdfDecoder.correctErrors(received, 8, new int[0]));
        assertArrayEquals(codewords, received);
    }

    // a reserved mode codeword (903) fails the decode instead of looping on it
    @Test
    public void reservedCodewordFailsTheDecode() throws Exception {
        Exception[] thrown = new Exception[1];
        // Parsing runs on a daemon thread with a 5-second join, so a parse that never returns
        // cannot hang the run; thrown then stays null and the assertion fails.
        Thread parse = new Thread(() -> {
            try {
                // The first value, 3, equals the array's length, as the leading PDF417 data
                // codeword gives the codeword count.
                PdfDecoder.parseText(new int[]{3, 1, 903});
            } catch (DecodeException e) {
                thrown[0] = e;
            }
        });
        parse.setDaemon(true);
        parse.start();
        parse.join(5000);
        assertNotNull(thrown[0]);
    }

    @Test
    public void imageWithoutSymbolIsNotFound() {
        byte[] blank = new byte[200 * 100];
        Arrays.fill(blank, (byte) 200);
        // One black pixel at row 25, column 50 (25*200 + 50 = 5050) is far too small to make up a
        // pattern.
        blank[5050] = 0;
        try {
            new Pdf417Reader().decode(new AdaptiveBinarizer(new ImageSource(
                new ScanImage(blank, 200, 100, 0, 0, 200, 100, false))), null);
            fail();
        } catch (ScanException expected) {
            // no start or stop pattern
        }
    }

    /**
     * Packs each codeword into one char, which holds values up to 928, so they can be passed in
     * the String form that errorCorrection takes.
     */
    private static String toChars(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append((char) v);
        }
        return sb.toString();
    }
}
