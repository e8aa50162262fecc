/*
 * Stand-in for the push SDK's ErrorEnum (outside code, not in this tree): the push error codes this build knows,
 * each turned into an ApiException. Only the unknown code is known here.
 */
package com.huawei.hms.aaid.constant;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public enum ErrorEnum {
    ERROR_UNKNOWN(-1, "unknown error");

    private final int code;

    private final String message;

    ErrorEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ErrorEnum fromCode(int code) {
        for (ErrorEnum error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return ERROR_UNKNOWN;
    }

    public int getExternalCode() {
        return code;
    }

    public ApiException toApiException() {
        return new ApiException(new Status(code, message));
    }
}
