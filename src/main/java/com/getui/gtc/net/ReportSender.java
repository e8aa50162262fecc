/*
 * Posts a report to a server. The caller's JSON text is encoded with IOUtils.encode and wrapped in
 * an outer JSON object together with the amp value and the device id, then sent through
 * GtRASCryptoInterceptor. Like ConfigFetcher, it walks server addresses from ServerManager and
 * switches only on an IOException that switchServer accepts. When execute() returns without an
 * exception, it calls confirmServer for the address used. The response content is never read.
 */
package com.getui.gtc.net;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.crypt.GtRASCryptoInterceptor;
import com.getui.gtc.base.util.io.IOUtils;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.log.LogUtils;

import java.io.IOException;

import org.json.JSONObject;

public final class ReportSender {

    /**
     * 发送数据到服务器
     *
     * @throws Exception 可能抛出IOException
     */
    public static void sendReport(String jsonData, int amp) throws Exception {
        // Each log line below starts with this prefix followed by the amp value.
        final String logTemplate = StringDecoder.decodeString("").intern();
        // The loop ends by break after a send that returns, or by rethrowing.
        while (true) {
            final String serviceName = StringDecoder.decodeString("").intern();
            String serverUrl = ServerManager.getServer(serviceName);
            // amp is stored as a string in the outer object and also goes into the request tag. A
            // null jsonData throws NullPointerException at getBytes, and a JSON failure throws
            // JSONException; neither is an IOException, so both are rethrown.
            try {
                // 创建请求
                Request request = new Request.Builder()
                        .url(String.format(
                                StringDecoder.decodeString("").intern(),
                                serverUrl
                        ))
                        .method(StringDecoder.decodeString("").intern())
                        .cryptInterceptor(new GtRASCryptoInterceptor(
                                DeviceIdManager.appSecret,
                                DeviceIdManager.appKey
                        ))
                        .body(RequestBody.create(
                                MediaType.parse(
                                        StringDecoder.decodeString("").intern()
                                ),
                                // 创建包装过的Json数据
                                new JSONObject()
                                        .put(
                                                StringDecoder.decodeString("").intern(),
                                                StringDecoder.decodeString("").intern()
                                        )
                                        .put(
                                                StringDecoder.decodeString("").intern(),
                                                String.valueOf(amp)
                                        )
                                        .put(
                                                StringDecoder.decodeString("").intern(),
                                                DeviceIdManager.deviceId
                                        )
                                        .put(
                                                StringDecoder.decodeString("").intern(),
                                                new String(IOUtils.encode(jsonData.getBytes(), 0),
                                                        StringDecoder.decodeString("").intern())
                                        )
                                        .toString()
                        ))
                        // 设置tag
                        .tag(StringDecoder.decodeString("").intern() + amp + StringDecoder.decodeString("").intern())
                        .build();
                // The plain jsonData is logged, not the encoded form that is sent.
                LogUtils.info(logTemplate + amp + StringDecoder.decodeString("").intern() + jsonData);
                // 发送请求
                HttpClientHolder.client.newCall(request).execute();
                // This line is reached whenever execute() returns without an exception. The
                // response status is not checked, so any returned response counts as success and
                // confirms the address.
                ServerManager.confirmServer(serviceName, serverUrl);
                break;
            } catch (Exception e) {
                // Every failure is logged with its message first, including failures that are then
                // rethrown.
                LogUtils.warn(logTemplate + amp + StringDecoder.decodeString("").intern() + e.getMessage());
                // Only an IOException for which switchServer returns true leads to another pass,
                // with the new address logged.
                if (e instanceof IOException &&
                        ServerManager.switchServer(serviceName, serverUrl)) {
                    LogUtils.warn(logTemplate + amp + StringDecoder.decodeString("").intern() + serverUrl + StringDecoder.decodeString("").intern() + ServerManager.getServer(serviceName));
                } else {
                    throw e;
                }
            }
        }
    }
}
