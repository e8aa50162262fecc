package com.igexin.push.util;

import com.igexin.push.core.PushConfig;

/** The id this client identifies itself with: the client id, else the device id, else empty. */
public final class ClientIdentity {

    private ClientIdentity() {
    }

    public static String getId() {
        if (PushConfig.cid != null) {
            return PushConfig.cid;
        }
        return PushConfig.deviceId == null ? "" : PushConfig.deviceId;
    }
}
