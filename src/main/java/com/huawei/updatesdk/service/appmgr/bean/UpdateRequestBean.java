/*
 * Builds the body of an update query at construction: the package name, its APK hash, and the
 * channel code and check state read at that moment. ServerRequest.getBody sends every non-null
 * field, so the two int fields are always sent, while the name and hash are sent only when set.
 * getUrl prefers the shared URL and otherwise falls back to a keyed resolver.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.hashcache.ApkHashCache;
import com.huawei.updatesdk.service.bean.TaskRequest;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.urlfetch.GrsUrlFetcher;
import com.huawei.updatesdk.urlfetch.ResolverRegistry;
import com.huawei.updatesdk.util.check.ChannelVerifier;
import com.huawei.updatesdk.utils.ChannelCode;

/**
 * The update query for a package (null: the store app itself), with the installed APK's hash and the channel.
 */
public class UpdateRequestBean extends TaskRequest {

    private String packageName;

    private String hash;

    private int channel;

    private int channelState;

    public UpdateRequestBean(String packageName) {
        this.packageName = packageName;
        this.channel = ChannelCode.getInstance().getChannel();
        this.channelState = ChannelVerifier.checkState();
        Context context = ContextProvider.getInstance().getContext();
        // No hash is looked up for a null package name or when no Context is available; hash then
        // stays null and is left out of the body.
        if (packageName != null && context != null) {
            try {
                hash = ApkHashCache.getInstance().getHash(context.getPackageManager().getPackageInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed only logs a warning; the request is still built,
                // without a hash.
                ErrorLog.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + packageName);
            }
        }
    }

    @Override
    public String getMethod() {
        return StringDecoder.decodeString("").intern();
    }

    /**
     * The URL set for all requests; while none is set, the update service's URL, from its refreshed country.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Covers both null and empty values. While no shared URL is set, the resolver is refreshed
        // on every call before it is read.
        if (TextUtils.isEmpty(url)) {
            GrsUrlFetcher fetcher = ResolverRegistry.forKey(StringDecoder.decodeString("").intern());
            fetcher.refresh();
            url = fetcher.getUrl(ContextProvider.getInstance().getContext());
        }
        return url;
    }
}
