package com.huawei.hms.scankit.core;

/**
 * The outcome of one HTTP request: the status code (-100 empty URL, -101 no connection) and the body.
 */
public final class HttpResult {
    private final int code;
    private final String body;

    public HttpResult(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int a() {
        return code;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
