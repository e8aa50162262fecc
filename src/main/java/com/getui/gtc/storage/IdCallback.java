/*
 * Receives the identifier result and spreads a non-empty cid within the app. onSuccess sends two
 * broadcasts limited to this app's package, both carrying the cid under the same extra key. The
 * first uses the package name as its action and the second uses the action given at construction.
 * It then asks GtcManager to load a module described by the constructor fields and the cid.
 * onFailure does nothing.
 */
package com.getui.gtc.storage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.api.GtcManager;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.log.LogUtils;

/**
 * gtc获取身份标识的回调
 */
public final class IdCallback extends GtcIdCallback.Stub {
    /**
     * All four fields are set once in the constructor and read in onSuccess; action serves both as
     * a broadcast action and as the SdkInfo version.
     */
    final Context context;
    final String action;
    final int moduleId;
    final String appId;

    public IdCallback(Context context, String action, int moduleId, String appId) {
        this.context = context;
        this.action = action;
        this.moduleId = moduleId;
        this.appId = appId;
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onSuccess(String cid) {
        // 先以包名为 action 向本应用广播 cid，再以指定 action 定向广播给本应用
        String key = StringDecoder.decodeString("").intern();
        // Each broadcast has its own try block, so an exception while sending the first still lets
        // the second be sent.
        try {
            if (!TextUtils.isEmpty(cid)) {
                Intent intent = new Intent();
                // setPackage restricts delivery to receivers inside this app's own package.
                intent.setPackage(context.getPackageName());
                intent.setAction(context.getPackageName());
                intent.putExtra(key, cid);
                context.sendBroadcast(intent);
            } else {
                LogUtils.info(StringDecoder.decodeString("").intern());
            }
        } catch (Exception e) {
            LogUtils.logThrowableToFile(e);
        }

        try {
            if (!TextUtils.isEmpty(cid)) {
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction(action);
                intent.putExtra(key, cid);
                context.sendBroadcast(intent);
            } else {
                LogUtils.info(StringDecoder.decodeString("").intern());
            }
        } catch (Exception e) {
            LogUtils.logThrowableToFile(e);
        }

        // loadSdk runs even when cid is null or empty, and it is outside any try block, so its
        // exceptions reach the caller. The module name is a fixed prefix followed by moduleId in
        // decimal, so moduleId 3 appends "3".
        GtcManager.getInstance().loadSdk(new SdkInfo.Builder()
                .moduleName(StringDecoder.decodeString("").intern() + moduleId)
                .appid(appId)
                .version(action)
                .cid(cid)
                .build());
    }
}
