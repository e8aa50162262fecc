/*
 * Looks up configuration values stored as string resources of an Android package, mapping each
 * path to a resource name made of a fixed prefix plus the hex form of a digest of the path's
 * bytes.
 */
package com.huawei.agconnect.config.secure;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ResourceConfigSource implements ConfigSource {
    private final Context context;
    private final String packageName;

    ResourceConfigSource(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns an empty string when the charset or digest algorithm is unavailable, which getValue
     * treats as a miss and answers with the default.
     */
    private static String resourceName(String path) {
        try {
            String prefix = StringDecoder.decodeString("");
            StringBuilder sb = new StringBuilder(prefix.intern());
            String charset = StringDecoder.decodeString("");
            byte[] pathBytes = path.getBytes(charset.intern());
            byte[] pathMD5 = digest2(pathBytes);
            String hexStr = HexUtils.toHex(pathMD5);
            return sb.append(hexStr).toString();
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static byte[] digest2(byte[] in) throws NoSuchAlgorithmException {
        // A fresh MessageDigest is created on every call, so no digest state is shared between
        // lookups.
        MessageDigest md = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
        return md.digest(in);
    }

    @Override
    public String getValue(String path, String defValue) {
        String str = resourceName(path);
        if (TextUtils.isEmpty(str)) {
            return defValue;
        } else {
            Resources r = this.context.getResources();

            String type = StringDecoder.decodeString("");
            // getIdentifier returns 0 when no resource of that name and type exists in
            // packageName.
            int id = r.getIdentifier(str, type.intern(), packageName);
            if (id == 0) {
                return defValue;
            } else {
                try {
                    Resources rr = this.context.getResources();
                    // A lookup that still fails here also falls back to the default rather than
                    // propagating the exception.
                    return rr.getString(id);
                } catch (Resources.NotFoundException e) {
                    return defValue;
                }
            }
        }
    }
}
