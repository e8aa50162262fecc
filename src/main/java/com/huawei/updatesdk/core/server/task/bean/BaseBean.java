/*
 * Maps a bean's own fields to and from JSON by reflection, and carries the transport outcome of a
 * request beside them. Both directions walk the fields from ReflectUtils.getAllFields and skip
 * static and transient ones, so the four outcome fields never reach JSON. A field whose type is
 * itself a BaseBean is filled or written recursively.
 */
package com.huawei.updatesdk.core.server.task.bean;

import com.huawei.updatesdk.cache.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer: the outcome of the request (response code, status, HTTP code) and the fields the JSON body
 * fills, mapped by name. Response codes: 0 answered, 1 connect/IO/invalid answer, 2 timeout, 3 no network,
 * 5 parameter error, 6 array index.
 */
public class BaseBean {

    public enum ResponseStatus {
        NORMAL, CONNECT_EXCEPTION, PARAM_ERROR, UNKNOWN_EXCEPTION, ARRAY_INDEX_ERROR, INTERRUPTED, IO_EXCEPTION,
        NO_NETWORK, INVALID_RESPONSE
    }

    private transient int responseCode;

    private transient int httpCode;

    private transient ResponseStatus responseStatus = ResponseStatus.NORMAL;

    private transient String errorReason;

    /**
     * Static and transient fields are left out of both directions of the mapping.
     */
    private static boolean isMapped(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    public void fromJson(JSONObject json) throws JSONException, ReflectiveOperationException {
        for (Field field : ReflectUtils.getAllFields(getClass())) {
            // A field missing from the JSON keeps the value it already has.
            if (!isMapped(field) || !json.has(field.getName())) {
                continue;
            }
            Object value = json.get(field.getName());
            Class<?> type = field.getType();
            // A nested object becomes a new instance of the field's declared type, which needs a
            // no-argument constructor, and is filled by this same method.
            if (value instanceof JSONObject && BaseBean.class.isAssignableFrom(type)) {
                BaseBean part = (BaseBean) type.getDeclaredConstructor().newInstance();
                part.fromJson((JSONObject) value);
                value = part;
            } else if (type == String.class) {
                value = String.valueOf(value);
            }
            field.setAccessible(true);
            field.set(this, value);
        }
    }

    public String toJson() throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field field : ReflectUtils.getAllFields(getClass())) {
            if (!isMapped(field)) {
                continue;
            }
            field.setAccessible(true);
            Object value = field.get(this);
            // Nested beans are written as JSON objects by parsing their own toJson output. The
            // JSON library's put drops the key when the value is null, so null fields are left
            // out.
            json.put(field.getName(), value instanceof BaseBean ? new JSONObject(((BaseBean) value).toJson()) : value);
        }
        return json.toString();
    }

    /**
     * Whether the server answered the request (response code 0) with HTTP 2xx.
     */
    public boolean isSuccess() {
        // Integer division keeps the hundreds digit: httpCode 204 gives 2 and passes, 302 gives 3
        // and fails, and the default 0 fails.
        return responseCode == 0 && httpCode / 100 == 2;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
