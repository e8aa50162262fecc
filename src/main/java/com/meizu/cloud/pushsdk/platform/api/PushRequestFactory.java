package com.meizu.cloud.pushsdk.platform.api;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.network.HttpRequestFactory;
import com.meizu.cloud.pushsdk.platform.RequestSigner;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushRequestFactory {

    private String baseUrl = StringDecoder._se_v1("")
                                          .intern();
    private String registerUrl;
    private String unregisterUrl;
    private String subscribeUrl;
    private String unsubscribeUrl;
    private String statsUrl;
    private String switchUrl;
    private String tokenUrl;
    private String feedbackUrl;
    private String aliasUrl;
    private String settingsUrl;
    private String tagsUrl;
    private String messageUrl;
    private String logUrl;
    private String configUrl;

    public PushRequestFactory(Context context) {
        String registerPath = StringDecoder._se_v1("")
                                           .intern();
        registerUrl = baseUrl + registerPath;
        String unregisterPath = StringDecoder._se_v1("")
                                             .intern();
        unregisterUrl = baseUrl + unregisterPath;
        String subscribePath = StringDecoder._se_v1("")
                                            .intern();
        subscribeUrl = baseUrl + subscribePath;
        String unsubscribePath = StringDecoder._se_v1("")
                                              .intern();
        unsubscribeUrl = baseUrl + unsubscribePath;
        String statsPath = StringDecoder._se_v1("")
                                        .intern();
        statsUrl = baseUrl + statsPath;
        String switchPath = StringDecoder._se_v1("")
                                         .intern();
        switchUrl = baseUrl + switchPath;
        String tokenPath = StringDecoder._se_v1("")
                                        .intern();
        tokenUrl = baseUrl + tokenPath;
        String feedbackPath = StringDecoder._se_v1("")
                                           .intern();
        feedbackUrl = baseUrl + feedbackPath;
        String aliasPath = StringDecoder._se_v1("")
                                        .intern();
        aliasUrl = baseUrl + aliasPath;
        String settingsPath = StringDecoder._se_v1("")
                                           .intern();
        settingsUrl = baseUrl + settingsPath;
        String tagsPath = StringDecoder._se_v1("")
                                       .intern();
        tagsUrl = baseUrl + tagsPath;
        String messagePath = StringDecoder._se_v1("")
                                          .intern();
        messageUrl = baseUrl + messagePath;
        String logPath = StringDecoder._se_v1("")
                                      .intern();
        logUrl = baseUrl + logPath;
        String configPath = StringDecoder._se_v1("")
                                         .intern();
        configUrl = baseUrl + configPath;
        HttpRequestFactory.initialize();
        // Overseas devices use another base host with the same paths
        if (MzSystemUtils.isOverseas()) {
            baseUrl = StringDecoder._se_v1("")
                                  .intern();
            registerUrl = baseUrl + registerPath;
            unregisterUrl = baseUrl + unregisterPath;
            subscribeUrl = baseUrl + subscribePath;
            unsubscribeUrl = baseUrl + unsubscribePath;
            statsUrl = baseUrl + statsPath;
            switchUrl = baseUrl + switchPath;
            tokenUrl = baseUrl + tokenPath;
            feedbackUrl = baseUrl + feedbackPath;
            aliasUrl = baseUrl + aliasPath;
            settingsUrl = baseUrl + settingsPath;
            tagsUrl = baseUrl + tagsPath;
            messageUrl = baseUrl + messagePath;
            logUrl = baseUrl + logPath;
            configUrl = baseUrl + configPath;
        }
    }

    public HttpResult createRegisterRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(registerUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createStatsRequest(String appId,
                                         String appKey,
                                         String pushId,
                                         int platform,
                                         boolean online) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        String onlineStatus = String.valueOf(platform);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), onlineStatus);
        String arg = online ? StringDecoder._se_v1("")
                             .intern() : StringDecoder._se_v1("")
                                                         .intern();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), arg);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = statsUrl + StringDecoder._se_v1("")
                                                 .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(statsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult<String> createUploadRequest(String appId, String signRand, String debug, File upFile) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), signRand);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, StringDecoder._se_v1("")
                                                                         .intern());
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        if (!TextUtils.isEmpty(debug)) {
            signed.put(StringDecoder._se_v1("")
                                    .intern(), debug);
        }
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.upload(StringDecoder._se_v1("")
                                                      .intern())
                                 .addParams(signed)
                                 .addFile(StringDecoder._se_v1("")
                                                      .intern(), upFile)
                                 .build()
                                 .execute();
    }

    public HttpResult createTokenRequest(String appId, String appKey, String pushId, String permission) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), permission);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(tokenUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createSwitchRequest(String appId, String appKey, String pushId, boolean status) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        String arg = status ? StringDecoder._se_v1("")
                             .intern() : StringDecoder._se_v1("")
                                                         .intern();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), arg);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = switchUrl + StringDecoder._se_v1("")
                                                  .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(switchUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createUnregisterRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.get(unregisterUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createFeedbackRequest(String appId, String appKey, String pushId, String content) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), content);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(feedbackUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createUnsubscribeRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.get(unsubscribeUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createTagsRequest(String appId, String signRand, String pushId, String tags) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), signRand);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), tags);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, signRand);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(tagsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createAliasRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(aliasUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createMessageRequest(String appId, String appKey, String pushId, String messageId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), messageId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.post(messageUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    public HttpResult createSettingsRequest(String appId, String appKey, String pushId) {
        Map parameters = new LinkedHashMap();
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), appId);
        parameters.put(StringDecoder._se_v1("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder._se_v1("")
                                .intern(), signature);
        String message = StringDecoder._se_v1("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder._se_v1("")
                                   .intern(), message);
        return HttpRequestFactory.get(settingsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }
}
