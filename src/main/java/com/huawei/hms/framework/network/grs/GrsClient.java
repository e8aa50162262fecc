/*
 * Resolves an address for a service name and key in three steps: a stored server answer still
 * within its expiry, else the answer of a server query read the same way, else the local
 * route-config registry. The constructor prefers the application context, shares one GrsCache per
 * answer key through the static CACHES map, and loads the package's registry before any lookup.
 * Answers live in one SharedPreferences file and the service list sent with queries in another.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.network.grs.a.GrsCache;
import com.huawei.hms.framework.network.grs.a.PreferencesStore;
import com.huawei.hms.framework.network.grs.c.GrsRequestManager;
import com.huawei.hms.framework.network.grs.c.JsonListMerger;
import com.huawei.hms.framework.network.grs.client.GrsResponse;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up the address of a service by name and key: the stored server answer while it has not expired, else a
 * server query (waited for), else the local route config.
 */
public class GrsClient {
    private static final String ANSWERS_FILE = "grs_answers";

    private static final String SERVICES_FILE = "grs_services";

    /**
     * Shared by every client in the process and keyed by GrsCache.key, so clients with equal
     * package and base info reuse one cache and its request manager; guarded by its own monitor.
     */
    private static final Map<String, GrsCache> CACHES = new HashMap<>();

    private final Context context;

    private final GrsBaseInfo baseInfo;

    private final GrsCache cache;

    private final com.huawei.hms.framework.network.grs.b.GrsServiceRegistry lookup;

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
        // Falls back to the given context when it has no application context; with no context at
        // all, cache and lookup stay null and every synGetGrsUrl call returns "".
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.baseInfo = baseInfo == null ? new GrsBaseInfo() : baseInfo;
        if (this.context == null) {
            cache = null;
            lookup = null;
            return;
        }
        String packageName = this.context.getPackageName();
        String key = GrsCache.key(this.baseInfo, this.context);
        synchronized (CACHES) {
            GrsCache existing = CACHES.get(key);
            if (existing == null) {
                existing = new GrsCache(new PreferencesStore(this.context, ANSWERS_FILE), new PreferencesStore(this.context, SERVICES_FILE), new GrsRequestManager());
                CACHES.put(key, existing);
            }
            cache = existing;
        }
        lookup = com.huawei.hms.framework.network.grs.b.GrsServiceRegistry.a(packageName, this.baseInfo);
        lookup.load(this.context);
    }

    public String synGetGrsUrl(String serviceName, String key) {
        // && binds tighter than ||, so only both name and key empty returns early; one empty
        // argument alone still goes on to the lookup.
        if (cache == null || TextUtils.isEmpty(serviceName) && TextUtils.isEmpty(key)) {
            return "";
        }
        String answerKey = GrsCache.key(baseInfo, context);
        String answer = cache.a().a(answerKey, "");
        Long expire = null;
        try {
            expire = Long.valueOf(cache.a().a(answerKey + GrsCache.EXPIRE_SUFFIX, ""));
        } catch (NumberFormatException ignored) {
            // no valid expiry stored: the answer counts as expired
        }
        // A fresh answer that lacks this service or key falls through to the local config, not to
        // the server; only an empty or expired answer leads to a query.
        if (!TextUtils.isEmpty(answer) && !com.huawei.hms.framework.network.grs.d.ExpiryUtils.a(expire)) {
            String url = GrsAnswerReader.a(answer, serviceName, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        } else {
            com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo =
                new com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo(baseInfo, context);
            reportInfo.a(serviceName);
            // the POST body: the stored service list merged with this query's services
            String servicesKey = StringDecoder.decodeString("").intern();
            try {
                String services = JsonListMerger.a(cache.c().a(servicesKey, ""), reportInfo.c());
                if (!TextUtils.isEmpty(services)) {
                    cache.c().b(servicesKey, services);
                }
            } catch (JSONException ignored) {
                // a stored list that is not JSON is left as it is
            }
            // The query's answer is read like a stored one; a null response or a missing entry
            // leads on to the local config.
            GrsResponse response = cache.b().a(reportInfo, serviceName, cache.c());
            String url = response == null ? "" : GrsAnswerReader.a(response.getAddress(), serviceName, key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // A null from the registry becomes "", so this method never returns null.
        String local = lookup.getValue(context, cache, serviceName, key, true);
        return local == null ? "" : local;
    }
}
