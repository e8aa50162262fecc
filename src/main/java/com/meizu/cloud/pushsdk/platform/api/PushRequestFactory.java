/*
 * Builds and sends the signed HTTP requests of a push client, one public method per server action.
 * The constructor joins a base host with fixed paths into the endpoint fields, switching to a
 * second host on overseas devices, and calls HttpRequestFactory.initialize() before any request
 * method of the instance can run. Each request method fills an insertion-ordered map with its
 * arguments, signs that map through RequestSigner, adds the signature to a copy, logs the copy
 * through DebugLogger and hands it to HttpRequestFactory as a GET, POST or multipart upload. The
 * HttpResult from execute() goes back to the caller unchanged.
 */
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

    /**
     * Host prefix shared by every endpoint field; the constructor reads it to build the URLs and,
     * on overseas devices, overwrites it before building them again.
     */
    private String baseUrl = StringDecoder.decodeString("")
                                          .intern();
    /**
     * Full endpoint URLs, each baseUrl plus its own path; they are set only in the constructor and
     * are read by the request methods below.
     */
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

    /**
     * The context argument is not read here. Paths are kept in locals rather than fields so the
     * overseas branch can join the same paths to a different host without decoding them again.
     */
    public PushRequestFactory(Context context) {
        String registerPath = StringDecoder.decodeString("")
                                           .intern();
        registerUrl = baseUrl + registerPath;
        String unregisterPath = StringDecoder.decodeString("")
                                             .intern();
        unregisterUrl = baseUrl + unregisterPath;
        String subscribePath = StringDecoder.decodeString("")
                                            .intern();
        subscribeUrl = baseUrl + subscribePath;
        String unsubscribePath = StringDecoder.decodeString("")
                                              .intern();
        unsubscribeUrl = baseUrl + unsubscribePath;
        String statsPath = StringDecoder.decodeString("")
                                        .intern();
        statsUrl = baseUrl + statsPath;
        String switchPath = StringDecoder.decodeString("")
                                         .intern();
        switchUrl = baseUrl + switchPath;
        String tokenPath = StringDecoder.decodeString("")
                                        .intern();
        tokenUrl = baseUrl + tokenPath;
        String feedbackPath = StringDecoder.decodeString("")
                                           .intern();
        feedbackUrl = baseUrl + feedbackPath;
        String aliasPath = StringDecoder.decodeString("")
                                        .intern();
        aliasUrl = baseUrl + aliasPath;
        String settingsPath = StringDecoder.decodeString("")
                                           .intern();
        settingsUrl = baseUrl + settingsPath;
        String tagsPath = StringDecoder.decodeString("")
                                       .intern();
        tagsUrl = baseUrl + tagsPath;
        String messagePath = StringDecoder.decodeString("")
                                          .intern();
        messageUrl = baseUrl + messagePath;
        String logPath = StringDecoder.decodeString("")
                                      .intern();
        logUrl = baseUrl + logPath;
        String configPath = StringDecoder.decodeString("")
                                         .intern();
        configUrl = baseUrl + configPath;
        // Called after the default URLs are set and before the overseas check, so it runs once per
        // instance whether or not the host changes.
        HttpRequestFactory.initialize();
        // Overseas devices use another base host with the same paths
        if (MzSystemUtils.isOverseas()) {
            baseUrl = StringDecoder.decodeString("")
                                  .intern();
            // Every URL must be rebuilt here, because concatenation copied the old baseUrl into
            // each field; changing baseUrl alone would leave the fields pointing at the first
            // host.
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

    /**
     * Registers the push id for the app. The appKey is used only as the signing key and is not put
     * into the parameter map.
     */
    public HttpResult createRegisterRequest(String appId, String appKey, String pushId) {
        // LinkedHashMap keeps put order, so the parameters reach addParams in the order written
        // here, with the signature last.
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        // The copy is taken before signing so that the signature entry goes only into the map that
        // is sent, while RequestSigner sees just the two plain parameters.
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        // POST to registerUrl; the map now holds the app id, the push id and the signature, in
        // that order.
        return HttpRequestFactory.post(registerUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Reports the client state: platform becomes a decimal string, for example 3 becomes "3", and
     * online picks one of two fixed values.
     */
    public HttpResult createStatsRequest(String appId,
                                         String appKey,
                                         String pushId,
                                         int platform,
                                         boolean online) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        String onlineStatus = String.valueOf(platform);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), onlineStatus);
        // The two branches choose between two decoded constants, so the request carries one value
        // for true and the other for false, never the boolean itself.
        String arg = online ? StringDecoder.decodeString("")
                             .intern() : StringDecoder.decodeString("")
                                                         .intern();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), arg);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        // Unlike most methods here, the logged line starts with the endpoint URL before the
        // parameter map.
        String message = statsUrl + StringDecoder.decodeString("")
                                                 .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(statsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Uploads a file as multipart form data. It is signed with a fixed key from StringDecoder
     * instead of an app key, and it goes to its own decoded URL rather than to one of the endpoint
     * fields.
     */
    public HttpResult<String> createUploadRequest(String appId, String signRand, String debug, File upFile) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), signRand);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, StringDecoder.decodeString("")
                                                                         .intern());
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        // TextUtils.isEmpty is true for both null and "", so debug is sent only when it has text;
        // since it is added after signing, it is not part of the signed data.
        if (!TextUtils.isEmpty(debug)) {
            signed.put(StringDecoder.decodeString("")
                                    .intern(), debug);
        }
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        // The file is attached under its own field name next to the form parameters; reading
        // upFile is left to the HTTP layer.
        return HttpRequestFactory.upload(StringDecoder.decodeString("")
                                                      .intern())
                                 .addParams(signed)
                                 .addFile(StringDecoder.decodeString("")
                                                      .intern(), upFile)
                                 .build()
                                 .execute();
    }

    /**
     * Fetches a token; permission is signed together with the app id and push id, so all three
     * feed the signature.
     */
    public HttpResult createTokenRequest(String appId, String appKey, String pushId, String permission) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), permission);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(tokenUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Turns push on or off for the push id; status chooses one of two fixed strings, and the same
     * signing and logging steps as the other methods follow.
     */
    public HttpResult createSwitchRequest(String appId, String appKey, String pushId, boolean status) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        String arg = status ? StringDecoder.decodeString("")
                             .intern() : StringDecoder.decodeString("")
                                                         .intern();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), arg);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = switchUrl + StringDecoder.decodeString("")
                                                  .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(switchUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Unregistration is sent as GET, so the signed map is handed to addParams for a query request
     * rather than a form body.
     */
    public HttpResult createUnregisterRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        // GET, not POST, as with the unsubscribe and settings requests; the other request methods
        // here use POST or upload.
        return HttpRequestFactory.get(unregisterUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * content goes into the signed map, so any change to it after signing would need a new
     * signature.
     */
    public HttpResult createFeedbackRequest(String appId, String appKey, String pushId, String content) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), content);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(feedbackUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Uses unsubscribeUrl, the same URL that createUnSubAliasRequest posts to, but sends only app
     * id and push id and does so by GET.
     */
    public HttpResult createUnsubscribeRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.get(unsubscribeUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * signRand plays two roles here: it is sent as a parameter and it is also the key passed to
     * RequestSigner, so no app key is involved. With signRand "r1", both the parameter value and
     * the signing key are "r1".
     */
    public HttpResult createTagsRequest(String appId, String signRand, String pushId, String tags) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), signRand);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), tags);
        // The copy taken before signing keeps all four plain parameters; only this copy gets the
        // signature entry.
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, signRand);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(tagsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Sends app id and push id to aliasUrl; no alias value is passed here, unlike the two alias
     * change methods further down.
     */
    public HttpResult createAliasRequest(String appId, String appKey, String pushId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(aliasUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * messageId is the third signed parameter, after app id and push id, and the request goes to
     * messageUrl by POST.
     */
    public HttpResult createMessageRequest(String appId, String appKey, String pushId, String messageId) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), messageId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.post(messageUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    /**
     * Declared as Map rather than HashMap, but it is still a LinkedHashMap, so the order rules of
     * the other methods hold.
     */
    public HttpResult createSettingsRequest(String appId, String appKey, String pushId) {
        Map parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), appId);
        parameters.put(StringDecoder.decodeString("")
                                    .intern(), pushId);
        HashMap signed = new LinkedHashMap(parameters);
        String signature = RequestSigner.sign(parameters, appKey);
        signed.put(StringDecoder.decodeString("")
                                .intern(), signature);
        String message = StringDecoder.decodeString("")
                                      .intern() + signed;
        DebugLogger.i(StringDecoder.decodeString("")
                                   .intern(), message);
        return HttpRequestFactory.get(settingsUrl)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }

    // subscribe the push id to an alias
    public HttpResult createSubAliasRequest(String appId, String appKey, String pushId, String alias) {
        return createAliasChangeRequest(subscribeUrl, appId, appKey, pushId, alias);
    }

    // remove the alias of the push id
    public HttpResult createUnSubAliasRequest(String appId, String appKey, String pushId, String alias) {
        return createAliasChangeRequest(unsubscribeUrl, appId, appKey, pushId, alias);
    }

    /**
     * Shared body of the two alias change methods; url is the only thing that differs between
     * them. It signs app id, push id and alias with appKey, puts the signature into a copy of that
     * map, logs the URL joined with the map and POSTs the copy.
     */
    private HttpResult createAliasChangeRequest(String url, String appId, String appKey, String pushId, String alias) {
        HashMap parameters = new LinkedHashMap();
        parameters.put(StringDecoder.decodeString("").intern(), appId);
        parameters.put(StringDecoder.decodeString("").intern(), pushId);
        parameters.put(StringDecoder.decodeString("").intern(), alias);
        HashMap signed = new LinkedHashMap(parameters);
        // The signature is computed from parameters, which never receives this entry, so the
        // signature is not part of its own input.
        signed.put(StringDecoder.decodeString("").intern(), RequestSigner.sign(parameters, appKey));
        DebugLogger.i(StringDecoder.decodeString("").intern(), url + signed);
        return HttpRequestFactory.post(url)
                                 .addParams(signed)
                                 .build()
                                 .execute();
    }
}
