package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.HttpResult;
import com.huawei.hms.scankit.core.HttpUtil;

import java.util.Map;

/**
 * One HTTP request, through {@link HttpUtil}.
 */
public final class W {
    private W() {
    }

    public static HttpResult a(String url, byte[] body, Map<String, String> headers, String method) {
        return HttpUtil.sendRequest(url, body, headers, method);
    }
}
