/*
 * Registers an app for push delivery and reports the outcome as a RegisterStatus. register reuses
 * a cached push id while it still matches the device id and has not expired; otherwise it clears
 * the cache, requests a new id with the app id, app key and device id, and stores the returned id
 * and an absolute expiry under the target package. When the device id is not yet available it
 * schedules up to three delayed retries on a second executor, each posting message 0 to a
 * main-thread handler that calls execute again. Statuses go out through PlatformMessageSender to
 * the target package or, without one, to the app's own package.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.core.util.executor.ExecutorFactory;
import com.meizu.cloud.pushsdk.logging.DeviceIdentifier;
import com.meizu.cloud.pushsdk.network.error.PushErrorInfo;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.platform.PlatformMessageSender;
import com.meizu.cloud.pushsdk.platform.TokenHelper;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.api.PushRequestFactory;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.PackageUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RegisterPlatform extends BasePushTask {
    private Handler handler;
    private ScheduledExecutorService executor2;
    /**
     * Number of retries scheduled while waiting for a device id; reset to 0 once a request is
     * sent.
     */
    private int retryCount = 0;

    public RegisterPlatform(Context context, PushRequestFactory requestFactory, ScheduledExecutorService executor) {
        this(context, null, null, requestFactory, executor);
    }
    public RegisterPlatform(Context context, PushRequestFactory requestFactory, ScheduledExecutorService executor, boolean usePackageCheck) {
        this(context, requestFactory, executor);
        this.usePackageCheck = usePackageCheck;
    }
    public RegisterPlatform(Context context, String appId, String appKey, PushRequestFactory requestFactory, ScheduledExecutorService executor) {
        super(context, appId, appKey, requestFactory, executor);
        this.executor2 = (ScheduledExecutorService) ExecutorFactory.getExecutor();
        // Bound to the main looper, so every retry re-enters execute on the main thread, whatever
        // thread scheduled it.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0) {
                    execute();
                }
            }
        };
    }

    private boolean isCacheInvalid(String deviceId, String pushId, int expireTime) {
        // A cache entry is valid only when both ids are non-empty, the push id starts with the
        // device id, and the current time in seconds has not passed expireTime. For example
        // expireTime 1,000 is valid at 999 seconds and invalid at 1,001; any empty value makes it
        // invalid.
        boolean flag = true;
        if(!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(pushId))
        {
            if(!pushId.startsWith(deviceId))
                flag = true;
            else
            if(System.currentTimeMillis() / 1000L <=  (long)expireTime)
                flag = false;
            else
                flag = true;
        } else
        {
            flag = true;
        }
        return flag;
    }

    protected void scheduleRetry(long delayTime) {
        // After the delay in seconds, the device id is read on the executor thread before message
        // 0 asks the handler to run the task again.
        executor2.schedule(new Runnable() {
            @Override
            public void run() {
                DeviceIdentifier.getDeviceId(context);
                handler.sendEmptyMessage(0);
            }
        }, delayTime, TimeUnit.SECONDS);
    }

    @Override
    public void handleStatus(BasicPushStatus aStatus) {
        // The cast means any status type other than RegisterStatus passed here throws
        // ClassCastException.
        sendRegisterStatus((RegisterStatus)aStatus);
    }

    public void sendRegisterStatus(RegisterStatus status)
    {
        // Falls back to the app's own package when no target package is set, the same package
        // register caches under.
        String tarPackage = (!TextUtils.isEmpty(targetPackage)) ? targetPackage : this.context.getPackageName();
        PlatformMessageSender.sendRegisterStatus(context, tarPackage, status);
    }

    @Override
    public boolean isReady() {
        String msg = StringDecoder.decodeString("").intern() + MzSystemUtils.isBrandMeizu(this.context);
        String tag = StringDecoder.decodeString("").intern();
        DebugLogger.e(tag, msg);
        // The device-brand check is only logged; readiness depends solely on the app id and app
        // key both being non-empty.
        return !TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.appKey);
    }

    protected boolean isRegisterExpired(String pushId, int expireTime)
    {
        boolean flag;
        // The raw push id is tested first, and only if it fails is the form from
        // TokenHelper.convertPushId tested, so either form that matches the device id and is
        // unexpired keeps the cache.
        String deviceId = DeviceIdentifier.getDeviceId(this.context);
        flag = isCacheInvalid(deviceId, pushId, expireTime);
        if(flag) {
            String separatedPushId = TokenHelper.convertPushId(pushId);
            flag = isCacheInvalid(deviceId, separatedPushId, expireTime);
        }
        return flag;
    }

    @Override
    protected BasicPushStatus buildInvalidStatus() {
        return isPackageMismatch();
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decodeString("").intern(), appId);
        intent.putExtra(StringDecoder.decodeString("").intern(), appKey);
        intent.putExtra(StringDecoder.decodeString("").intern(), context.getPackageName());
        intent.putExtra(StringDecoder.decodeString("").intern(), getType());
        return intent;
    }

    @Override
    public BasicPushStatus queryStatus() {
        return register();
    }

    @Override
    protected BasicPushStatus buildLocalStatus()
    {
        // createEmptyStatus returns null, so no local status is built.
        return createEmptyStatus();
    }

    @Override
    protected int getType()
    {
        return 2;
    }

    protected RegisterStatus isPackageMismatch() {
        String tag = StringDecoder.decodeString("").intern();
        String msg;
        RegisterStatus status = new RegisterStatus();
        // The status always gets the same code; its message depends on which of app id or app key
        // is empty, app id checked first, and stays unset when both are present.
        status.setCode(tag);
        if(TextUtils.isEmpty(appId)) {
            msg = StringDecoder.decodeString("").intern();
            status.setMessage(msg);
        } else if(TextUtils.isEmpty(appKey)) {
            msg = StringDecoder.decodeString("").intern();
            status.setMessage(msg);
        }
        return status;
    }

    protected RegisterStatus createEmptyStatus() {
        return null;
    }

    public RegisterStatus register() {
        RegisterStatus status = null;
        String deviceTag = StringDecoder.decodeString("").intern();
        status = new RegisterStatus();
        // push id and expiry are kept under the same package that the status is sent for
        String targetPackage = !TextUtils.isEmpty(this.targetPackage) ? this.targetPackage : this.context.getPackageName();
        String cachedPushId = PackageUtils.getPushId(context, targetPackage);
        int expireTime = PackageUtils.getExpireTime(context, targetPackage);
        if(isRegisterExpired(cachedPushId, expireTime)) {
            // The cached push id is cleared before the request, so a failed request leaves no
            // stale id stored.
            PackageUtils.setPushId(context, "", targetPackage);
            String deviceId = DeviceIdentifier.getDeviceId(context);
            // Retries only while the device id is empty and fewer than three retries were
            // scheduled; the delay is retryCount times 10 seconds, so 0, then 10, then 20. After
            // that the request is sent with the device id as read.
            if(TextUtils.isEmpty(deviceId) && retryCount < 3) {
                String msg = StringDecoder.decodeString("").intern() + retryCount * 10 + StringDecoder.decodeString("").intern();
                DebugLogger.i(deviceTag, msg);
                scheduleRetry((long)(retryCount * 10));
                retryCount++;
                status.setCode(StringDecoder.decodeString("").intern());
                msg = StringDecoder.decodeString("").intern();
                status.setMessage(msg);
            } else {
                retryCount = 0;
                HttpResult httpResult = apiClient.createRegisterRequest(appId, appKey, deviceId);
                String resultPrefix = StringDecoder.decodeString("").intern();
                if(httpResult.isSuccessful()) {
                    status = new RegisterStatus((String)httpResult.getValue());
                    DebugLogger.e(deviceTag, resultPrefix + status);
                    if(!TextUtils.isEmpty(status.getPushId())) {
                        PackageUtils.setPushId(context, status.getPushId(), targetPackage);
                        // The server's expiry is relative, so it is stored as an absolute time in
                        // seconds; 86,400 returned when now is 1,000,000 stores 1,086,400.
                        int newExpireTime = (int)((long)status.getExpireTime() + System.currentTimeMillis() / 1000L);
                        PackageUtils.setExpireTime(context, newExpireTime, targetPackage);
                    }
                }
                else
                {
                    PushErrorInfo errorInfo = httpResult.getError();

                    // The code and detail are logged only when a detail exists; the status always
                    // takes the error's code as a string and its message.
                    if(errorInfo.getDetail() != null)
                    {
                        String errStr = StringDecoder.decodeString("").intern() + errorInfo.getCode() + StringDecoder.decodeString("").intern() + errorInfo.getDetail();
                        DebugLogger.e(deviceTag, errStr);
                    }
                    status.setCode(String.valueOf(errorInfo.getCode()));
                    status.setMessage(errorInfo.getMessage());
                    DebugLogger.e(deviceTag, resultPrefix + status);
                }
            }
        } else
        {
            status.setCode(StringDecoder.decodeString("").intern());
            status.setMessage(StringDecoder.decodeString("").intern());
            status.setPushId(cachedPushId);
            // The stored absolute expiry is turned back into seconds remaining; stored 1,086,400
            // at now 1,050,000 gives 36,400.
            status.setExpireTime((int)((long)expireTime - System.currentTimeMillis() / 1000L));
        }
        return status;
    }

}
