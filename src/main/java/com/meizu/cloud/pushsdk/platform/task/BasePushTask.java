/*
 * Runs one push-platform request in a fixed order and reports the outcome as a status object.
 * executeSync first checks isReady, and if that fails the subclass's invalid status is delivered.
 * If a platform service resolves, the task may hand a local status to handleStatus and then sends
 * one or more intents to that service. Otherwise it asks queryStatus for a result and forwards it
 * only in certain cases. resolveServiceClass stores the chosen package in servicePackage, which
 * startPlatformService and isPackageMismatch read later, so resolution has to run first. The
 * return value tells the caller whether the final status carries a retry code.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.LastRequestRecorder;
import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.api.PushRequestFactory;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Subclasses supply the status builders, the intents, the numeric type and the readiness check. T
 * is the status type they build and that handleStatus receives.
 */
public abstract class BasePushTask<T extends BasicPushStatus> {
    protected final PushRequestFactory apiClient;
    protected final Context context;
    protected String appId;
    protected String appKey;
    /**
     * The service path in isServiceAvailable needs both enabled and usePackageCheck to be true.
     * With usePackageCheck false, isPackageMismatch also reports no mismatch.
     */
    protected boolean enabled = true;
    protected boolean usePackageCheck = true;
    protected String targetPackage;
    /**
     * Null means execute runs the task on the calling thread.
     */
    private ScheduledExecutorService executor;
    /**
     * Only resolveServiceClass sets this. While it is null and usePackageCheck is on,
     * isPackageMismatch reports a mismatch, because the app's package name never equals null.
     */
    private String servicePackage = null;

    public BasePushTask(Context context, String appId, String appKey,
        PushRequestFactory apiClient, ScheduledExecutorService executor) {
        this.executor = executor;
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.apiClient = apiClient;
    }

    /**
     * The range is inclusive, so 110000 and 200000 both count. executeSync hands statuses in this
     * range to handleStatus.
     */
    private boolean isSpecialCode(int code) {
        if (code >= 110000 && code <= 200000) {
            return true;
        }
        return false;
    }

    // a code that is not a number is neither special nor a retry code
    private static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * True for codes 201 to 599, 1001 to 1999, or exactly 0. For example "404", "1500" and "0" are
     * retry codes, while "200", "600" and a non-numeric code (parsed as -1) are not. A true result
     * makes executeSync return false.
     */
    private boolean isRetryStatus(T status) {
        boolean isSendCode;
        int statusCode = parseCode(status.getCode());
        if (statusCode <= 200 || statusCode >= 600) {
            if (statusCode <= 1000 || statusCode >= 2000) {
                if (statusCode == 0) {
                    isSendCode = true;
                } else {
                    isSendCode = false;
                }
            } else {
                isSendCode = true;
            }
        } else {
            isSendCode = true;
        }
        return isSendCode;
    }

    private boolean isPackageMismatch() {
        // Reports a mismatch only when the check is on and the resolved service lives in a package
        // other than this app's.
        if (!this.usePackageCheck || this.context.getPackageName().equals(servicePackage)) {
            return false;
        }
        return true;
    }

