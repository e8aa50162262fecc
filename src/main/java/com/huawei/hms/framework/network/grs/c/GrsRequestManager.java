/*
 * Deduplicates and runs GRS server queries on a cached thread pool. The synchronous query builds a
 * parameter tag from the base info. Under the lock on c it either joins a query already in flight
 * for that tag, returns null when the network is down or a back-off entry is still active, or
 * submits a new ServerQueryTask and records it in b. That task removes its entry through a(String)
 * when it ends, so a later call with the same tag starts over. The asynchronous query queues an
 * AsyncServerQueryTask on the same pool, and a(GrsResponse, GrsQueryCallback) delivers a result or
 * null to a callback.
 */
package com.huawei.hms.framework.network.grs.c;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.framework.network.grs.a.GrsCache;
import com.huawei.hms.framework.network.grs.GrsQueryCallback;
import com.huawei.hms.framework.network.grs.client.GrsResponse;
import com.huawei.hms.framework.network.grs.report.PendingRequest;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/** Runs the GRS server queries: one at a time per request parameters, with the back-off of a failed one. */
public class GrsRequestManager {
    /**
     * Lock that makes the check-then-submit in the query and the removal in a(String) atomic, so
     * two callers with one tag cannot both submit.
     */
    private final Object c;
    /**
     * Set through a(GrsCache) and read by ServerQueryTask when it builds its requester; null until
     * set.
     */
    GrsCache d;
    /**
     * Runs both the synchronous and asynchronous queries, and is also handed to the requester as
     * its executor.
     */
    ExecutorService a;
    /**
     * Requests in flight keyed by parameter tag; an entry lives from submission until the task's
     * finally block removes it.
     */
    private Map<String, PendingRequest> b;

    public GrsRequestManager() {
        this.a = ExecutorsUtils.newCachedThreadPool(StringDecoder.decodeString("").intern());
        this.b = new ConcurrentHashMap<>(16);
        this.c = new Object();
    }

    /**
     * A null callback is ignored; a null response calls the callback's no-argument a(), any other
     * calls a(response).
     */
    final void a(GrsResponse response, GrsQueryCallback callback) {
        if (callback != null) {
            String tag = StringDecoder.decodeString("").intern();
            if (response == null) {
                Logger.v(tag, StringDecoder.decodeString("").intern());
                callback.a();
            } else {
                Logger.v(tag, StringDecoder.decodeString("").intern());
                callback.a(response);
            }

        }
    }

    public GrsResponse a(com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo, String ggId,
            com.huawei.hms.framework.network.grs.a.PreferencesStore store) {
        String queryLog = StringDecoder.decodeString("").intern() + ggId;
        Logger.d(StringDecoder.decodeString("").intern(), queryLog);
        // This tag is the key for b and the back-off cache; ServerQueryTask builds it with the
        // same arguments so its removal matches this entry.
        String grsParas = reportInfo.b().getGrsParasTag(false, true, reportInfo.a());
        String paramsLog = StringDecoder.decodeString("").intern() + grsParas;
        Logger.v(StringDecoder.decodeString("").intern(), paramsLog);
        Future grsResult = null;
        synchronized (this.c) {
            if (!NetworkUtil.isNetworkAvailable(reportInfo.a())) {
                return null;
            }

            // The back-off entry is read first but tested after the in-flight check, so a live
            // request for the tag is joined even during back-off.
            com.huawei.hms.framework.network.grs.d.BackoffCache.a entry = com.huawei.hms.framework.network.grs.d.BackoffCache.a(grsParas);
            PendingRequest entryTask = this.b.get(grsParas);
            if (entryTask != null && entryTask.b()) {
                // reuse the request already running for the same parameters
                grsResult = entryTask.a();
            } else if (entry != null && entry.a()) {
                // Example: an entry created at elapsed time 1000 ms with duration 30000 ms makes a
                // call at 20000 ms return null here (19000 <= 30000), while a call at 40000 ms
                // submits again.
                return null;
            } else {
                Logger.d(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                grsResult = this.a.submit(new ServerQueryTask(this, reportInfo, ggId, store));
                // put replaces any entry for the tag whose b() was false, so at most one entry per
                // tag is kept.
                this.b.put(grsParas, new PendingRequest(grsResult));
            }
        }

        try {
            // Waits outside the lock so callers with other tags are not held; cancellation, a task
            // failure or an interrupt each log and end in null.
            return (GrsResponse) grsResult.get();
        } catch (CancellationException e) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        } catch (ExecutionException e) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        } catch (InterruptedException e) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
        }

        return null;
    }

    public void a(GrsCache listener) {
        this.d = listener;
    }

    public void a(com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo, GrsQueryCallback callback,
            String ggId, com.huawei.hms.framework.network.grs.a.PreferencesStore store) {
        // This path checks neither b, the network nor the back-off cache itself; it only queues
        // the task.
        this.a.execute(new AsyncServerQueryTask(this, reportInfo, ggId, store, callback));
    }

    /**
     * Takes the same lock as the query so a removal cannot interleave with a check-and-submit for
     * the same tag.
     */
    public void a(String grsParas) {
        synchronized (this.c) {
            this.b.remove(grsParas);
        }
    }
}
