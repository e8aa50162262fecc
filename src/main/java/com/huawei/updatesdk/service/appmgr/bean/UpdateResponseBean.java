package com.huawei.updatesdk.service.appmgr.bean;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;

/**
 * The answer to the update query.
 */
public class UpdateResponseBean extends BaseBean {

    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
