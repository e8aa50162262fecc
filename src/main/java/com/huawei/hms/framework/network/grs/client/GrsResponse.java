/*
 * Turns either an HTTP result or a failure exception into the fields that callers read: state,
 * address, location, error code, message, an absolute expiry time and a cache duration. The
 * response constructor runs parseResponse, which reads headers before the JSON body. A 200 derives
 * an expiry timestamp from the headers, a 503 derives a cache duration, and any other code keeps
 * the defaults with state 2. The body is parsed only for a 200, and its status field is mapped to
 * state. The address object is taken when the status is 1, or when it is 0 and the address key is
 * present. cacheTime, lifetime, retryCount and body are only set through public setters, and
 * parsing never touches them.
 */
package com.huawei.hms.framework.network.grs.client;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;

import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrsResponse {
    private static final String TAG = "";

    private long cacheTime;
    private String address;
    private long cacheDuration;
    private Exception exception;
    private byte[] rawBody;
    private Map<String, List<String>> headers;
    private String body;
    private long lifetime;
    private long timestamp;
    private String expire;
    private int httpCode;
    private int errorCode;
    private int retryCount;
    private String message;
    private int state;
    private String location;


    /**
     * With httpCode 0, neither isSuccess nor isServiceUnavailable holds, so the object reports
     * state 2 and error 9001 with no address, headers or body, and pinTime becomes the timestamp.
     */
    public GrsResponse(Exception exception, long pinTime) {
        httpCode = 0;
        errorCode = 9001;
        state = 2;
        message = "";
        location = "";
        expire = "";
        this.cacheDuration = 0;
        this.exception = exception;
        this.timestamp = pinTime;
    }

    /**
     * The defaults are assigned before parseResponse so that any branch that returns early still
     * leaves state 2, error 9001, empty strings and a zero cache duration.
     */
    public GrsResponse(int httpStateCode, Map<String, List<String>> headerList,
                       byte[] responseBody, long requestTime) {
        this.httpCode = httpStateCode;
        this.headers = headerList;
        // wrap followed by array() gives back the very array passed in, so rawBody shares it with
        // the caller, and a null responseBody throws here.
        this.rawBody = ByteBuffer.wrap(responseBody).array();
        this.timestamp = requestTime;
        this.state = 2;
        this.errorCode = 9001;
        this.message = "";
        this.location = "";
        this.expire = "";
        this.cacheDuration = 0;
        parseResponse();
    }

    public int getHttpCode() {
        return httpCode;
    }

    public Exception getException() {
        return exception;
    }

    public String getBody() {
        return body;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean isSuccess() {
        return httpCode == HttpURLConnection.HTTP_OK;
    }

    public boolean isServiceUnavailable() {
        return httpCode == 503;
    }

    /**
     * Headers are parsed first so that expire and cacheDuration are already set even if the JSON
     * body fails to parse later.
     */
    private void parseResponse() {
        parseHeaders();
        parseJsonBody();
    }

    /**
     * The seconds come from the first header if present, otherwise from the date header measured
     * against an optional reference header, otherwise they stay 0. Any result outside 1 to
     * 2,592,000 seconds is replaced by 86,400 and then stored as an absolute time in milliseconds.
     */
    private void parseExpireHeaders(Map<String, String> headerMap) throws JSONException {
        String country = StringDecoder.decodeString("").intern();
        String date = StringDecoder.decodeString("").intern();
        String cacheDateString = StringDecoder.decodeString("").intern();
        long cacheDurationInMilliSeconds;
        if (headerMap != null && headerMap.size() > 0) {
            long expireSeconds = 0;
            if (headerMap.containsKey(cacheDateString)) {
                String expires = headerMap.get(cacheDateString);
                if (!TextUtils.isEmpty(expires)) {
                    final String timeStamp = StringDecoder.decodeString("").intern();
                    if (expires.contains(timeStamp)) {
                        try {
                            // The digits are read from 8 characters past where the marker starts
                            // up to the end of the value. Any trailing non-digit makes parseLong
                            // fail, expireSeconds stays 0, and the clamp below then gives the
                            // 24-hour default.
                            expireSeconds = Long.parseLong(expires.substring(expires.indexOf(timeStamp) + 8));
                            Logger.v(TAG, StringDecoder.decodeString("").intern(), expireSeconds);
                        } catch (NumberFormatException e) {
                            Logger.w(TAG, StringDecoder.decodeString("").intern(), e);
                        }
                    }
                }
            } else if (headerMap.containsKey(date)) {
                String expireTime = headerMap.get(date);
                Logger.v(TAG, StringDecoder.decodeString("").intern(), expireTime);

                Locale locale = Locale.ROOT;
                // One format object parses both the expiry date and the reference date, so both
                // headers must share that format or a ParseException leaves expireSeconds at 0.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decodeString("").intern(), locale);
                String localTime = null;
                if (headerMap.containsKey(country)) {
                    localTime = headerMap.get(country);
                }

                try {
                    Date expire = simpleDateFormat.parse(expireTime);
                    Date local;
                    // Without a reference header the device clock is used, so clock skew between
                    // device and server shifts the result.
                    if (TextUtils.isEmpty(localTime)) {
                        local = new Date();
                    } else {
                        local = simpleDateFormat.parse(localTime);
                    }

                    // For example, an expiry one hour after the reference gives 3,600,000 / 1000 =
                    // 3600 seconds, and an expiry in the past gives a negative value that the
                    // clamp turns into 86400.
                    expireSeconds = (expire.getTime() - local.getTime()) / 1000;
                } catch (ParseException e) {
                    Logger.w(TAG, StringDecoder.decodeString("").intern(), e);
                }
            } else {
                Logger.i(TAG, StringDecoder.decodeString("").intern());
            }
            final long maxLifeTIme = 2592000; // 30day Max validity of the cache
            final long defaultLifeTime = 86400; // 24hour default
            // For example, 3,000,000 seconds exceeds 2,592,000 and becomes 86400, which gives
            // 86,400,000 milliseconds below.
            if (expireSeconds <= 0 || expireSeconds > maxLifeTIme) {
                expireSeconds = defaultLifeTime;
            }

            cacheDurationInMilliSeconds = expireSeconds * 1000;
            Logger.v(TAG, StringDecoder.decodeString("").intern(), cacheDurationInMilliSeconds);
            // expire is a wall-clock time in milliseconds written as a decimal string, for example
            // the current time plus 86,400,000 in the default case.
            setExpire(String.valueOf(cacheDurationInMilliSeconds + System.currentTimeMillis()));
        } else {
            // With no headers at all, expire keeps its empty default.
            Logger.w(TAG, StringDecoder.decodeString("").intern());
        }
    }

    private void parseHeaders() {
        // Only 200 and 503 responses read headers, and the two inner checks never both run because
        // httpCode holds a single value.
        if (isSuccess() || isServiceUnavailable()) {
            Map<String, String> headerMap = flattenHeaders();
            try {
                if (isSuccess()) {
                    parseExpireHeaders(headerMap);
                }
                if (isServiceUnavailable()) {
                    parseMaxAge(headerMap);
                }
            } catch (JSONException e) {
                Logger.w(TAG, StringDecoder.decodeString("").intern(), e);
            }
        }
    }

    /**
     * A single header gives seconds, which are multiplied by 1000 with no clamping, so 120 becomes
     * 120,000. A missing, empty or unparseable value leaves 0. Unlike the expiry path, the result
     * is a relative duration, not an absolute time.
     */
    private void parseMaxAge(Map<String, String> headerMap) throws JSONException {
        long cacheDurationInMilliSeconds;
        if (headerMap != null && headerMap.size() > 0) {
            long expireSeconds = 0;
            String expireName = StringDecoder.decodeString("").intern();
            if (headerMap.containsKey(expireName)) {
                String maxAge = headerMap.get(expireName);
                if (!TextUtils.isEmpty(maxAge)) {
                    try {
                        expireSeconds = Long.parseLong(maxAge);
                    } catch (NumberFormatException e) {
                        Logger.w(TAG, StringDecoder.decodeString("").intern(), e);
                    }
                }
            }
            cacheDurationInMilliSeconds = expireSeconds * 1000;
            Logger.v(TAG, StringDecoder.decodeString("").intern(), cacheDurationInMilliSeconds);
            setCacheDuration(cacheDurationInMilliSeconds);
        } else {
            Logger.w(TAG, StringDecoder.decodeString("").intern());
        }
    }

    private void setExpire(String expire) {
        this.expire = expire;
    }

    public String getExpire() {
        return expire;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Only the first value of each header is kept. Lookups by key are exact string matches, so
     * they depend on the key's case as delivered.
     */
    private Map<String, String> flattenHeaders() {
        Map<String, String> fields = new HashMap<>(16);
        if (headers == null || headers.size() <= 0) {
            Logger.v(TAG, StringDecoder.decodeString("").intern());
            return fields;
        }

        for (Map.Entry<String, List<String>> headerEntry : headers.entrySet()) {
            fields.put(headerEntry.getKey(), headerEntry.getValue().get(0));
        }
        return fields;
    }

    private void parseJsonBody() {
        String messageKey = StringDecoder.decodeString("").intern();
        String location = StringDecoder.decodeString("").intern();
        String errorCodeKey = StringDecoder.decodeString("").intern();
        String service = StringDecoder.decodeString("").intern();
        // Any non-200 response skips the body entirely and ends with state 2.
        if (!isSuccess()) {
            Logger.i(TAG, StringDecoder.decodeString("").intern());
            setState(2);
            return;
        }
        try {
            String originBody = StringUtils.byte2Str(rawBody);
            JSONObject originJson = new JSONObject(originBody);
            boolean hasService = originJson.has(service);
            String status = StringDecoder.decodeString("").intern();
            boolean hasUrlList;

            // grsCode stays -1 when neither status key exists, and -1 falls into the error branch
            // below because it is neither 0 nor 1. When both keys exist, the first one read wins.
            int grsCode = -1;
            if (hasService) {
                grsCode = originJson.getInt(service);
            } else {
                hasUrlList = originJson.has(status);
                if (hasUrlList) {
                    grsCode = originJson.getInt(status);
                } else {
                    Logger.e(TAG, StringDecoder.decodeString("").intern());
                }
            }
            setState(grsCode);
            String urlList = StringDecoder.decodeString("").intern();
            // For status 0, the address key only has to appear somewhere in the raw text. If it is
            // not a top-level object, getJSONObject throws and the catch sets state 2.
            hasUrlList = 0 == grsCode && originBody.contains(urlList);
            // Status 1 stores the address but leaves location at its default, while status 0 with
            // addresses also records the location or an empty string.
            if (1 == grsCode || hasUrlList) {
                JSONObject addrJson = originJson.getJSONObject(urlList);
                setAddress(addrJson.toString());
                if (hasUrlList) {
                    if (originJson.has(location)) {
                        setLocation(originJson.getString(location));
                    } else {
                        setLocation("");
                    }
                }
            } else {
                // Every other status, including 2 and -1, resets state to 2 and takes the error
                // code and message from the body, defaulting to 9001 and an empty string.
                setState(2);
                if (originJson.has(errorCodeKey)) {
                    setErrorCode(originJson.getInt(errorCodeKey));
                } else {
                    setErrorCode(9001);
                }
                setMessage(originJson.has(messageKey)
                        ? originJson.getString(messageKey) : "");
            }
        } catch (JSONException jsonException) {
            // Malformed JSON or a field of the wrong type ends with state 2, while any field
            // assigned before the failure keeps its value.
            Logger.w(TAG, StringDecoder.decodeString("").intern(), jsonException);
            setState(2);
        }
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getLifetime() {
        return lifetime;
    }

    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    private void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    private void setAddress(String address) {
        this.address = address;
    }

    private void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