    // Prefers the service from the expected package, otherwise takes the first match
    protected String resolveServiceClass(Context context, String intentFilter) {
        List<ResolveInfo> resolveInfos;
        String serviceClass = null;
        if (!TextUtils.isEmpty(intentFilter)) {
            // Flag 0 asks for every matching service with no extra filtering. A null or empty list
            // leaves serviceClass null and servicePackage unchanged.
            resolveInfos = context.getPackageManager().queryIntentServices(new Intent(intentFilter), 0);
            if (resolveInfos != null) {
                int i = 0;
                while (i < resolveInfos.size()) {
                    String pkg = resolveInfos.get(i).serviceInfo.packageName;
                    // Stops at the first service whose package equals the decoded constant and
                    // records both its package and its class.
                    if (StringDecoder.decodeString("").intern().equals(pkg)) {
                        servicePackage = resolveInfos.get(i).serviceInfo.packageName;
                        serviceClass = resolveInfos.get(i).serviceInfo.name;
                        break;
                    }
                    i += 1;
                }

                // With no preferred match, the first resolved entry is used, so any non-empty list
                // yields that entry's class.
                if (TextUtils.isEmpty(serviceClass) && resolveInfos.size() > 0) {
                    servicePackage = resolveInfos.get(0).serviceInfo.packageName;
                    serviceClass = resolveInfos.get(0).serviceInfo.name;
                }
            }
        }

        // servicePackage is logged even when nothing resolved, and it may still hold the value
        // from an earlier call.
        DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + servicePackage);
        return serviceClass;
    }

    protected void startPlatformService(Intent intent) {
        try {
            // Pins the intent to the package found by resolveServiceClass and replaces any action
            // the subclass set. An exception from startService is logged and swallowed, so the
            // caller sees no failure.
            intent.setPackage(servicePackage);
            intent.setAction(StringDecoder.decodeString("").intern());
            this.context.startService(intent);
        } catch (Exception e) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + e.getMessage());
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTargetPackage(String targetPackage) {
        this.targetPackage = targetPackage;
    }

    protected abstract T buildInvalidStatus();

    protected abstract Intent buildIntent();

    /**
     * The default of null means no extra intents. Subclasses override this to send more intents
     * after the main one.
     */
    protected Intent[] buildExtraIntents() {
        return null;
    }

    protected abstract T buildLocalStatus();

    protected abstract T queryStatus();

    protected abstract void handleStatus(T status);

    protected abstract int getType();

    protected abstract boolean isReady();

    protected boolean isServiceAvailable() {
        // Calling this also resolves and stores servicePackage. An empty service class sends
        // executeSync down the queryStatus path.
        if (this.usePackageCheck && this.enabled && !TextUtils.isEmpty(resolveServiceClass(this.context, StringDecoder.decodeString("").intern()))) {
            return true;
        }
        return false;
    }

    protected boolean isTerminalType() {
        // Types 2 and 32 skip the local status before sending, and in the query path they may
        // return early on a matching code.
        if (2 == getType() || 32 == getType()) {
            return true;
        }
        return false;
    }

    // Runs on the executor when one is set, otherwise synchronously
    public boolean execute() {
        // An asynchronous run always reports true here, and the retry result of executeSync is not
        // returned to the caller.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    executeSync();
                }
            });
            return true;
        }
        return executeSync();
    }

    public boolean executeSync() {
        String errorCode;
        int code;
        BasicPushStatus status = null;
        boolean result = true;
        // A task that is not ready never reaches the service or the query. Its invalid status
        // still goes through the retry check at the end.
        if (!isReady()) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            status = buildInvalidStatus();
            handleStatus((T) status);
        } else if (isServiceAvailable()) {
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            if (!isTerminalType()) {
                status = buildLocalStatus();
                if (status != null) {
                    DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + status);
                    handleStatus((T) status);
                }
            }
            Intent intent = buildIntent();
            if (intent != null) {
                startPlatformService(intent);
            }
            // Extra intents are sent in array order after the main intent, and code serves here as
            // the loop index.
            Intent[] intents = buildExtraIntents();
            if (intents != null) {
                DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + intents.length);
                int i = intents.length;
                code = 0;
                Intent extraIntent;
                while (code < i) {
                    extraIntent = intents[code];
                    startPlatformService(extraIntent);
                    code++;
                }
            }
            // The request is recorded only on the service path.
            LastRequestRecorder.record(this.context);
        } else {
            // Without a usable service, the subclass produces the status itself.
            status = queryStatus();
            DebugLogger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + status);
            if (status != null) {
                // For terminal types, a code equal to the decoded constant ends the task with true
                // and skips the retry check.
                if (isTerminalType() && StringDecoder.decodeString("").intern().equals(status.getCode())) {
                    return true;
                } else if (isPackageMismatch()) {
                    DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                    handleStatus((T) status);
                } else {
                    errorCode = status.getCode();
                    // An empty code is replaced by a decoded default before it is parsed for the
                    // special-range check.
                    if (TextUtils.isEmpty(errorCode)) {
                        errorCode = StringDecoder.decodeString("").intern();
                    }

                    // This compares the raw status code, not the defaulted errorCode.
                    if (StringDecoder.decodeString("").intern().equals(status.getCode())) {
                        handleStatus((T) status);
                    }
                    code = parseCode(errorCode);
                    if (isSpecialCode(code)) {
                        DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + code + StringDecoder.decodeString("").intern() + status.getMessage());
                        handleStatus((T) status);
                    }
                }
            }
        }
        // Only a non-null status can make the result false. A null from buildLocalStatus or
        // queryStatus yields true.
        if (status != null) {
            DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + status.getCode());
            if (isRetryStatus((T) status)) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }
}
