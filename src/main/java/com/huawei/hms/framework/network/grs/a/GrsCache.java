package com.huawei.hms.framework.network.grs.a;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.c.GrsRequestManager;
import com.huawei.hms.framework.network.grs.client.GrsResponse;
import com.huawei.hms.framework.network.grs.report.GrsReportInfo;
import com.huawei.hms.framework.network.grs.storage.GrsListener;

/**
 * The cache of one GRS client: the store of server answers, the store of the services to query, and the request
 * manager, whose answers it stores.
 */
public class GrsCache implements GrsListener {
    /** Suffix of the key under which an answer's expiry time is kept. */
    public static final String EXPIRE_SUFFIX = "time";

    private final PreferencesStore answers;

    private final PreferencesStore services;

    private final GrsRequestManager requester;

    public GrsCache(PreferencesStore answers, PreferencesStore services, GrsRequestManager requester) {
        this.answers = answers;
        this.services = services;
        this.requester = requester;
        requester.a(this);
    }

    /** The stored server answers. */
    public PreferencesStore a() {
        return answers;
    }

    /** The request manager. */
    public GrsRequestManager b() {
        return requester;
    }

    /** The services to query (the request body), or null. */
    public PreferencesStore c() {
        return services;
    }

    /** The key of the stored answer for this base info. */
    public static String key(GrsBaseInfo baseInfo, Context context) {
        return baseInfo.getGrsParasTag(false, true, context);
    }

    @Override
    public void onResponse(GrsBaseInfo baseInfo, GrsResponse response, Context context, GrsReportInfo reportInfo) {
        String key = key(baseInfo, context);
        answers.b(key, response.getAddress());
        answers.b(key + EXPIRE_SUFFIX, response.getExpire());
    }
}
