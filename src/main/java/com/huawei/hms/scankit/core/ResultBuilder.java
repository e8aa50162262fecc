/*
 * Assembles the outgoing report for a scan and the HTTP headers that go with it. buildResult
 * creates a request through the inherited factory and fills four sections from the other builders:
 * a signed header, a status record, an app/device report and a cached source value. The caller's
 * items are attached last. Device data comes from the shared DeviceInfoManager instance. Cache
 * freshness comes from CacheAccessor, keyed by session id and package name.
 */
package com.huawei.hms.scankit.core;

import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.util.List;
import java.util.Map;

public class ResultBuilder extends ResultFactory {

    /**
     * Returns null only when the factory yields no request. Note that rawResult, not
     * decodedResult, is handed to buildSignedRecord as its last argument.
     */
    public static JsonRequest buildResult(List<ScanResultJson> items, String sessionId,
                                          String packageName, String rawResult, String decodedResult) {
        Logger2.info(
            StringDecoder.decodeString("")
                .intern(),
            StringDecoder.decodeString("")
                .intern());
        JsonRequest jsonRequest = createRequest();
        if (jsonRequest == null) {
            return null;
        }
        // Each section builder is independent of the others, so the order of these setters only
        // matters for side effects inside the helpers.
        jsonRequest.setHeader(
            buildSignedRecord(ConfigCache.INSTANCE.getSignature(), sessionId, packageName, rawResult));
        jsonRequest.setConfig(buildStatusRecord(sessionId, packageName));
        jsonRequest.setInfo(buildPairRecord(packageName, sessionId, decodedResult));
        jsonRequest.setExtra(CacheAccessor.getSource(sessionId, packageName));
        jsonRequest.setItems(items);
        return jsonRequest;
    }

    /**
     * The signature covers the secret, the device id and a millisecond timestamp concatenated
     * without separators.
     */
    public static SignedRecord buildSignedRecord(String publicKey, String sessionId,
                                                 String packageName, String decodedResult) {
        SignedRecord signedRecord = createSignedRecord(publicKey, sessionId, packageName, decodedResult);
        // A stale cache makes getDeviceId refresh its value instead of reusing the cached one.
        boolean updateCache = CacheAccessor.isStale(sessionId, packageName);
        String deviceId = DeviceInfoManager.getInstance().getDeviceId(updateCache);
        // The same now value is both signed and stored as the timestamp, so the two always agree.
        long now = System.currentTimeMillis();
        String signContent = AppContextHolder.getSecret() + deviceId + now;
        String signValue =
            ConfigProvider.getInstance().sign(signContent);
        signedRecord.setTimestamp(String.valueOf(now));
        signedRecord.setSignature(signValue);
        return signedRecord;
    }

    /**
     * The Pair from getAppInfo supplies the app id as first and the app name as second.
     */
    public static DeviceReport buildPairRecord(String packageName, String sessionId, String decodedResult) {
        DeviceReport deviceReport = createDeviceReport(packageName, sessionId, decodedResult);
        Pair<String, String> id_name = DeviceInfoManager.getInstance().getAppInfo(sessionId, packageName);
        deviceReport.setAppId(id_name.first);
        deviceReport.setAppName(id_name.second);
        deviceReport.setAppVersion(AppInfoHelper.getDisplayVersion());
        deviceReport.setToken(DeviceInfoManager.getInstance().getAlias(sessionId, packageName));
        return deviceReport;
    }

    /**
     * createSession is called before the device id and cached values are read, and its outcome
     * fills one of three fields below.
     */
    public static StatusRecord buildStatusRecord(String sessionId, String packageName) {
        StatusRecord statusRecord = createStatusRecord(sessionId, packageName);
        Outcome outcome = DeviceInfoManager.getInstance().createSession(sessionId, packageName);
        boolean updateCache = CacheAccessor.isStale(sessionId, packageName);
        statusRecord.setDeviceId(DeviceInfoManager.getInstance().getDeviceId(updateCache));
        statusRecord.setSource(CacheAccessor.getRecordSource(sessionId, packageName));
        statusRecord.setTokenA(DeviceInfoManager.getInstance().getCachedValue(sessionId, packageName));
        // The outcome's type decides which field receives its payload
        ResultType type = outcome.getType();
        // A type other than ERROR, WARNING or RESULT leaves all three fields unset.
        switch (type) {
            case ERROR:
                statusRecord.setError(outcome.getPayload());
                break;
            case WARNING:
                statusRecord.setWarning(outcome.getPayload());
                break;
            case RESULT:
                statusRecord.setResult(outcome.getPayload());
                break;
        }
        return statusRecord;
    }

    /**
     * Starts from the base headers and overlays any custom ones for this package and version.
     */
    public static Map<String, String> buildHeaders(String packageName, String version, String level) {
        Map<String, String> headers = createHeaders(packageName, level);
        Map<String, String> extraMap = CacheAccessor.getCustomHeaders(packageName, version);
        if (extraMap == null) {
            return headers;
        }
        // putAll lets a custom header replace a base header with the same key.
        headers.putAll(extraMap);
        return headers;
    }

}
