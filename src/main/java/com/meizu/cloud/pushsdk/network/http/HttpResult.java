/*
 * Holds either a value or a PushErrorInfo and is built only through success or failure.
 * isSuccessful tests only whether the error is null, so success(null) still counts as a success
 * with a null value.
 */
package com.meizu.cloud.pushsdk.network.http;

import com.meizu.cloud.pushsdk.network.error.PushErrorInfo;

/**
 * Result of one request: the body on success, else the error.
 */
public class HttpResult<T> {
    private final T value;
    private final PushErrorInfo error;

    private HttpResult(T value, PushErrorInfo error) {
        this.value = value;
        this.error = error;
    }

    public static <T> HttpResult<T> success(T value) {
        return new HttpResult<T>(value, null);
    }

    public static <T> HttpResult<T> failure(PushErrorInfo error) {
        return new HttpResult<T>(null, error);
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public T getValue() {
        return value;
    }

    public PushErrorInfo getError() {
        return error;
    }
}
