/*
 * Handles the gateway response to a push profile request and settles the task from it. An error
 * code of zero completes the task with a null result; any other code fails it with an
 * ApiException. In both cases the call's exit is then reported through PushBiUtil with the task
 * URI and the error.
 */
package com.huawei.hms.push.task;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.constant.ErrorEnum;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.push.utils.PushBiUtil;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.log.HMSLog;

public class ProfileTask extends BaseVoidTask {

    public ProfileTask(String appId, String gwUrl, String token) {
        super(appId, gwUrl, token);
    }

    @Override
    public int getApiLevel() {
        // Fixed API level returned to the base task.
        return 2;
    }

    @Override
    public int getMinApkVersion() {
        // Fixed minimum APK version returned to the base task.
        return 50004300;
    }

    @Override
    public void doExecute(PushClient pushClient, ResponseErrorCode error, String result,
                          TaskCompletionSource<Void> completionSource) {
        int errorCode = error.getErrorCode();
        String tag = StringDecoder.decodeString("").intern();
        // Zero is the only success code.
        if (errorCode == 0) {
            HMSLog.i(tag, StringDecoder.decodeString("").intern());
            completionSource.setResult(null);
        } else {
            HMSLog.e(tag, StringDecoder.decodeString("").intern() + error.getErrorCode());
            ErrorEnum errorEnum = ErrorEnum.fromCode(error.getErrorCode());
            // A code known to ErrorEnum uses that enum's predefined exception. A code that maps to
            // ERROR_UNKNOWN gets a new Status that keeps the raw code and the reason.
            if (errorEnum != ErrorEnum.ERROR_UNKNOWN) {
                completionSource.setException(errorEnum.toApiException());
            } else {
                completionSource.setException(
                        new ApiException(new Status(error.getErrorCode(), error.getErrorReason())));
            }
        }
        // This runs after the completion source is settled, on both the success path and the
        // failure path.
        PushBiUtil.reportExit(pushClient.getContext(), getUri(), error);
    }
}
