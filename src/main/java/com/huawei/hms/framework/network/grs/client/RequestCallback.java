package com.huawei.hms.framework.network.grs.client;

/** Receives the response of each GRS server request. */
public interface RequestCallback {
    void onResult(GrsResponse response);
}
