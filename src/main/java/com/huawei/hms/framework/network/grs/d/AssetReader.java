package com.huawei.hms.framework.network.grs.d;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads an asset file into a string. */
public class AssetReader {
    private static final String a = "";

    /**
     * Reads an asset file into a string.
     *
     * @param fileName file's name
     * @param context any context
     * @return the file's content, or an empty string on failure
     */

    public static String a(final String fileName, Context context) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        InputStream inputStream = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            inputStream = context.getAssets().open(fileName);
            byte[] buffer = new byte[8192];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            output.flush();
            return new String(output.toByteArray(), StringDecoder.decodeString("").intern());
        } catch (IOException ex) {
            Logger.w(a, StringDecoder.decodeString("").intern(), fileName);
            return "";
        } finally {
            IoUtils.closeSecure(output);
            IoUtils.closeSecure(inputStream);
        }
    }
}
