/*
 * Performs one HTTPS request for a GRS lookup on whatever thread invokes call, and wraps either
 * the response or the IOException in a GrsResponse. The URL, context, service name, retry count
 * and callback all come from BaseGrsTask. The result is stamped with timing, the URL and the retry
 * count, then handed to the callback if one is set, and finally returned. When no connection can
 * be opened, call returns null and the callback is not invoked.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;
import android.os.SystemClock;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.connect.HttpConnector;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetTask extends BaseGrsTask implements Callable<GrsResponse> {
    private static final String TAG = "";

    public HttpGetTask(String urlRaw, int retryTimes, RequestCallback callback, Context context,
                       String serviceName, GrsBaseInfo grsBaseInfo) {
        super(urlRaw, retryTimes, callback, context, serviceName, grsBaseInfo, null);
    }

    @Override
    public GrsResponse call() {
        Logger.i(TAG, StringDecoder.decodeString("").intern());
        GrsResponse grsResponse;
        long startTimestamp = 0;
        long startTime = 0;
        try {
            // Two clocks are read here: elapsedRealtime gives the monotonic duration stored in the
            // response, and currentTimeMillis gives the wall-clock start and end recorded below.
            startTimestamp = SystemClock.elapsedRealtime();
            startTime = System.currentTimeMillis();
            final HttpsURLConnection connection = HttpConnector
                    .openHttpsConnection(getUrl(), getContext(), getServiceName());
            byte[] content = null;
            // Returning here skips both the timing setters and the callback, so callers of call
            // must handle null.
            if (connection == null) {
                Logger.w(TAG, StringDecoder.decodeString("").intern());
                return null;
            }
            connection.setRequestMethod(StringDecoder.decodeString("").intern());
            connection.connect();
            final int httpCode = connection.getResponseCode();
            // Only a 200 reply has its body read. Any other status leaves content null, which is
            // replaced by an empty array below, so the response still carries the status code and
            // headers.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = null;
                try {
                    stream = connection.getInputStream();
                    content = IoUtils.toByteArray(stream);
                } finally {
                    IoUtils.closeSecure(stream);
                }
            }
            // Headers are taken while the connection is still open, and only then is the
            // connection released.
            final Map<String, List<String>> headers = connection.getHeaderFields();
            connection.disconnect();
            final long endTimestamp = SystemClock.elapsedRealtime();
            final long endTime = System.currentTimeMillis();
            if (null == content) {
                content = new byte[0];
            }
            grsResponse = new GrsResponse(httpCode, headers, content, endTimestamp - startTimestamp);
            // From here the two locals are reused: startTimestamp now holds the wall-clock start
            // and startTime the wall-clock end, and these are what setCacheTime and setLifetime
            // receive below. For example, a request sent at wall time 1000 ms and finished at 1250
            // ms gives cache time 1000 and lifetime 1250, while the duration passed to the
            // constructor comes from the monotonic clock.
            startTimestamp = startTime;
            startTime = endTime;
        } catch (IOException e) {
            final long endTimestamp = SystemClock.elapsedRealtime();
            final long endTime = System.currentTimeMillis();
            Logger.w(TAG, StringDecoder.decodeString("").intern(), e);
            // The failure response keeps the exception and the monotonic time until the error, and
            // the same reuse of the two locals follows.
            grsResponse = new GrsResponse(e, endTimestamp - startTimestamp);
            startTimestamp = startTime;
            startTime = endTime;
        }
        // The requested URL is stored as the body; ReportHelper.buildReportMap later parses it to
        // get the host.
        grsResponse.setBody(getUrl());
        grsResponse.setRetryCount(getRetryTimes());
        grsResponse.setCacheTime(startTimestamp);
        grsResponse.setLifetime(startTime);
        if (getCallback() != null) {
            getCallback().onResult(grsResponse);
        }
        return grsResponse;
    }
}
