package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.core.JsonRequest;
import com.huawei.hms.scankit.core.ResultBuilder;
import com.huawei.hms.scankit.core.ScanResultJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds upload requests and headers, through {@link ResultBuilder}.
 */
public final class ka {
    private ka() {
    }

    /** The request for the events, or null when it cannot be signed. */
    public static K a(List<J> events, String appId, String type, String sessionId, String region) {
        JsonRequest request = ResultBuilder.buildResult(new ArrayList<ScanResultJson>(events), appId, type, sessionId,
            region);
        return request == null ? null : new K(request);
    }

    public static Map<String, String> c(String appId, String type, String level) {
        return ResultBuilder.buildHeaders(appId, type, level);
    }
}
