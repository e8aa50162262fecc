package com.huawei.updatesdk.service.otaupdate;

import com.huawei.updatesdk.service.appmgr.bean.UpdateInfo;

/**
 * The app's result callback of an update check; one of the three is called on the main thread.
 */
public interface UpdateCheckCallback {

    void onUpdateInfo(UpdateInfo info);

    void onServerError(int responseCode);

    void onCheckFailed(int responseCode);
}
