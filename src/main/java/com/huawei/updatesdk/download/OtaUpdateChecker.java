/*
 * Runs an update check as a background task and forwards the outcome to one static callback.
 * checkUpdate queues an UpdateRequestBean and pairs it with an UpdateCallback that holds the same
 * flag. The request carries the configured package name only when includePackage is true. On
 * completion the callback sorts the response into a server error, a failed check or update info.
 * When the flag is false, the update's URL is also passed to a resolver looked up in
 * ResolverRegistry.
 */
package com.huawei.updatesdk.download;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.server.task.bean.BaseBean;
import com.huawei.updatesdk.core.server.task.bean.ResponseCallback;
import com.huawei.updatesdk.core.server.task.bean.ServerRequest;
import com.huawei.updatesdk.tasks.TaskManager;
import com.huawei.updatesdk.urlfetch.ResolverRegistry;
import com.huawei.updatesdk.service.appmgr.bean.UpdateInfo;
import com.huawei.updatesdk.service.appmgr.bean.UpdateRequestBean;
import com.huawei.updatesdk.service.appmgr.bean.UpdateResponseBean;
import com.huawei.updatesdk.service.otaupdate.UpdateCheckCallback;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;

public class OtaUpdateChecker
{
  /**
   * Shared by every pending check, so replacing it changes where already queued checks report, and
   * with null every result is dropped.
   */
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
    public void onBackgroundResult(ServerRequest request, BaseBean response) {}
    
    @Override
    public void onCompleted(ServerRequest request, BaseBean response)
    {
      if (OtaUpdateChecker.otaCallback == null) {
        return;
      }
      if (response instanceof UpdateResponseBean)
      {
        UpdateResponseBean updateResponse = (UpdateResponseBean)response;
        // A non-successful response goes to onServerError, while a successful one without update
        // info counts as a failed check, the same as a response of another type.
        if (!updateResponse.isSuccess())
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
