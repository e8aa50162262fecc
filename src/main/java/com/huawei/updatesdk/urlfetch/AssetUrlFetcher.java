/*
 * Supplies a fallback service URL, read from a JSON asset, for the lookup in GrsUrlFetcher, keyed
 * by the configured package name with caching enabled. getDefaultUrl parses the asset and keeps
 * the result in cachedUrl, so later calls skip the asset once a non-empty URL has been found.
 */
package com.huawei.updatesdk.urlfetch;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetUrlFetcher
  extends GrsUrlFetcher
{
  private String cachedUrl = "";
  
  private String readAsset(Context context, String fileName)
    throws IOException
  {
    InputStream stream = context.getAssets().open(fileName);
    // The buffer is sized from available() and filled by a single read, and the count read is only
    // logged.
    byte[] buffer = new byte[stream.available()];
    int read = stream.read(buffer);
    String message = StringDecoder.decodeString("").intern() + read;
    ErrorLog.info(StringDecoder.decodeString("").intern(), message);
    stream.close();
    return new String(buffer, StringDecoder.decodeString("").intern());
  }
  
  @Override
  String getDefaultUrl(Context context)
  {
    if (!TextUtils.isEmpty(cachedUrl)) {
      return cachedUrl;
    }
    try
    {
      String json = readAsset(context, StringDecoder.decodeString("").intern());
      // Descends into the first element's nested array. Each matching entry overwrites cachedUrl,
      // so with duplicates the last match wins.
      JSONArray services = new JSONObject(json).getJSONArray(StringDecoder.decodeString("").intern()).getJSONObject(0).getJSONArray(StringDecoder.decodeString("").intern());
      int i = 0;
      while (i < services.length())
      {
        JSONObject service = services.getJSONObject(i);
        String name = service.getString(StringDecoder.decodeString("").intern());
        if (TextUtils.equals(StringDecoder.decodeString("").intern(), name)) {
          cachedUrl = service.getJSONObject(StringDecoder.decodeString("").intern()).getString(StringDecoder.decodeString("").intern());
        }
        i += 1;
      }
    }
    catch (Exception e)
    {
      // On any parse or I/O error cachedUrl keeps its value, so an empty result lets the next call
      // retry the asset.
      ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
    }
    return cachedUrl;
  }
  
  @Override
  String getGrsServiceName()
  {
    return StringDecoder.decodeString("").intern();
  }
  
  @Override
  public String getUrlKey()
  {
    return UpdateSettings.getInstance().getPackageName();
  }
  
  @Override
  public boolean isCacheEnabled()
  {
    return true;
  }
  
  @Override
  public void onUrlsReceived(List<String> urls) {}
}
