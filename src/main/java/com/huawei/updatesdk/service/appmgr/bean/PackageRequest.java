/*
 * A server request whose only body field is packageName, which ServerRequest.getBody sends as its
 * URL-encoded value and leaves out when it is null.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.server.task.bean.ServerRequest;

/**
 * Asks the store server which package serves updates.
 */
public class PackageRequest extends ServerRequest {

    private String packageName;

    public PackageRequest(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getMethod() {
        return StringDecoder.decodeString("").intern();
    }
}
