package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;

/**
 * The part of PackageResponse that names the store package.
 */
public class PackageResult extends BaseBean {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
