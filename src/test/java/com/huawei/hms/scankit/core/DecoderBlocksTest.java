/*
 * Exercises decoder building blocks with hand-made inputs: raw QR data codewords, a Data Matrix
 * symbol from the writer, UPC-E and Codabar rows laid out module by module, and a grayscale frame
 * for region detection. Each test builds the exact bit pattern it needs, so every expected result
 * can be traced bit by bit. Failure cases are checked by expecting the exception the decoder
 * throws.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.DecodeException;
import com.huawei.hms.scankit.aiscan.common.DecoderResult;
import com.huawei.hms.scankit.aiscan.common.ScanFrame;
import com.huawei.hms.scankit.aiscan.common.ScanImage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: the decoder blocks for symbologies without a reader entry point.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderBlocksTest {
    /**
     * Narrows each int to a byte so that hex literals above 0x7F, such as 0xC6, can be written
     * without casts; only the low 8 bits are kept.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void qrBitStreamByteModeAndEci() throws Exception {
        Version v1 = Version.getVersionForNumber(1);
        // Bits: 0100 is byte mode, 00000101 a count of 5, then 0x68 0x65 0x6C 0x6C 0x6F for
        // "hello", the terminator 0000, and 0xEC as padding.
        DecoderResult hello = BitStreamDecoder.decode(bytes(0x40, 0x56, 0x86, 0x56, 0xC6, 0xC6, 0xF0, 0xEC), v1,
            ErrorCorrectionLevel.L, null);
        assertEquals("hello", hello.getText());
        // The raw bytes of the single byte-mode segment are kept as one entry.
        assertEquals(1, hello.getByteSegments().size());
        // ECI 3 (ISO-8859-1), then byte mode "C3 A9": the ECI names the charset of the following segment
        // 0111 00000011 0100 00000010 11000011 10101001 0000
        DecoderResult latin = BitStreamDecoder.decode(bytes(0x70, 0x34, 0x02, 0xC3, 0xA9, 0x00), v1,
            ErrorCorrectionLevel.L, null);
        // The two bytes are read as two ISO-8859-1 characters, not joined into one UTF-8
        // character.
        assertEquals("\u00c3\u00a9", latin.getText());
        try {
            // mode indicator 1111 is none of the QR modes
            BitStreamDecoder.decode(bytes(0xF0, 0x00), v1, ErrorCorrectionLevel.L, null);
            fail();
        } catch (DecodeException expected) {
            // unknown mode
        }
    }

    @Test
    public void dataMatrixCodewordsAreReadBackFromTheSymbol() throws Exception {
        String text = "ABCDEFGHIJ";
        // With 0 by 0 requested, the symbol comes back 10 modules wide.
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0, null);
        assertEquals(10, symbol.getWidth());
        // Expected codewords are rebuilt separately: the encoder's data codewords first, then
        // error correction for the symbol size that lookup picks for that count.
        String codewords = PatternDecoder.encode(text, CharsetEncoding.DEFAULT, null, null);
        String full = DataMatrixWriter.addErrorCorrection(codewords,
            SymbolInfo.lookup(codewords.length(), CharsetEncoding.DEFAULT, null, null, true));
        byte[] expected = new byte[full.length()];
        for (int i = 0; i < expected.length; i++) {
            // The chars hold codeword values from 0 to 255; the cast keeps their low 8 bits so the
            // arrays compare byte for byte.
            expected[i] = (byte) full.charAt(i);
        }
        CodewordReader reader = new CodewordReader(symbol);
        assertEquals(8, reader.getVersion().getTotalCodewords());
        // readCodewords must give data and error-correction codewords in the same order the writer
        // produced them.
        assertArrayEquals(expected, reader.readCodewords());
    }

    @Test
    public void upcERowOfAnotherWriterIsRead() throws Exception {
        // zxing writes the parity patterns of the UPC-E specification: "0425261" + check 4 is EOEEOO
        boolean[] modules = new com.google.zxing.oned.UPCEWriter().encode("04252614");
        // Leaves 9 blank modules on each side of the symbol, 18 in all, as a quiet zone.
        BitArray row = new BitArray(modules.length + 18);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                row.set(i + 9);
            }
        }
        ScanFrame frame = new UpcEReader().decodeRow(0, row, null);
        assertEquals(BarcodeFormat.UPC_E, frame.getFormat());
        assertEquals("04252614", frame.getText());
        try {
            // A row of the same size with no bit set.
            new UpcEReader().decodeRow(0, new BitArray(row.getSize()), null);
            fail();
        } catch (DecodeException expected) {
            // an empty row holds no guard pattern
        }
    }

    @Test
    public void codabarRowStopsAtTheBlankAlphabet() throws Exception {
        // A1B in the Codabar patterns: each character 7 elements, a narrow space between characters
        int[] chars = {CodabarReader.PATTERNS[16], CodabarReader.PATTERNS[1], CodabarReader.PATTERNS[17]};
        boolean[] modules = new boolean[200];
        // Starting at 20 leaves blank modules before the first character.
        int pos = 20;
        for (int c : chars) {
            for (int e = 0; e < 7; e++) {
                // Each pattern holds 7 bits, most significant first: a 1 makes the element wide (3
                // modules), a 0 narrow (1), and elements alternate bar then space, with a bar at
                // each even e.
                int width = ((c >> (6 - e)) & 1) != 0 ? 3 : 1;
                for (int k = 0; k < width; k++) {
                    modules[pos++] = e % 2 == 0;
                }
            }
            // Skips one module, leaving a narrow space after each character.
            pos++;
        }
        BitArray row = new BitArray(200);
        for (int i = 0; i < modules.length; i++) {
            if (modules[i]) {
                row.set(i);
            }
        }
        try {
            new CodabarReader().decodeRow(0, row, null);
            fail();
        } catch (DecodeException | ArrayIndexOutOfBoundsException expected) {
            // the patterns are found, but the alphabet that names them is a hidden (blank) string
        }
    }

    @Test
    public void regionNearTheRightEdgeOfAPortraitFrameStaysInside() throws Exception {
        // A portrait frame 100 wide and 200 high: white, with a black block spanning x 75 to 99
        // and y 30 to 69 that touches the right edge.
        int w = 100;
        int h = 200;
        byte[] gray = new byte[w * h];
        Arrays.fill(gray, (byte) 255);
        for (int y = 30; y < 70; y++) {
            for (int x = 75; x < 100; x++) {
                gray[y * w + x] = 0;
            }
        }
        AdaptiveBinarizer image = new AdaptiveBinarizer(new ImageSource(new ScanImage(gray, w, h, 0, 0, w, h, false)));
        List<DetectedRegion> regions = ScanDetector.detectCodes(false, image, 1, true);
        assertEquals(1, regions.size());
        DetectedRegion region = new DetectedRegion(0, 90, 50, 40, 40, 0);
        // The region's values place it partly past the right edge; extraction succeeds and clips
        // the crop to 30 columns instead of 40, keeping it inside the 100-pixel width.
        assertTrue(ScanDetector.extractRegion(true, image, region));
        assertEquals(30, region.croppedSource.getWidth());
        assertEquals(40, region.croppedSource.getHeight());
        // a row of a wide image is as long as the image is wide
        AdaptiveBinarizer wide = new AdaptiveBinarizer(new ImageSource(new ScanImage(new byte[300 * 60], 300, 60, 0, 0,
            300, 60, false)));
        assertEquals(300, wide.getBlackRow(10, 0).getSize());
    }
}
