package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.IoUtils2;

/**
 * Gzip, through {@link IoUtils2}.
 */
public final class m {
    private m() {
    }

    public static byte[] a(byte[] data) {
        return IoUtils2.compress(data);
    }
}
