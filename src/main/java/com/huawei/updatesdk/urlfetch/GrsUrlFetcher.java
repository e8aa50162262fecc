/*
 * Base for fetchers that find a service URL by country through a GrsClient lookup, falling back to
 * a subclass default. getUrl uses the country stored in UpdateSettings. With no country set, or
 * when the lookup fails or returns empty, getDefaultUrl supplies the URL. refresh uses QueryPolicy
 * and a one-day stored timestamp to decide whether a new country query is needed. If so, it runs a
 * UriPackageTask on its own single-thread executor and waits at most one second for it.
 */
package com.huawei.updatesdk.urlfetch;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;
import com.huawei.updatesdk.support.storage.SettingsStore;
import com.huawei.updatesdk.core.utils.QueryPolicy;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class GrsUrlFetcher
{
  private String extractHost(String url)
  {
    if (url == null) {
      return null;
    }
    try
    {
      // Keeps the text before the first dot for logging only. With no dot, indexOf gives -1,
      // substring throws, and null is returned after logging.
      return url.substring(0, url.indexOf('.'));
    }
    catch (Exception e)
    {
      String message = e.toString();
      Logger.error(StringDecoder.decodeString("").intern(), message);
    }
    return null;
  }
  
  private String resolveGrsUrl(Context context, String country)
  {
    String tag = StringDecoder.decodeString("").intern();
    String url;
    // Any Throwable from building the client or from the lookup, errors included, is caught and
    // falls through to the default URL.
    try
    {
      GrsBaseInfo baseInfo = new GrsBaseInfo();
      baseInfo.setSerCountry(country);
      url = new GrsClient(context, baseInfo).synGetGrsUrl(getGrsServiceName(), StringDecoder.decodeString("").intern());
    }
    catch (Throwable e)
    {
      ErrorLog.warn(tag, StringDecoder.decodeString("").intern() + e.toString());
      url = null;
    }
    if (TextUtils.isEmpty(url))
    {
      ErrorLog.info(tag, StringDecoder.decodeString("").intern());
      return getDefaultUrl(context);
    }
    ErrorLog.info(tag, StringDecoder.decodeString("").intern() + extractHost(url));
    return url;
  }
  
  // A country cached less than a day ago is reused instead of querying again.
  private boolean shouldRequest(Context context, String key)
  {
    if (!QueryPolicy.canQuery(context, key, isCacheEnabled())) {
      return false;
    }
    long lastUpdateTime = SettingsStore.getInstance().getTime(key);
    // 86400000 ms is 24 hours, and abs also treats a stored time up to a day in the future as
    // fresh. A fresh entry loads its stored country into UpdateSettings and skips the query.
    if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 86400000L)
    {
      String country = SettingsStore.getInstance().getString(key);
      UpdateSettings.getInstance().setServiceCountry(country);
      return false;
    }
    return true;
  }
  
  abstract String getDefaultUrl(Context context);
  
  abstract String getGrsServiceName();
  
  public String getUrl(Context context)
  {
    String country = UpdateSettings.getInstance().getServiceCountry();
    if (TextUtils.isEmpty(country))
    {
      ErrorLog.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
      return getDefaultUrl(context);
    }
    return resolveGrsUrl(context, country);
  }
  
  public abstract String getUrlKey();
  
  public boolean isCacheEnabled()
  {
    return false;
  }
  
  public abstract void onUrlsReceived(List<String> urls);
  
  public void onUrlResolved(String url) {}
  
  public void refresh()
  {
    Context context = ContextProvider.getInstance().getContext();
    String key = getUrlKey();
    if (!shouldRequest(context, key)) {
      return;
    }
    String url = String.format(Locale.ROOT, StringDecoder.decodeString("").intern(), new Object[] { key });
    AsyncTask<Void, Void, String> task = new UriPackageTask(url, key);
    task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    try
    {
      // A timeout or task failure is only logged. get does not cancel the task, so it keeps
      // running on its executor after the wait ends.
      task.get(1000L, TimeUnit.MILLISECONDS);
    }
    catch (Exception e)
    {
      String message = StringDecoder.decodeString("").intern() + e.toString();
      ErrorLog.error(StringDecoder.decodeString("").intern(), message);
    }
  }
}
