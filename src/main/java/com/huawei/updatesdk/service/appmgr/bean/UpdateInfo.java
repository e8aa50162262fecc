package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;

/**
 * The update details of the answer; for the store app's own query, its URL carries the store package name.
 */
public class UpdateInfo extends BaseBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
