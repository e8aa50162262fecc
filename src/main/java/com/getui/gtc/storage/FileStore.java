/*
 * Reads a file kept under the external storage path and returns its decrypted text, or null.
 * readContent builds the path through getFilePath, reads every byte into memory, decrypts the
 * bytes with CryptoUtils.decrypt and decodes them with a named charset. Any failure inside the
 * read is logged and yields null. getFilePath creates the parent directory when it is missing and
 * names the file after the app's package name plus a fixed suffix.
 */
package com.getui.gtc.storage;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.crypto.CryptoUtils;
import com.getui.gtc.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 基于文件保存
 */
public final class FileStore {

    public static String readContent(Context context) {
        String content = null;
        // A null context makes getFilePath return null, and new File then throws
        // NullPointerException before the try block is reached. getFilePath is called twice and
        // may create the directory each time.
        if (new File(getFilePath(context)).exists()) {
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            try {
                fis = new FileInputStream(getFilePath(context));
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                // read returns -1 at end of file; only the len bytes actually read are copied, so
                // a final partial chunk of, say, 300 bytes adds exactly 300 bytes.
                while ((len = fis.read(bytes)) != -1) {
                    baos.write(bytes, 0, len);
                }
                byte[] datas = baos.toByteArray();
                content = new String(CryptoUtils.decrypt(datas), StringDecoder.decodeString("").intern());
            } catch (Exception e) {
                LogUtils.logThrowableToFile(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        LogUtils.logThrowableToFile(e);
                    }
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (Exception e) {
                            LogUtils.logThrowableToFile(e);
                        }
                    }
                }
            }
        }
        return content;
    }


    private static String getFilePath(Context context) {
        String path = null;
        if (context != null) {
            File dir = new File(GtcProvider.getSdcardPath() + StringDecoder.decodeString("").intern());
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the directory cannot be made, the file
                // cannot exist and readContent returns null.
                dir.mkdirs();
            }
            path = dir.getAbsolutePath() + File.separator + context.getPackageName() + StringDecoder.decodeString("").intern();
        }
        return path;
    }
}
