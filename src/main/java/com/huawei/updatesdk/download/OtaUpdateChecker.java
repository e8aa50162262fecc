package com.huawei.updatesdk.download;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.framework.server.task.BaseBean;
import com.huawei.updatesdk.base.framework.server.task.ResponseCallback;
import com.huawei.updatesdk.base.framework.server.task.ServerRequest;
import com.huawei.updatesdk.tasks.TaskManager;
import com.huawei.updatesdk.urlfetch.ResolverRegistry;
import com.huawei.updatesdk.service.appmgr.bean.UpdateInfo;
import com.huawei.updatesdk.service.appmgr.bean.UpdateRequestBean;
import com.huawei.updatesdk.service.appmgr.bean.UpdateResponseBean;
import com.huawei.updatesdk.service.otaupdate.UpdateCheckCallback;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;

public class OtaUpdateChecker
{
  private static UpdateCheckCallback otaCallback;
  
  public static void setOtaCallback(UpdateCheckCallback callback)
  {
    otaCallback = callback;
  }
  
  public static void checkUpdate(boolean includePackage)
  {
    TaskManager.newTask(new UpdateRequestBean(includePackage ? UpdateSettings.getInstance().getPackageName() : null), new UpdateCallback(includePackage));
  }
  
  private static class UpdateCallback
    implements ResponseCallback
  {
    private boolean saveResult;
    
    public UpdateCallback(boolean saveResult)
    {
      this.saveResult = saveResult;
    }
    
    @Override
    public void onStart(ServerRequest request, BaseBean response) {}
    
    @Override
    public void onResponse(ServerRequest request, BaseBean response)
    {
      if (OtaUpdateChecker.otaCallback == null) {
        return;
      }
      if (response instanceof UpdateResponseBean)
      {
        UpdateResponseBean updateResponse = (UpdateResponseBean)response;
        if (!updateResponse.isSuccessful())
        {
          OtaUpdateChecker.otaCallback.onServerError(response.getResponseCode());
        }
        else
        {
          UpdateInfo info = updateResponse.getUpdateInfo();
          if (info == null)
          {
            OtaUpdateChecker.otaCallback.onCheckFailed(response.getResponseCode());
            return;
          }
          if (!saveResult) {
            ResolverRegistry.forKey(StringDecoder.decodeString("").intern()).onUrlResolved(info.getUrl());
          }
          OtaUpdateChecker.otaCallback.onUpdateInfo(info);
        }
      }
      else
      {
        OtaUpdateChecker.otaCallback.onCheckFailed(response.getResponseCode());
      }
    }
  }
}
