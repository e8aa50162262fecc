/*
 * Builds and runs two HTTP configuration requests through RequestExecutor, each against a server
 * chosen by ServerManager, and returns whatever the executor returns. The SDK config request wraps
 * the caller's callback: it confirms the server on a result and, on a network IOException, asks
 * ServerManager to switch servers and issues the request again. The ps config request passes
 * headers to its ResultCallback only when the result carries no data, and ignores failures.
 */
package com.getui.gtc.request;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.log.LogUtils;

import java.io.IOException;
import java.util.Map;

public final class RequestHelper {
    /**
     * server is captured by the callback, so a failure reports exactly the server this request
     * used when switching.
     */
    public static Map<String, String> requestSdkConfig(final ConfigCallback callback) {
        String server = ServerManager.getServer(StringDecoder.decodeString("").intern());
        HttpRequest request = new HttpRequest.Builder().moduleName(StringDecoder.decodeString("")
                .intern())
                .url(String.format(StringDecoder
                        .decodeString("").intern(), server))
                .appId(DeviceIdManager.appId).cid(DeviceIdManager.deviceId)
                .version(StringDecoder.decodeString("")
                        .intern()).withDefaults().callback(new ConfigCallback() {
            @Override
            public final void onSuccess(String result) {
                LogUtils.error(StringDecoder.decodeString("")
                        .intern().concat(String.valueOf(result)));
                // callback may be null; each forward is guarded.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public final void onFailure(Exception ex) {
                // Only IOException triggers a switch; other failures are dropped and never reach
                // the caller's callback.
                if (ex instanceof IOException) {
                    final String serverType = StringDecoder.decodeString("").intern();
                    // on network errors switch to the next server and retry
                    if (ServerManager.switchServer(serverType, server)) {
                        StringBuilder largs = new StringBuilder(StringDecoder.decodeString("").intern()).append(server)
                                .append(StringDecoder.decodeString("").intern()).append(ServerManager.getServer(serverType));
                        LogUtils.error(largs.toString());
                        requestSdkConfig(callback);
                    }
                }
            }

            @Override
            public final void onResult(Map<String, String> data, Map<String, String> headers) {
                // A received result marks this server as working before the caller is notified.
                ServerManager.confirmServer(StringDecoder.decodeString("").intern(), server);
                if (callback != null) {
                    callback.onResult(data, headers);
                }
            }
        }).build();
        return RequestExecutor.execute(GtcProvider.context(), request);
    }

    public static Map<String, String> requestPsConfig(final SdkInfo sdkInfo, final ResultCallback callback) {
        String server = ServerManager.getServer(StringDecoder.decodeString("").intern());
        // A non-empty ps URL from sdkInfo is used as is; otherwise the URL is formatted from the
        // current server.
        HttpRequest request = new HttpRequest.Builder().url(TextUtils.isEmpty(sdkInfo.getPsUrl()) ? String.format(StringDecoder
                .decodeString("").intern(), server) : sdkInfo.getPsUrl()).moduleName(sdkInfo.getModuleName())
                .cid(sdkInfo.getCid()).version(sdkInfo.getVersion())
                .appId(sdkInfo.getAppid()).withDefaults().callback(new ConfigCallback() {
            @Override
            public final void onSuccess(String result) {
                LogUtils.error(StringDecoder.decodeString("")
                        .intern().concat(String.valueOf(result)));
            }

            @Override
            public final void onFailure(Exception ex) {
                // don't care
            }

            @Override
            public final void onResult(Map<String, String> data, Map<String, String> headers) {
                // Headers are forwarded only when data is null and headers are present; a result
                // carrying data does nothing here.
                if (data == null) {
                    if (headers == null) {
                        return;
                    }
                    if (callback != null) {
                        callback.onResult(headers);
                    }
                }
            }
        }).build();
        return RequestExecutor.execute(GtcProvider.context(), request);
    }

    /**
     * Receives only the response headers of a ps config request.
     */
    public interface ResultCallback {
        void onResult(Map<String, String> headers);
    }
}
