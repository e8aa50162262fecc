package com.meizu.cloud.pushsdk.network.error;

/**
 * Why a request failed: the HTTP status (or a negative local code), a message and the cause.
 */
public class PushErrorInfo {
    /** no connection could be made or the request could not be sent */
    public static final int CODE_NETWORK = -1;

    private final int code;
    private final String message;
    private final Object detail;

    public PushErrorInfo(int code, String message, Object detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return code + " " + message + (detail != null ? " " + detail : "");
    }
}
