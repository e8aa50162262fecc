/*
 * Static builders for a request, two records, a device report and a header map, filled from
 * ConfigCache, AppContextHolder and DeviceInfoManager.
 */
package com.huawei.hms.scankit.core;

import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class ResultFactory {
    public static JsonRequest createRequest() {
        String detailInfo = StringDecoder.decodeString("").intern();
        Logger2.i(detailInfo, StringDecoder.decodeString("").intern());
        // The cache is refreshed before the signature is read; an empty or null signature logs a
        // warning and yields null instead of a request.
        ConfigCache.INSTANCE.refresh();
        if (TextUtils.isEmpty(ConfigCache.INSTANCE.getSignature())) {
            Logger2.w(detailInfo, StringDecoder.decodeString("").intern());
            return null;
        }
        return new JsonRequest(ConfigCache.INSTANCE.getToken());
    }

    /**
     * The token comes from DeviceInfoManager.resolveValue with the app id and version.
     */
    public static StatusRecord createStatusRecord(String appId, String appVersion) {
        StatusRecord statusRecord = new StatusRecord();
        statusRecord.setToken(DeviceInfoManager.getInstance().resolveValue(appId, appVersion));
        return statusRecord;
    }

    /**
     * The first argument is stored as the request id and the second as the category; the third is
     * placed between two decoded strings to form the signature text.
     */
    public static SignedRecord createSignedRecord(String type, String requestId, String requestId2, String timestamp) {
        SignedRecord signedRecord = new SignedRecord();
        signedRecord.setRequestId(type);
        signedRecord.setAppId(AppContextHolder.getAppId());
        signedRecord.setCategory(requestId);
        signedRecord.setTimestamp(timestamp);
        StringBuffer toBeSigned = new StringBuffer(StringDecoder.decodeString("").intern());
        toBeSigned.append(requestId2).append(StringDecoder.decodeString("").intern());
        signedRecord.setSignature(toBeSigned.toString());
        return signedRecord;
    }

    public static DeviceReport createDeviceReport(String id, String requestCode, String sessionId) {
        DeviceReport deviceReport = new DeviceReport();
        deviceReport.setDeviceId(AppContextHolder.getDeviceId());
        deviceReport.setModel(AppContextHolder.getModel());
        deviceReport.setSessionId(sessionId);
        // getTag receives requestCode first and id second, the reverse of this method's parameter
        // order.
        deviceReport.setToken(DeviceInfoManager.getInstance().getTag(requestCode, id));
        return deviceReport;
    }

    /**
     * Builds a HashMap of seven header entries, so iteration order is not fixed; the session id is
     * logged at debug level before it is added.
     */
    public static Map<String, String> createHeaders(String category, String sessionId) {
        Map<String, String> detailInfo = new HashMap<>();
        String appId = AppContextHolder.getAppId();
        detailInfo.put(StringDecoder.decodeString("").intern(), appId);
        detailInfo.put(StringDecoder.decodeString("").intern(), AppContextHolder.getSdkVersion());
        detailInfo.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        detailInfo.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        detailInfo.put(StringDecoder.decodeString("").intern(), Build.MODEL);
        detailInfo.put(StringDecoder.decodeString("").intern(), category);
        Logger2.d(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), new Object[]{sessionId});
        detailInfo.put(StringDecoder.decodeString("").intern(), sessionId);
        return detailInfo;
    }
}
