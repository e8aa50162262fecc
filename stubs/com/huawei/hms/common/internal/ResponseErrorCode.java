/*
 * Stand-in for the service SDK's ResponseErrorCode (outside code, not in any registry here): the error code and
 * reason HMS Core answers a request with.
 */
package com.huawei.hms.common.internal;

public class ResponseErrorCode {
    private final int errorCode;

    private final String errorReason;

    public ResponseErrorCode(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }
}
