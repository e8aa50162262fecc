package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.MessageBuilder;

/**
 * {@link MessageBuilder} under its short name.
 */
public final class Oa {
    private Oa() {
    }

    public static StringBuilder a(String start) {
        return MessageBuilder.newBuilder(start);
    }
}
