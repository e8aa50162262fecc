/*
 * Fetches one configuration value from a server. fetchConfig builds a JSON request holding an item
 * key and several app and device fields, posts it through the shared HTTP client with body
 * encryption, and reads the value back from the response. It loops over server addresses from
 * ServerManager and moves to the next address only when an IOException occurs and switchServer
 * agrees; every other failure propagates to the caller. fetchConfigAsync runs the blocking call on
 * ScheduleQueue and passes only a successful result to the ResultCallback, so failures are logged
 * and never reach the callback.
 */
package com.getui.gtc.net;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.crypt.PtRASCryptoInterceptor;
import com.getui.gtc.base.util.ScheduleQueue;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.util.dim.DimInitializer;
import com.getui.gtc.log.LogUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 拉取配置
 */
public final class ConfigFetcher {

    /**
     * @param itemKey 配置项的itemKey，为空时不发送
     * @return 请求成功时返回服务端结果中对应的字段值
     */
    static String fetchConfig(String itemKey) throws Exception {
        final String action = StringDecoder.decodeString("").intern();
        // Each pass rebuilds the whole request against the current server address, and the loop
        // ends only by returning a value or by rethrowing.
        while (true) {
            String serviceName = StringDecoder.decodeString("").intern();
            // The address is captured for this pass so that switchServer can be told which address
            // failed.
            String serverUrl = ServerManager.getServer(serviceName);
            try {
                JSONObject requestJson = new JSONObject();
                requestJson.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                JSONObject appInfo = new JSONObject();
                requestJson.put(action, appInfo);
                String itemKeyName = StringDecoder.decodeString("").intern();
                if (!TextUtils.isEmpty(itemKey)) {
                    appInfo.put(itemKeyName, itemKey);
                }

                // The returned instance is discarded, so this call is kept only for its effect
                // before DimManager is queried; the same pattern repeats before each of the three
                // lookups.
                DimInitializer.InstanceHolder.getInstance();
                DimRequest dimKey = new DimRequest.Builder().key(StringDecoder.decodeString("").intern())
                        .useExpiredCacheForReserve(true).build();
                // A null or empty value leaves the field out of appInfo. A value that is not a
                // String throws ClassCastException, which is not an IOException and so ends the
                // loop.
                String dimValue = (String) DimManager.getInstance().get(dimKey);
                if (!TextUtils.isEmpty(dimValue)) {
                    appInfo.put(StringDecoder.decodeString("").intern(), dimValue);
                }

                // These three fields are added on every request, unlike the optional lookup fields
                // around them; the chaining works because JSONObject.put returns the same object.
                appInfo.put(StringDecoder.decodeString("").intern(), DeviceIdManager.appId)
                        .put(StringDecoder.decodeString("").intern(), GtcProvider.context().getPackageName())
                        .put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());

                DimInitializer.InstanceHolder.getInstance();
                DimRequest secondDimKey = new DimRequest.Builder().key(StringDecoder.decodeString("").intern())
                        .useExpiredCacheForReserve(true).build();
                String secondDimValue = (String) DimManager.getInstance().get(secondDimKey);
                if (!TextUtils.isEmpty(secondDimValue)) {
                    appInfo.put(StringDecoder.decodeString("").intern(), secondDimValue);
                }

                DimInitializer.InstanceHolder.getInstance();
                DimRequest thirdDimKey = new DimRequest.Builder().key(StringDecoder.decodeString("").intern())
                        .useExpiredCacheForReserve(true).build();
                String thirdDimValue = (String) DimManager.getInstance().get(thirdDimKey);
                if (!TextUtils.isEmpty(thirdDimValue)) {
                    appInfo.put(StringDecoder.decodeString("").intern(), thirdDimValue);
                }
                String cfgResult;

                // The URL comes from formatting the current server address into a template. The
                // body is the JSON text, and PtRASCryptoInterceptor, built from appSecret and
                // appKey, handles encrypting and decrypting the body.
                Request request = new Request.Builder()
                        .url(String.format(
                                StringDecoder.decodeString("").intern(),
                                serverUrl
                        ))
                        .method(StringDecoder.decodeString("").intern())
                        .body(RequestBody.create(
                                MediaType.parse(
                                        StringDecoder.decodeString("").intern()
                                ),
                                requestJson.toString()
                        ))
                        // 设置body加解密
                        .cryptInterceptor(new PtRASCryptoInterceptor(
                                DeviceIdManager.appSecret,
                                DeviceIdManager.appKey
                        ))
                        .tag(
                                StringDecoder.decodeString("").intern()
                        )
                        .build();

                // execute() blocks the calling thread. A network failure here surfaces as an
                // IOException and drives the server switch below, while a null body causes a
                // NullPointerException that is rethrown.
                String jsonBody = HttpClientHolder.client.newCall(request).execute().body().string();
                JSONObject jsonObject = new JSONObject(jsonBody);
                // getInt and getString throw JSONException when a field is missing; that is not an
                // IOException, so the exception propagates without a server switch.
                int ret = jsonObject.getInt(StringDecoder.decodeString("").intern());
                String msg = jsonObject.getString(StringDecoder.decodeString("").intern());
                // Any nonzero ret becomes a plain Exception carrying the server message, so a
                // rejection by the server never moves to another address.
                if (ret != 0) {
                    throw new Exception(msg);
                }
                JSONObject appInfoJson = jsonObject.getJSONObject(action);
                // getString throws if the field is absent, so a missing value becomes an exception
                // instead of a null result.
                cfgResult = appInfoJson.getString(itemKeyName);

                return cfgResult;
            } catch (Throwable e) {
                // For example, a timeout on the first address while switchServer still returns
                // true logs the old and new addresses and loops again. The same timeout when
                // switchServer returns false is rethrown.
                if (e instanceof IOException && ServerManager.switchServer(serviceName, serverUrl)) {
                    LogUtils.error(StringDecoder.decodeString("").intern() + serverUrl + StringDecoder.decodeString("").intern() + ServerManager.getServer(serviceName));
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * 开启线程，拉取
     */
    public static void fetchConfigAsync(final String itemKey, final ResultCallback callback) {
        // The task runs on the ScheduleQueue thread, so fetchConfig's blocking call stays off the
        // caller's thread.
        ScheduleQueue.getInstance().addSchedule(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String cfgResult = fetchConfig(itemKey);
                            // A null callback still lets the fetch run; the result is simply
                            // dropped.
                            if (callback != null) {
                                callback.onResult(cfgResult);
                            }
                        } catch (Throwable e) {
                            // Every failure ends here with only a log line, and the callback is
                            // not told.
                            LogUtils.error(StringDecoder.decodeString("").intern() + e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * onResult is called on the ScheduleQueue thread, and only when the fetch succeeds.
     */
    public interface ResultCallback {
        void onResult(String cfgResult);
    }
}
