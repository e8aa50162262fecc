package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;

/**
 * The store server's answer to PackageRequest.
 */
public class PackageResponse extends BaseBean {

    private PackageResult result;

    public PackageResult getResult() {
        return result;
    }
}
