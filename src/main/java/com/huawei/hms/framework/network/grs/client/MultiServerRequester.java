/*
 * Resolves a service's addresses by querying configured servers one after another. The first pass
 * uses secondary URLs, whose path has no app name; if that pass ends in a 404 or 401, a second
 * pass uses primary URLs, whose path embeds the app name. The constructor builds both URL lists
 * from the server config read through the context, and queryServers runs the query on an executor
 * under an overall timeout. Each URL becomes a BaseGrsTask whose future is kept in futures. Tasks
 * report back through onResult, which records every response, stores a backoff for unavailable
 * service, and on the first success notifies the listener and cancels other pending futures.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.c.a.ServerConfigReader;
import com.huawei.hms.framework.network.grs.report.GrsReportInfo;
import com.huawei.hms.framework.network.grs.report.ServiceConfig;
import com.huawei.hms.framework.network.grs.local.model.LocalConfigRoot;
import com.huawei.hms.framework.network.grs.parser.GrsServiceLookup;
import com.huawei.hms.framework.network.grs.storage.GrsKeyValueStore;
import com.huawei.hms.framework.network.grs.storage.GrsListener;
import com.huawei.hms.framework.network.grs.d.BackoffCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class MultiServerRequester implements RequestCallback {
    private final static String logTag = "";

    private Context context;

    private GrsBaseInfo baseInfo;

    /**
     * Futures of submitted tasks in submission order, read by collectResults and onResult; cleared
     * before the primary pass.
     */
    private ArrayList<Future<GrsResponse>> futures = new ArrayList<>();

    /**
     * Every response passed to onResult, successful or not, including those arriving after a
     * success; copied into the report at the end of queryWithFallback.
     */
    private ArrayList<GrsResponse> results = new ArrayList<>();

    /**
     * First successful response seen by onResult; once set, later callbacks are only appended to
     * results.
     */
    private GrsResponse validResult;

    private GrsListener callback;

    private GrsReportInfo config;

    /**
     * Passed as-is to ReportHelper.report; nothing in this class adds to it.
     */
    private JSONArray reportData = new JSONArray();

    /**
     * Filled by buildUrls in the same order as secondaryUrls, so index i of both lists comes from
     * the same server.
     */
    private ArrayList<String> primaryUrls = new ArrayList<>();

    private ArrayList<String> secondaryUrls = new ArrayList<>();

    /**
     * Per-URL wait in requestUrls before moving on; a task still running after this wait is not
     * cancelled there and can still deliver through onResult or collectResults.
     */
    private long timeoutSeconds = 1;

    private ServiceConfig serverConfig;

    /**
     * buildUrls needs context and baseInfo, so they are assigned first; an
     * IllegalArgumentException from buildUrls escapes the constructor.
     */
    public MultiServerRequester(GrsReportInfo config, GrsListener callback) {
        this.config = config;
        this.baseInfo = config.getGrsBaseInfo();
        this.context = config.getContext();
        this.callback = callback;
        buildUrls();
    }

    /**
     * Submits one task per non-empty URL and waits timeoutSeconds for each, stopping at the first
     * success; then collectResults waits longer on everything submitted. Example: with three URLs,
     * if the first times out after 1 s and the second succeeds, two futures exist, the loop breaks
     * and collectResults returns the success at once.
     */
    private GrsResponse requestUrls(ExecutorService executor, ArrayList<String> urls, String serviceName,
        GrsKeyValueStore keyValueStore) {
        boolean isGetValidResult;
        // Holds the last response obtained; a timeout or exception leaves the previous value in
        // place.
        GrsResponse result = null;
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            // Empty URLs submit nothing and count as a miss, so the next URL is tried.
            if (TextUtils.isEmpty(url)) {
                isGetValidResult = false;
            } else {
                Future<GrsResponse> f = executor
                    .submit(new BaseGrsTask(url, i, this, context, serviceName, baseInfo, keyValueStore).getCallable());
                futures.add(f);
                // Cancellation or interruption also stops trying further URLs.
                try {
                    result = f.get(timeoutSeconds, TimeUnit.SECONDS);
                    if (result != null && result.isSuccess()) {
                        isGetValidResult = true;
                        Logger.i(logTag, StringDecoder.decodeString("").intern());
                    } else {
                        isGetValidResult = false;
                    }
                } catch (CancellationException e) {
                    Logger.i(logTag, StringDecoder.decodeString("").intern());
                    isGetValidResult = true;
                } catch (ExecutionException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
                    isGetValidResult = false;
                } catch (InterruptedException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
                    isGetValidResult = true;
                } catch (TimeoutException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern());
                    isGetValidResult = false;
                }
            }
            if (isGetValidResult) {
                Logger.v(logTag, StringDecoder.decodeString("").intern());
                break;
            }
        }
        return collectResults(result);
    }

    /**
     * If the given result is not a success, waits on each submitted future in order, up to 40 s
     * each, and stops at the first success. Every completed get replaces result, so without a
     * success the last response reached is returned, or the incoming value if none completes.
     */
    private GrsResponse collectResults(GrsResponse result) {
        int size = futures.size();
        for (int i = 0; i < size; i++) {
            if (result == null || !result.isSuccess()) {
                try {
                    result = futures.get(i).get(40000, TimeUnit.MILLISECONDS);
                } catch (CancellationException e) {
                    Logger.i(logTag, StringDecoder.decodeString("").intern());
                } catch (ExecutionException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
                } catch (InterruptedException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
                } catch (TimeoutException e) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern());
                    // A future that timed out is cancelled with interruption so it stops occupying
                    // an executor thread.
                    if (!futures.get(i).isCancelled()) {
                        futures.get(i).cancel(true);
                    }
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Times both passes with elapsedRealtime, which wall-clock changes do not affect, and reports
     * all collected responses before returning the final result.
     */
    final GrsResponse queryWithFallback(ExecutorService executor, String serviceName,
        GrsKeyValueStore keyValueStore) {
        long startTime = SystemClock.elapsedRealtime();

        // Query the secondary URLs first. On a 404 or 401 response, query the primary URLs.
        GrsResponse result = requestUrls(executor, secondaryUrls, serviceName, keyValueStore);
        // A null result maps to code 0, which never triggers the primary pass.
        int errorCode = result == null ? 0 : result.getHttpCode();
        Logger.v(logTag, StringDecoder.decodeString("").intern(), new Object[] {
            errorCode
        });
        if (errorCode == 404 || errorCode == 401) {
            // Without an app name from either the local config or the base info, the primary path
            // cannot be filled. The method then returns null and skips the report.
            if (TextUtils.isEmpty(loadAppName()) && TextUtils.isEmpty(baseInfo.getAppName())) {
                Logger.i(logTag, StringDecoder.decodeString("").intern());
                return null;
            }

            // Drops the secondary-pass futures so that collectResults for the primary pass waits
            // only on primary tasks; the dropped tasks are not cancelled here.
            futures.clear();
            Logger.i(logTag, StringDecoder.decodeString("").intern());
            result = requestUrls(executor, primaryUrls, serviceName, keyValueStore);
        }

        long consume = SystemClock.elapsedRealtime() - startTime;
        // A copy is reported because late onResult calls may still append to results.
        ReportHelper.report(new ArrayList<>(results), consume, reportData, context);
        return result;
    }

    /**
     * With no server config or an empty server list, both URL lists stay empty; more than 10
     * servers is rejected.
     */
    private void buildUrls() {
        ServiceConfig serverConfig = ServerConfigReader.a(context);
        if (serverConfig == null) {
            Logger.w(logTag, StringDecoder.decodeString("").intern());
            return;
        }
        setServerConfig(serverConfig);
        List<String> servers = serverConfig.getServers();
        if (servers == null || servers.size() <= 0) {
            Logger.v(logTag, StringDecoder.decodeString("").intern());
            return;
        }
        if (servers.size() > 10) {
            throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
        }
        String pathWithAppName = serverConfig.getAppPathFormat();
        String pathWithoutAppName = serverConfig.getPath();
        if (servers.size() > 0) {
            for (String server : servers) {
                // Servers without the required prefix are skipped for both lists, keeping them
                // aligned by index.
                if (!server.startsWith(StringDecoder.decodeString("").intern())) {
                    Logger.w(logTag, StringDecoder.decodeString("").intern());
                    continue;
                }

                // Primary domain name
                StringBuilder primary = new StringBuilder();
                primary.append(server);
                // The local-config app name wins; the base-info app name is used only when the
                // local one is empty.
                String appName = TextUtils.isEmpty(loadAppName()) ? baseInfo.getAppName() : loadAppName();
                // pathWithAppName is a format string taking the app name; Locale.ROOT keeps the
                // output independent of the device locale.
                primary.append(String.format(Locale.ROOT, pathWithAppName, appName));
                String primaryParams = baseInfo.getGrsReqParamJoint(false, false,
                    StringDecoder.decodeString("").intern(), context);
                String separator = StringDecoder.decodeString("").intern();
                // The separator is added only when there are parameters, so a URL never ends with
                // a bare separator.
                if (!TextUtils.isEmpty(primaryParams)) {
                    primary.append(separator).append(primaryParams);
                }
                primaryUrls.add(primary.toString());

                // Secondary domain name
                StringBuilder secondary = new StringBuilder();
                secondary.append(server).append(pathWithoutAppName);
                // Secondary parameters take the local-config app name only, which may be empty.
                String secondaryParams = baseInfo.getGrsReqParamJoint(false, false,
                    loadAppName(), context);
                if (!TextUtils.isEmpty(secondaryParams)) {
                    secondary.append(separator);
                    secondary.append(secondaryParams);
                }

                secondaryUrls.add(secondary.toString());
            }
        }
        Logger.v(logTag, StringDecoder.decodeString("").intern(),
            new Object[] {primaryUrls, secondaryUrls});
    }

    /**
     * Reads the app name from the local config of the lookup for this package; returns an empty
     * string when either the lookup or its config is missing.
     */
    private String loadAppName() {
        GrsServiceLookup lookup = GrsServiceLookup.getInstance(context.getPackageName(), baseInfo);
        LocalConfigRoot localRoot = lookup != null ? lookup.getLocalConfig() : null;
        String appName = "";
        if (localRoot != null) {
            appName = localRoot.getAppName();
            Logger.v(logTag, StringDecoder.decodeString("").intern(), new Object[] {appName});
        }
        return appName;
    }

    public ServiceConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * Submits a FallbackRequestTask built from this requester and waits up to the config's
     * timeout, or 10 s without a config. Example: a config timeout of 5 means a 5 s wait. On
     * timeout or any exception it logs and returns null; the submitted task is not cancelled.
     */
    public GrsResponse queryServers(ExecutorService executor, String serviceName, GrsKeyValueStore keyValueStore) {
        GrsResponse result = null;
        if (primaryUrls != null && secondaryUrls != null) {
            try {
                int requestTimeout = 10;
                ServiceConfig serverConfig = getServerConfig();
                if (serverConfig != null) {
                    requestTimeout = serverConfig.getTimeout();
                }
                return executor
                    .submit(new FallbackRequestTask(this, executor, serviceName, keyValueStore))
                    .get(requestTimeout, TimeUnit.SECONDS);
            } catch (CancellationException e) {
                Logger.i(logTag, StringDecoder.decodeString("").intern());
            } catch (ExecutionException e) {
                Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
            } catch (InterruptedException e) {
                Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
            } catch (TimeoutException e) {
                Logger.w(logTag, StringDecoder.decodeString("").intern());
            } catch (Exception e) {
                Logger.w(logTag, StringDecoder.decodeString("").intern(), e);
            }
        }
        return result;
    }

    public void setServerConfig(ServiceConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Override
    public synchronized void onResult(GrsResponse result) {
        results.add(result);
        if (validResult != null && validResult.isSuccess()) {
            // Already return the result. There is no need to process the result subsequently.
            Logger.v(logTag, StringDecoder.decodeString("").intern());
            return;
        }
        // Store the response's value under the request parameter key with the current time.
        if (result.isServiceUnavailable()) {
            Logger.i(logTag, StringDecoder.decodeString("").intern());
            // Returning after this means an unavailable-service response never becomes
            // validResult.
            BackoffCache.a(baseInfo.getGrsParasTag(false, true, context),
                new BackoffCache.a(result.getCacheDuration(), SystemClock.elapsedRealtime()));
            return;
        }
        if (!result.isSuccess()) {
            Logger.v(logTag, StringDecoder.decodeString("").intern());
            return;
        }
        // Set before notifying the listener so every later call returns early.
        validResult = result;
        callback.onResponse(baseInfo, result, context, config);
        // Futures whose primary or secondary URL at the same index equals the response body are
        // left running; all others still active are cancelled with interruption.
        for (int i = 0; i < futures.size(); i++) {
            if (primaryUrls.get(i).equals(result.getBody()) || secondaryUrls.get(i).equals(result.getBody())) {
                continue;
            }

            if (!futures.get(i).isCancelled()) {
                Logger.i(logTag, StringDecoder.decodeString("").intern());
                futures.get(i).cancel(true);
            }
        }
    }
}
