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
        final String logTemplate = StringDecoder._se_v1("").intern();
        while (true) {
            final String serviceName = StringDecoder._se_v1("").intern();
            String serverUrl = ServerManager.getServer(serviceName);
            try {
                // 创建请求
                Request request = new Request.Builder()
                        .url(String.format(
                                StringDecoder._se_v1("").intern(),
                                serverUrl
                        ))
                        .method(StringDecoder._se_v1("").intern())
                        .cryptInterceptor(new GtRASCryptoInterceptor(
                                DeviceIdManager.appSecret,
                                DeviceIdManager.appKey
                        ))
                        .body(RequestBody.create(
                                MediaType.parse(
                                        StringDecoder._se_v1("").intern()
                                ),
                                // 创建包装过的Json数据
                                new JSONObject()
                                        .put(
                                                StringDecoder._se_v1("").intern(),
                                                StringDecoder._se_v1("").intern()
                                        )
                                        .put(
                                                StringDecoder._se_v1("").intern(),
                                                String.valueOf(amp)
                                        )
                                        .put(
                                                StringDecoder._se_v1("").intern(),
                                                DeviceIdManager.deviceId
                                        )
                                        .put(
                                                StringDecoder._se_v1("").intern(),
                                                new String(IOUtils.encode(jsonData.getBytes(), 0),
                                                        StringDecoder._se_v1("").intern())
                                        )
                                        .toString()
                        ))
                        // 设置tag
                        .tag(StringDecoder._se_v1("").intern() + amp + StringDecoder._se_v1("").intern())
                        .build();
                LogUtils.debug(logTemplate + amp + StringDecoder._se_v1("").intern() + jsonData);
                // 发送请求
                HttpClientHolder.client.newCall(request).execute();
                ServerManager.confirmServer(serviceName, serverUrl);
                break;
            } catch (Exception e) {
                LogUtils.warn(logTemplate + amp + StringDecoder._se_v1("").intern() + e.getMessage());
                if (e instanceof IOException &&
                        ServerManager.switchServer(serviceName, serverUrl)) {
                    LogUtils.warn(logTemplate + amp + StringDecoder._se_v1("").intern() + serverUrl + StringDecoder._se_v1("").intern() + ServerManager.getServer(serviceName));
                } else {
                    throw e;
                }
            }
        }
    }
}
