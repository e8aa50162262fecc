/*
 * Builds an address string from cached values and, when that string is empty or the cached expiry
 * fails the check in ExpiryUtils, refreshes a stored value by merging it with a new report and
 * then sends a request. The constructor only keeps the context, cache holder and base info, and
 * queryAddress reads from the cache holder in a fixed order: the cached root and expiry first,
 * then the key-value store, then a blocking or background request. The result is the cached string
 * unless a synchronous request returns a non-null response.
 */
package com.huawei.hms.framework.network.grs.client;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.a.GrsCache;
import com.huawei.hms.framework.network.grs.c.JsonListMerger;

import org.json.JSONException;

public class GrsAddressQuery {
    private Context context;

    private GrsBaseInfo baseInfo;

    private GrsCache store;

    public GrsAddressQuery(Context context, GrsCache store, GrsBaseInfo baseInfo) {
        this.context = context;
        this.baseInfo = baseInfo;
        this.store = store;
    }

    /**
     * 先用缓存拼接地址, 如果地址为空或已超时就向服务器查询。
     *
     * @param isSync 为true时同步查询并用返回的结果重新拼接地址, 否则异步查询
     * @return 拼接好的地址
     */
    public String queryAddress(boolean isSync) {
        String rootUrl = store.a().a(StringDecoder.decodeString("").intern(), "");
        String serviceName = StringDecoder.decodeString("").intern();
        String appConfigName = StringDecoder.decodeString("").intern();
        String url1 = com.huawei.hms.framework.network.grs.GrsAnswerReader.a(rootUrl, serviceName, appConfigName);
        String tag = StringDecoder.decodeString("").intern();
        Logger.i(tag, StringDecoder.decodeString("").intern() + url1);
        String expire = store.a().a(
                StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // postExpireTime stays 0 when the cached expiry is empty, fails the pattern or overflows
        // Long.parseLong, and that 0 is what the expiry check then receives.
        long postExpireTime = 0L;

        // 缓存本地服务中心的主域名超时时间.
        if (!TextUtils.isEmpty(expire) && expire.matches(StringDecoder.decodeString("").intern())) {
            try {
                postExpireTime = Long.parseLong(expire);
            } catch (NumberFormatException e) {
                Logger.w(tag, StringDecoder.decodeString("").intern(), e);
            }
        }
        // 如果缓存的服务中心主域名为空,或者超过了超时时间。
        if (TextUtils.isEmpty(url1)
                || com.huawei.hms.framework.network.grs.d.ExpiryUtils.a(Long.valueOf(postExpireTime))) {
            // One report object is built here and used by both the merge below and whichever
            // request branch runs.
            com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo =
                    new com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo(baseInfo, context);
            reportInfo.a(serviceName);
            com.huawei.hms.framework.network.grs.a.PreferencesStore keyValueStore = store.c();
            // With no key-value store the merge is skipped, but the request still runs and
            // receives null for the store.
            if (keyValueStore != null) {
                String ruleKey = StringDecoder.decodeString("").intern();
                String cache = keyValueStore.a(ruleKey, "");

                try {
                    // 把缓存的内容与reportInfo合并, 生成新的json
                    String currentChannelList = JsonListMerger.a(cache, reportInfo.c());
                    // An empty merge result leaves the stored value as it was instead of
                    // overwriting it, and a JSONException also keeps the old value.
                    if (!TextUtils.isEmpty(currentChannelList)) {
                        keyValueStore.b(ruleKey, currentChannelList);
                    }
                } catch (JSONException e) {
                    Logger.w(tag, StringDecoder.decodeString("").intern(), e);
                }
            }
            // The synchronous branch blocks on the request and rebuilds url1 from the returned
            // address, while the asynchronous branch returns the old, possibly empty, url1 at
            // once.
            if (isSync) {
                GrsResponse grsResponse = store.b().a(reportInfo, serviceName, keyValueStore);
                // 如果返回的结果不为空。
                if (grsResponse != null) {
                    url1 = com.huawei.hms.framework.network.grs.GrsAnswerReader.a(grsResponse.getAddress(),
                            serviceName, appConfigName);
                }
                Logger.i(tag, StringDecoder.decodeString("").intern() + url1);
            } else {
                Logger.i(tag, StringDecoder.decodeString("").intern());
                store.b().a(reportInfo, null, serviceName, keyValueStore);
            }
        }

        return url1;
    }
}
