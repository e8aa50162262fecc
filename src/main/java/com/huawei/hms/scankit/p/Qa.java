/*
 * Writes log messages at warning, error and info levels through a formatter that can mask
 * characters matching a compiled pattern. Every logging method here passes mask as false, so
 * messages are written unchanged. Empty messages are not logged at all.
 */
package com.huawei.hms.scankit.p;

import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.util.regex.Pattern;

public class Qa {
    public static final Pattern a = Pattern.compile(StringDecoder.decodeString("").intern());

    // When mask is set, every second character matching the pattern is replaced by '*'.
    public static String a(String message, boolean mask) {
        // A null or empty message gives an empty string.
        StringBuilder sb = new StringBuilder(512);
        if (TextUtils.isEmpty(message)) {
            return sb.toString();
        }
        if (mask) {
            if (!TextUtils.isEmpty(message)) {
                int idx=0;
                int len = message.length();
                // A one-character message becomes a single asterisk whether or not it matches the
                // pattern.
                if (1 == len) {
                    String ch2 = String.valueOf('*');
                    message = ch2;

                } else {
                    // v counts matching characters from 1, so the 2nd, 4th and later even-numbered
                    // matches are masked. Non-matching characters are kept and do not advance the
                    // count. If the pattern matched every character of a four-character message,
                    // the result would be the first character, *, the third character, *.
                    int v = 1;
                    StringBuilder masked = new StringBuilder(len);
                    while(idx < len){
                        char c = message.charAt(idx);
                        if (a.matcher(String.valueOf(c)).matches()) {
                            if (v % 2 == 0) {
                                c = '*';
                            }
                            v++;
                        }
                        masked.append(c);
                        idx++;
                    }

                    message = masked.toString();
                }
            }

            sb.append(message);


        } else {
            sb.append(message);
        }
        return sb.toString();
    }

    public static void c(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(tag, a(message, false));
        }
    }
    public static void a(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(tag, a(message, false));
        }
    }
    public static void b(String tag, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.i(tag, a(message, false));
        }
    }
}
