/*
 * Renders barcode content as an Android Bitmap. encodeToBitmap first checks the requested size and
 * the content. It then takes the margin, colours and error-correction level from the scan type,
 * letting HmsBuildBitmapOption override them, and maps the scan type to a BarcodeFormat. It calls
 * encode, which picks a writer for that format and returns a BitMatrix. That matrix is filled into
 * ARGB pixels, with a centred logo for QR codes or an aspect-preserving rescale for most other
 * formats. Most outcomes are reported through BitmapBuildReporter with a result code and the
 * bundle built at the start.
 */
package com.huawei.hms.scankit.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.hmsscankit.BitmapBuildReporter;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.util.ArrayUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class BarcodeBitmapEncoder implements BarcodeWriter {
    /**
     * @param content the content
     * @param barcodeType BarcodeType
     * @param desiredWidth desiredWidth
     * @param desiredHeight desiredHeight
     * @param hmsBuildBitmapOption hmsBuildBitmapOption
     * @return 生成编码图片
     * @throws WriterException when process barcode image
     */
    public Bitmap encodeToBitmap(String content, int barcodeType, int desiredWidth, int desiredHeight,
                          HmsBuildBitmapOption hmsBuildBitmapOption) throws WriterException {
        // The report bundle is built before any check, so even the earliest rejection can report
        // the request parameters along with its code.
        Bundle bundle = BitmapBuildReporter.createReportBundle(content, barcodeType, desiredWidth, desiredHeight,
                hmsBuildBitmapOption);

        // Both sides must be in 1..5120 pixels; anything else is reported as -1010 before any
        // encoding work.
        if (desiredWidth <= 0 || desiredHeight <= 0 || desiredWidth > 5120 || desiredHeight > 5120) {
            BitmapBuildReporter.report(-1010, null, bundle);
            throw new WriterException(StringDecoder.decodeString("").intern());
        }

        // Null or empty content is reported as -1011.
        if (TextUtils.isEmpty(content)) {
            BitmapBuildReporter.report(-1011, null, bundle);
            throw new WriterException(StringDecoder.decodeString("").intern());
        }

        // Content longer than 2953 characters is reported as -1012, whatever the barcode type.
        if (content.length() > 2953) {
            BitmapBuildReporter.report(-1012, null, bundle);
            throw new WriterException(StringDecoder.decodeString("").intern());
        }

        // This default margin of 1 stays for any scan type not matched below.
        int margin = 1;
		if (barcodeType == HmsScanBase.QRCODE_SCAN_TYPE) {
			margin = 1;
		} else if (barcodeType == HmsScanBase.PDF417_SCAN_TYPE) {
            // The PDF417 margin scales with the width, for example 600 / 30 = 20.
            margin = desiredWidth / 30;
        } else if (barcodeType == HmsScanBase.EAN13_SCAN_TYPE|| barcodeType == HmsScanBase.EAN8_SCAN_TYPE
                || barcodeType == HmsScanBase.CODE39_SCAN_TYPE||barcodeType == HmsScanBase.CODE93_SCAN_TYPE
                || barcodeType == HmsScanBase.CODE128_SCAN_TYPE||barcodeType == HmsScanBase.CODABAR_SCAN_TYPE
                || barcodeType == HmsScanBase.ITF14_SCAN_TYPE||barcodeType == HmsScanBase.UPCCODE_A_SCAN_TYPE
                || barcodeType == HmsScanBase.UPCCODE_E_SCAN_TYPE) {
            // Every linear format gets a fixed margin of 6.
            margin = 6;
        } else if (barcodeType == HmsScanBase.DATAMATRIX_SCAN_TYPE) {
            margin = 1;
        } else if (barcodeType == HmsScanBase.AZTEC_SCAN_TYPE) {
            margin = 1;
        }

        // These are the default bar and background colours in ARGB; the background is a near-white
        // opaque value.
        int onColor = 0xFF000000;
        int offColor = 0xFFFCFCFB;

        // Error correction defaults to level L, whether no option is given or the option leaves it
        // null.
        String erroCorrectionLevel = ErrorCorrectionLevel.L.toString();

        if (hmsBuildBitmapOption != null) {
            // Each option field overrides its default only when it differs from its own sentinel:
            // 1 for the margin and -1 for the colours. An explicit margin of 1 therefore keeps the
            // type's default, for example 6 for a linear code.
            margin = (hmsBuildBitmapOption.margin != 1) ? hmsBuildBitmapOption.margin : margin;
            onColor = (hmsBuildBitmapOption.bimapColor != -1) ? hmsBuildBitmapOption.bimapColor : onColor;
            offColor = (hmsBuildBitmapOption.bitmapBackgroundColor != -1) ? hmsBuildBitmapOption.bitmapBackgroundColor : offColor;
            if(hmsBuildBitmapOption.QRErrorCorrection == null) {
                erroCorrectionLevel = ErrorCorrectionLevel.L.toString();
            } else {
                erroCorrectionLevel = hmsBuildBitmapOption.QRErrorCorrection.value;
            }
        }

        // These hints are passed unchanged to the chosen writer; later branches add
        // ERROR_CORRECTION and, for logos, EMBED_LOGO.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, StringDecoder.decodeString("").intern());
        hints.put(EncodeHintType.MARGIN, margin);
        boolean allowRotate = true;
        // An unrecognised scan type keeps QR_CODE here and ends in the final else, so it is
        // encoded as a QR code at the chosen level.
        BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
        if(barcodeType == HmsScanBase.AZTEC_SCAN_TYPE ){
            barcodeFormat = BarcodeFormat.AZTEC;
            allowRotate = false;
        } else if(barcodeType == HmsScanBase.DATAMATRIX_SCAN_TYPE ) {
            barcodeFormat = BarcodeFormat.DATA_MATRIX;
            allowRotate = false;
        } else if(barcodeType == HmsScanBase.PDF417_SCAN_TYPE ) {
            barcodeFormat = BarcodeFormat.PDF_417;
            allowRotate = true;
            // PDF417 gets an integer error-correction hint of 2, not the QR level string.
            hints.put(EncodeHintType.ERROR_CORRECTION, 2);
        } else if( barcodeType == HmsScanBase.QRCODE_SCAN_TYPE ) {
            barcodeFormat = BarcodeFormat.QR_CODE;
            allowRotate = false;
            hints.put(EncodeHintType.ERROR_CORRECTION, erroCorrectionLevel);
        } else if(barcodeType == HmsScanBase.CODABAR_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.CODABAR;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.CODE39_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.CODE_39;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.CODE93_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.CODE_93;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.CODE128_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.CODE_128;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.EAN8_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.EAN_8;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.EAN13_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.EAN_13;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.ITF14_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.ITF;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.UPCCODE_A_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.UPC_A;
            allowRotate = true;
        } else if(barcodeType == HmsScanBase.UPCCODE_E_SCAN_TYPE) {
            barcodeFormat = BarcodeFormat.UPC_E;
            allowRotate = true;
        } else {
            allowRotate = false;
            hints.put(EncodeHintType.ERROR_CORRECTION, erroCorrectionLevel);
        }

        // A logo is accepted only for QR output. Any other format throws here, after the option
        // fields have been read but with no report sent.
        if(hmsBuildBitmapOption != null && hmsBuildBitmapOption.logoBitmap != null) {
            if (barcodeFormat != BarcodeFormat.QR_CODE) {
                throw new WriterException(StringDecoder.decodeString("").intern());
            }
        }

        int[] pixels = null;
        Bitmap img = null;
        try {
            // With a logo, the level is forced to H whatever the option asked for, and EMBED_LOGO
            // is set for the QR writer.
            if(barcodeFormat == BarcodeFormat.QR_CODE && hmsBuildBitmapOption != null && hmsBuildBitmapOption.logoBitmap != null) {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H.toString());
                hints.put(EncodeHintType.EMBED_LOGO, true);
                BitMatrix matrix = encode(content, barcodeFormat, desiredWidth, desiredHeight, hints);
                // A null matrix returns null straight away, without any report.
                if (matrix == null) {
                    return null;
                }

                // the logo is scaled to a quarter of the code's width and drawn over its center
                int halfLogoWidth = (Math.min(matrix.width(), matrix.height()) - margin * 2) / 8;
                int logX = matrix.width() / 2;
                int logY = matrix.height() / 2;
                Matrix matrixForLogo = new Matrix();
                // The logo is scaled independently on each axis to 2 × halfLogoWidth pixels
                // square, so a non-square logo is stretched.
                matrixForLogo.setScale((halfLogoWidth * 2f) / hmsBuildBitmapOption.logoBitmap.getWidth(),
                                        (halfLogoWidth * 2f) / hmsBuildBitmapOption.logoBitmap.getHeight());
                Bitmap tempLogo = Bitmap.createBitmap(hmsBuildBitmapOption.logoBitmap,
                                                    0,
                                                    0,
                                                    hmsBuildBitmapOption.logoBitmap.getWidth(),
                                                    hmsBuildBitmapOption.logoBitmap.getHeight(),
                                                    matrixForLogo,
                                                    false);
                pixels = new int[matrix.width() * matrix.height()];
                for (int y = 0; y < matrix.height(); y++) {
                    for (int x = 0; x < matrix.width(); x++) {
                        // The bounds are strict, so with the numbers above x runs from 152 to 248.
                        // That maps to logo columns 1 to 97 through the offset x − logX +
                        // halfLogoWidth.
                        if (x > (logX - halfLogoWidth) && x < (logX + halfLogoWidth) && y > (logY - halfLogoWidth)
                                && y < (logY + halfLogoWidth)) {
                            // Pixels inside the box come from the scaled logo and replace the
                            // code's modules there. The code can still be read only because level
                            // H was forced above.
                            pixels[y * matrix.width() + x] = tempLogo.getPixel(x - logX + halfLogoWidth,
                                    y - logY + halfLogoWidth);
                        } else if (matrix.get(x, y)) {
                            pixels[y * matrix.width() + x] = onColor;
                        } else {
                            pixels[y * matrix.width() + x] = offColor;
                        }
                    }
                }
                // The logo path returns the bitmap at the matrix's own size, with no later
                // rescale.
                img = Bitmap.createBitmap(matrix.width(), matrix.height(), Bitmap.Config.ARGB_8888);
                img.setPixels(pixels, 0, matrix.width(), 0, 0, matrix.width(), matrix.height());
            }
            else {
                // Without a logo, the matrix is copied into a row-major pixel array, one colour
                // per module bit.
                BitMatrix bitMatrix = encode(content, barcodeFormat, desiredWidth, desiredHeight, hints);
                if (bitMatrix == null) {
                    return null;
                }
                int widthTemp = bitMatrix.width();
                int heightTemp = bitMatrix.height();
                pixels = new int[widthTemp * heightTemp];

                for (int y = 0; y < heightTemp; y++) {
                    for (int x = 0; x < widthTemp; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * widthTemp + x] = onColor;
                        } else {
                            pixels[y * widthTemp + x] = offColor;
                        }
                    }
                }
                img = Bitmap.createBitmap(widthTemp, heightTemp, Bitmap.Config.ARGB_8888);
                img.setPixels(pixels, 0, widthTemp, 0, 0, widthTemp, heightTemp);
                // These ratios compare the writer's output size to the requested size, for example
                // 300 / 600 = 0.5.
                float ratioX = widthTemp * 1.0f / desiredWidth;
                float ratioY = heightTemp * 1.0f / desiredHeight;
                // A rescale happens only when allowRotate is true and neither ratio equals 1. QR,
                // Aztec, Data Matrix and unknown types are never rescaled here.
                if (ratioX != 1.0f && ratioY != 1.0f && allowRotate) {
                    // keep the aspect ratio while fitting the requested size
                    if (ratioX > ratioY) {
                        // Width is the tighter side here. For example, with a 300×150 output and a
                        // 600×600 request, ratioX is 0.5 and ratioY is 0.25, so the result is 600
                        // × (150 / 0.5) = 600×300.
                        img = ArrayUtil.scaleBitmap(img, desiredWidth, (int) (heightTemp / ratioX));
                    } else {
                        // Height is the tighter side here. For example, with a 150×300 output and
                        // a 600×600 request, the result is (150 / 0.5) × 600 = 300×600.
                        img = ArrayUtil.scaleBitmap(img, (int) (widthTemp / ratioY), desiredHeight);
                    }
                } else {
                    // When no rescale applies, only a log line is written and the unscaled bitmap
                    // is kept.
                    Logger2.log(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                }
            }
        }catch (IllegalArgumentException iae) {
            // Argument errors are reported as -1016, and the format name is attached to the
            // rethrown exception.
            BitmapBuildReporter.report(-1016, img, bundle);
            throw new WriterException(iae.getMessage(), barcodeFormat.toString());
        }catch (OutOfMemoryError oom) {
            // Running out of memory while building pixels or bitmaps is reported as -1014. img may
            // already hold a partial result at that point.
            BitmapBuildReporter.report(-1014, img, bundle);
            throw new WriterException(oom.getMessage());
        } catch (Exception e) {
            // Any other exception is reported as -1013 and rethrown with the format name.
            BitmapBuildReporter.report(-1013, img, bundle);
            throw new WriterException(e.getMessage(), barcodeFormat.toString());
        }

        // Success reports 0 with the bitmap. A null bitmap at this point is reported as -1015 and
        // still returned as null.
        if (img != null) {
            BitmapBuildReporter.report(0, img, bundle);
            return img;
        }
        else {
            BitmapBuildReporter.report(-1015, img, bundle);
            return img;
        }
    }

    /**
     * @param contents contents
     * @param format format
     * @param width width
     * @param height height
     * @param hints hints
     * @return 生成编码
     * @throws WriterException WriterException
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        // A new writer instance is created on every call. The format alone picks the writer;
        // contents, size and hints go to it unchanged.
        BarcodeWriter writer;
        switch (format) {
            case EAN_8:
                writer = new Ean8Writer();
                break;
            case UPC_E:
                writer = new UpcEWriter();
                break;
            case EAN_13:
                writer = new Ean13Writer();
                break;
            case UPC_A:
                // UPC_A is handled by DelegatingWriter and AZTEC by MatrixWriter, not by writers
                // named after those formats.
                writer = new DelegatingWriter();
                break;
            case QR_CODE:
                writer = new QRCodeWriter();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case CODE_93:
                writer = new Code93Writer();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new Pdf417Writer();
                break;
            case CODABAR:
                writer = new CodabarWriter();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case AZTEC:
                writer = new MatrixWriter();
                break;
            default:
                // Formats with no case here throw IllegalArgumentException, which encodeToBitmap
                // reports as -1016.
                throw new IllegalArgumentException(StringDecoder.decodeString("").intern() + format);
        }
        // The writer receives the same format value, so a writer can check that it was asked for a
        // format it supports.
        return writer.encode(contents, format, width, height, hints);
    }

}
