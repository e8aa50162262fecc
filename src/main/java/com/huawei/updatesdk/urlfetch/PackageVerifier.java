/*
 * Works out a package name for a URL-fetch callback and keeps it in one static field that every
 * instance shares. When URLs arrive, onUrlsReceived first asks ServiceVerifyKit for a verified
 * package name. It prefers the package that a single supplied URL resolves to. It falls back to a
 * server request only if that yields nothing. Once the field holds a value, later URL lists are
 * ignored, while onUrlResolved overwrites it directly, and getUrlKey returns whatever it currently
 * holds.
 */
package com.huawei.updatesdk.urlfetch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.appgallery.serviceverifykit.api.ServiceVerifyKit;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.server.task.RequestTask;
import com.huawei.updatesdk.core.server.task.bean.BaseBean;
import com.huawei.updatesdk.core.server.task.bean.ServerRequest;
import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.service.appmgr.bean.PackageRequest;
import com.huawei.updatesdk.service.appmgr.bean.PackageResponse;
import com.huawei.updatesdk.service.appmgr.bean.PackageResult;
import com.huawei.updatesdk.info.InfoProvider;
import com.huawei.updatesdk.support.info.InfoProviderFactory;
import com.huawei.updatesdk.utils.FormatUtils;
import com.huawei.updatesdk.support.utils.PackageUtils;
import com.huawei.updatesdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PackageVerifier extends GrsUrlFetcher {

    /**
     * Static, so a value set through any instance is seen by all of them and by getUrlKey.
     */
    private static String packageName;

    /**
     * Returns the verified name, or null when the kit finds none or any Throwable is thrown; null
     * makes onUrlsReceived fall back to fetchPackageName.
     */
    private String verifyPackageName(List<String> urls) {
        String tag = StringDecoder.decodeString("").intern();
        String result = null;
        try {
            Context appContext = ContextProvider.getInstance().getContext();

            ServiceVerifyKit.Builder builder = new ServiceVerifyKit.Builder();
            Intent intent = new Intent(StringDecoder.decodeString("").intern());
            builder.setContext(appContext).setTargetComponent(intent, ServiceVerifyKit.Builder.ComponentType.ACTIVITY);
            // Preferred packages are set only for exactly one URL: an empty list, or a list of two
            // or more, skips this step.
            if (!FormatUtils.isListEmpty(urls) && urls.size() < 2) {
                List<String> preferredPackages = new ArrayList<>();
                for (String url : urls) {
                    String pkg = PackageUtils.resolvePackageName(appContext, url);
                    // URLs that resolve to no package are dropped, and setPreferredPkgs is called
                    // only if at least one remains.
                    if (!TextUtils.isEmpty(pkg)) {
                        preferredPackages.add(pkg);
                    }
                }
                if (!FormatUtils.isListEmpty(preferredPackages)) {
                    builder.setPreferredPkgs(preferredPackages);
                }
            }
            InfoProvider infoProvider = InfoProviderFactory.getProvider();
            // Each legacy value is registered under the same key taken from the provider.
            for (String legacyName : infoProvider.getLegacyValues()) {
                builder.addLegacyInfo(infoProvider.getLegacyKey(), legacyName);
            }
            result = builder.genVerifiedPackageName();
            ErrorLog.info(tag, StringDecoder.decodeString("").intern() + result);
        } catch (Throwable e) {
            ErrorLog.error(tag, StringDecoder.decodeString("").intern() + e.toString());
        }
        return result;
    }

    /**
     * Sets the shared ServerRequest URL to the default resource URL before sending, so later
     * requests that read it see this value too.
     */
    private void fetchPackageName() {
        ServerRequest.setUrl(getDefaultUrl(ContextProvider.getInstance().getContext()));
        PackageRequest checkBean = new PackageRequest(null);
        RequestTask task = new RequestTask(checkBean, null);
        BaseBean bean = task.requestWithRetry();
        // A failed request leaves packageName untouched and logs nothing.
        if (bean.isSuccess()) {
            PackageResponse resp = (PackageResponse) bean;
            PackageResult info = resp.getResult();
            String tag = StringDecoder.decodeString("").intern();
            // packageName is assigned inside the ternary, only when the response carries a
            // non-null result; otherwise just the response text is logged.
            String desc = info != null ? StringDecoder.decodeString("").intern() + (packageName = resp.getResult().getPackageName()) : StringDecoder.decodeString("").intern() + resp.toString();
            ErrorLog.info(tag, desc);
        }
    }

    @Override
    public void onUrlResolved(String url) {
        String tag = StringDecoder.decodeString("").intern();
        String info = StringDecoder.decodeString("").intern() + url;
        ErrorLog.info(tag, info);
        // Overwrites any earlier value, unlike onUrlsReceived, which keeps it.
        packageName = url;
    }

    @Override
    String getGrsServiceName() {
        return StringDecoder.decodeString("").intern();
    }

    @Override
    public void onUrlsReceived(List<String> urls) {
        // A value from an earlier call or from onUrlResolved stops the kit and the server from
        // being queried again.
        if (!TextUtils.isEmpty(packageName)) {
            return;
        }

        packageName = verifyPackageName(urls);
        // Fallback when verification returned null or an empty string.
        if (TextUtils.isEmpty(packageName)) {
            fetchPackageName();
        }

        String tag = StringDecoder.decodeString("").intern();
        String info = StringDecoder.decodeString("").intern() + packageName;
        ErrorLog.info(tag, info);
    }

    @Override
    String getDefaultUrl(Context ctx) {
        return ResourceUtils.getStringByName(ctx, StringDecoder.decodeString("").intern());
    }

    @Override
    public String getUrlKey() {
        return packageName;
    }
}
