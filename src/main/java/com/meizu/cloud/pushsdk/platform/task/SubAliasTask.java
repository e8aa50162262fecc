/*
 * Subscribes, unsubscribes or reads an alias for a push id, chosen by operation type 0, 1 or 2 set
 * through setOperationType. Through the base class it either sends the request as an intent to the
 * platform service or, with no service, calls the request factory over HTTP and turns the reply
 * into a SubAliasStatus. Type 2 sends no request and answers from the alias stored by
 * PackageUtils. An in-memory map of per-package, per-type flags lets a repeated request with an
 * unchanged alias be answered locally after a reply whose code matched the decoded constant. Each
 * status goes through PlatformMessageSender to the target package, or to this app's package when
 * no target is set.
 */
package com.meizu.cloud.pushsdk.platform.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.platform.PlatformMessageSender;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.network.error.PushErrorInfo;
import com.meizu.cloud.pushsdk.network.http.HttpResult;
import com.meizu.cloud.pushsdk.platform.api.PushRequestFactory;
import com.meizu.cloud.pushsdk.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class SubAliasTask extends BasePushTask<SubAliasStatus> {
    /**
     * The key is the target package, a decoded separator and the operation type. A missing entry
     * reads as true, so the first request for a key is never answered locally.
     */
    private final Map<String, Boolean> aliasStates = new HashMap<>();
    private String alias;
    private String pushId;
    /**
     * Type 0 calls createSubAliasRequest, 1 calls createUnSubAliasRequest and 2 reads the stored
     * alias. Any other value sends nothing in requestAliasStatus and returns a status with no code
     * set.
     */
    private int type;

    public SubAliasTask(Context context, PushRequestFactory apiClient, ScheduledExecutorService executor) {
        // appId, appKey and pushId start null, so isReady fails until they are set.
        this(context, null, null, null, apiClient, executor);
    }

    public SubAliasTask(Context context, PushRequestFactory apiClient, ScheduledExecutorService executor, boolean usePackageCheck) {
        this(context, apiClient, executor);
        this.usePackageCheck = usePackageCheck;
    }

    public SubAliasTask(Context context, String appId, String appKey, PushRequestFactory apiClient, ScheduledExecutorService executor) {
        super(context, appId, appKey, apiClient, executor);
    }

    public SubAliasTask(Context context, String appId, String appKey, String pushId, PushRequestFactory apiClient, ScheduledExecutorService executor) {
        this(context, appId, appKey, apiClient, executor);
        this.pushId = pushId;
    }

    private void saveAliasState(boolean state) {
        this.aliasStates.put(this.targetPackage + StringDecoder.decodeString("").intern() + this.type, Boolean.valueOf(state));
    }

    private void saveAliasToPrefs(String alias) {
        // Prefs fall back to this app's package when targetPackage is empty. The state map key
        // uses targetPackage as it stands, so a null target gives a key with "null" in it rather
        // than the app's package name.
        PackageUtils.setAlias(this.context, !TextUtils.isEmpty(this.targetPackage) ? this.targetPackage : this.context.getPackageName(), alias);
    }

    private String getSavedAlias() {
        return PackageUtils.getAlias(this.context, !TextUtils.isEmpty(this.targetPackage) ? this.targetPackage : this.context.getPackageName());
    }

    private boolean getAliasState() {
        Boolean state = this.aliasStates.get(this.targetPackage + StringDecoder.decodeString("").intern() + this.type);
        return state == null || state.booleanValue();
    }

    private boolean needsAliasReset() {
        // True only when the task is disabled and the target package equals the decoded constant.
        // In that case requestAliasStatus writes the alias into prefs itself before calling the
        // server.
        return !this.enabled && StringDecoder.decodeString("").intern().equals(this.targetPackage);
    }

    public void setOperationType(int type) {
        this.type = type;
    }

    @Override
    protected void handleStatus(SubAliasStatus status) {
        sendStatus(status);
    }

    protected void sendStatus(SubAliasStatus status) {
        PlatformMessageSender.sendSubAliasStatus(this.context, !TextUtils.isEmpty(this.targetPackage) ? this.targetPackage : this.context.getPackageName(), status);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    protected SubAliasStatus buildInvalidStatus() {
        return buildParamErrorStatus();
    }

    @Override
    protected Intent buildIntent() {
        // Type 2 sends no intent, and the base class relies on buildAliasStatus for the answer.
        // The intent carries both getType(), which is 8, and this operation type.
        if (this.type != 2) {
            Intent intent = new Intent();
            intent.putExtra(StringDecoder.decodeString("").intern(), this.appId);
            intent.putExtra(StringDecoder.decodeString("").intern(), this.appKey);
            intent.putExtra(StringDecoder.decodeString("").intern(), this.context.getPackageName());
            intent.putExtra(StringDecoder.decodeString("").intern(), this.pushId);
            intent.putExtra(StringDecoder.decodeString("").intern(), getType());
            intent.putExtra(StringDecoder.decodeString("").intern(), this.type);
            intent.putExtra(StringDecoder.decodeString("").intern(), this.alias);
            return intent;
        }

        return null;
    }

    @Override
    protected SubAliasStatus queryStatus() {
        return requestAliasStatus();
    }

    @Override
    protected SubAliasStatus buildLocalStatus() {
        return buildAliasStatus();
    }

    @Override
    protected int getType() {
        return 8;
    }

    @Override
    protected boolean isReady() {
        // pushId is required here as well as appId and appKey.
        return (!TextUtils.isEmpty(this.appId)) && (!TextUtils.isEmpty(this.appKey)) && (!TextUtils.isEmpty(this.pushId));
    }

    /**
     * The message names the first missing field, checked in the order appId, appKey, pushId. When
     * all three are present the status carries only the code.
     */
    protected SubAliasStatus buildParamErrorStatus() {
        SubAliasStatus status = new SubAliasStatus();
        status.setCode(StringDecoder.decodeString("").intern());
        if (TextUtils.isEmpty(this.appId)) {
            status.setMessage(StringDecoder.decodeString("").intern());
            return status;
        }

        if (TextUtils.isEmpty(this.appKey)) {
            status.setMessage(StringDecoder.decodeString("").intern());
            return status;
        } else if (TextUtils.isEmpty(this.pushId)) {
            status.setMessage(StringDecoder.decodeString("").intern());
            return status;
        }

        return status;
    }

    protected SubAliasStatus requestAliasStatus() {
        HttpResult result = null;
        SubAliasStatus status = new SubAliasStatus();
        status.setPushId(this.pushId);
        status.setMessage("");

        switch (this.type) {
            case 0:
                // Skips the server when the requested alias is already stored and the flag for
                // this key was cleared. The status then takes the decoded code and the alias.
                if (this.alias.equals(getSavedAlias()) && !getAliasState()) {
                    status.setCode(StringDecoder.decodeString("").intern());
                    status.setAlias(this.alias);
                } else {
                    // The flag goes back to true before the request, so a failed request leaves
                    // the next call free to reach the server again.
                    saveAliasState(true);
                    if (needsAliasReset()) {
                        saveAliasToPrefs(this.alias);
                    }
                    result = this.apiClient.createSubAliasRequest(this.appId, this.appKey, this.pushId, this.alias);
                }
                break;
            case 1:
                // An unsubscribe is answered locally only when no alias is stored and the flag is
                // false. Otherwise it goes to the server.
                if (TextUtils.isEmpty(getSavedAlias())) {
                    if (!getAliasState()) {
                        status.setCode(StringDecoder.decodeString("").intern());
                        status.setAlias("");
                        break;
                    }
                }
                saveAliasState(true);
                if (needsAliasReset()) {
                    saveAliasToPrefs("");
                }
                result = this.apiClient.createUnSubAliasRequest(this.appId, this.appKey, this.pushId, this.alias);
                break;

            case 2:
                // Reads local prefs only. result stays null, so the reply handling below is
                // skipped.
                status.setCode(StringDecoder.decodeString("").intern());
                status.setAlias(getSavedAlias());
                break;
        }

        // A null result, from a local answer or type 2, returns the locally built status
        // unchanged.
        if (result != null) {
            if (result.isSuccessful()) {
                String code = (String) result.getValue();
                // On success the reply value becomes a fresh status. A code matching the decoded
                // constant clears the flag, so the next identical request is answered locally.
                status = new SubAliasStatus(code);
                DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + status);
                if (StringDecoder.decodeString("").intern().equals(status.getCode())) {
                    saveAliasState(false);
                }
            } else {

                PushErrorInfo info = result.getError();
                if (info.getDetail() != null) {
                    DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + info.getCode() + StringDecoder.decodeString("").intern() + info.getDetail());
                }

                // On failure the existing status keeps its pushId and takes the numeric error code
                // as text plus the error message. The base class then checks these against the
                // retry and special ranges.
                status.setCode(String.valueOf(info.getCode()));
                status.setMessage(info.getMessage());
                DebugLogger.e(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + status);
            }
        }
        return status;
    }

    protected SubAliasStatus buildAliasStatus() {
        // Only type 2 yields a local status, read from prefs. Other types return null, so the base
        // class sends the intent without delivering anything first.
        if (this.type == 2) {
            SubAliasStatus status = new SubAliasStatus();
            status.setCode(StringDecoder.decodeString("").intern());
            status.setPushId(this.pushId);
            status.setAlias(getSavedAlias());
            status.setMessage(StringDecoder.decodeString("").intern());
            return status;
        }

        return null;
    }
}
