package com.huawei.hms.framework.network.grs.b;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.parser.CountryResolver;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the parser of the SDK's own route config (keyed-object format): loads the asset through the three parse
 * steps of the subclass and answers lookups by service, country and key.
 */
public abstract class a {
    /** The config root. */
    protected com.huawei.hms.framework.network.grs.local.model.a a;

    /** The country groups read from the config. */
    protected List<com.huawei.hms.framework.network.grs.local.model.b> b;

    /** Country to group id, for services without their own groups. */
    protected Map<String, String> c = new ConcurrentHashMap<>(16);

    /** Whether the config loaded. */
    protected boolean d = false;

    /** Whether the details (addresses and groups) are kept. */
    protected boolean e = false;

    /** The service names seen. */
    protected Set<String> f_3 = new HashSet<>(16);

    /** Parses the config's root (version and expiry). */
    public abstract int a(String json);

    /** Parses the config's country groups. */
    public abstract int b(String json);

    /** Parses the config's services. */
    public abstract int e(String json);

    /**
     * Loads the named asset; a missing or broken asset fails only for the oversea brand.
     *
     * @return 0 when usable, -1 otherwise
     */
    public int a(String assetName, Context context, boolean isOverseaBrand) {
        String content = com.huawei.hms.framework.network.grs.d.c.a(assetName, context);
        int result = -1;
        if (!TextUtils.isEmpty(content)) {
            result = e ? b(content) : 0;
            if (result == 0) {
                result = a(content);
            }
            if (result == 0) {
                result = e(content);
            }
        }
        return result == 0 || !isOverseaBrand ? 0 : -1;
    }

    /** Fills the country map for the countries of the base info, from the config's groups. */
    public void a(GrsBaseInfo baseInfo) {
        if (b == null) {
            return;
        }
        for (com.huawei.hms.framework.network.grs.local.model.b group : b) {
            for (String country : new String[] {baseInfo.getIssueCountry(), baseInfo.getRegCountry(),
                baseInfo.getSerCountry()}) {
                if (country != null && group.a().contains(country)) {
                    c.put(country, group.b());
                }
            }
        }
    }

    public boolean c() {
        return d;
    }

    public Set<String> d() {
        return f_3;
    }

    /** The address of the service under the key, for the country the service routes by; null if none. */
    public String a(Context context, com.huawei.hms.framework.network.grs.a.a listener, GrsBaseInfo baseInfo,
        String serviceName, String key, boolean isSync) {
        if (!d || a == null) {
            return null;
        }
        com.huawei.hms.framework.network.grs.local.model.c detail = a.a(serviceName);
        if (detail == null) {
            return null;
        }
        String country = CountryResolver.resolveCountry(context, listener, detail.b(), baseInfo, isSync);
        if (country == null) {
            return null;
        }
        String groupId = c.get(country);
        List<com.huawei.hms.framework.network.grs.local.model.b> groups = detail.a();
        if (groups != null) {
            for (com.huawei.hms.framework.network.grs.local.model.b group : groups) {
                if (group.a().contains(country)) {
                    groupId = group.b();
                }
            }
        }
        com.huawei.hms.framework.network.grs.local.model.d address = detail.a(groupId);
        return address == null ? null : address.a().get(key);
    }
}
