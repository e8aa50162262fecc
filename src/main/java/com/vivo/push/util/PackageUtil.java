package com.vivo.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import apkmanager.stringen.v1.StringDecoder;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

/** Package facts the SDK adds to its reports and checks messages with. */
public final class PackageUtil {
    private PackageUtil() {
    }

    /** The package's version code as text, empty when it is not installed. */
    public static String getPackageValue(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return String.valueOf(info.getLongVersionCode());
        } catch (Exception e) {
            return StringDecoder.decodeString("").intern();
        }
    }

    public static String getAppInfo(Context context, String pkg) {
        return getPackageValue(context, pkg);
    }

    /** The public key of the push service app's signing certificate, which signs its messages; null when absent. */
    public static PublicKey getSignKey(Context context) {
        try {
            String pkg = ConfigUtil.getPushServicePackage(context);
            if (pkg == null) {
                return null;
            }
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return CertificateFactory.getInstance(StringDecoder.decodeString("").intern())
                    .generateCertificate(new ByteArrayInputStream(info.signatures[0].toByteArray())).getPublicKey();
        } catch (Exception e) {
            PushLogger.error(PushLogger.TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }
}
