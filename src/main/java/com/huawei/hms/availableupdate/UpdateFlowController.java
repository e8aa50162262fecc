/*
 * Drives an update step hosted in a bridge activity: on creation it either shows an
 * UpdatePromptDialog for confirmation or directly launches an external update activity for
 * packageName. The launch builds an intent, narrows it to a preferred handler through
 * preferKnownStore, and starts it with the request code from getRequestCode, except on some TV
 * devices where it starts it without a result. When the result comes back, the outcome depends on
 * isPackageUpdated, not on the returned result code. Dialogs change through switchState, and when
 * a launch fails the flow hands over to a next flow or finishes with code 8.
 */
package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.KeyEvent;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.activity.IBridgeActivityDelegate;
import com.huawei.hms.android.SystemUtils;
import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.update.ui.UpdateBean;
import com.huawei.hms.utils.PackageManagerHelper;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateFlowController extends UpdateFlowBase {
    // When several activities can handle the intent, prefers one from the known packages.
    public final void preferKnownStore(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        // Handlers come back in the package manager's order, so with several matches the first one
        // whose package is in the list below wins.
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 65536);
        if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            arrayList.add(StringDecoder.decodeString("").intern());
            arrayList.add(StringDecoder.decodeString("").intern());
            arrayList.add(StringDecoder.decodeString("").intern());
            // With exactly one handler there is nothing to choose and the intent is left as is; if
            // no handler's package is in the list, the intent also stays unrestricted.
            if (queryIntentActivities.size() != 1) {
                Iterator<ResolveInfo> it = queryIntentActivities.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ResolveInfo next = it.next();
                        if (arrayList.contains(next.activityInfo.packageName)) {
                            intent.setPackage(next.activityInfo.packageName);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void switchState(Class<? extends BaseDialog> dialogClass) {
        // Any dialog already showing is dismissed first, so at most one dialog from this flow is
        // on screen.
        dismissDialog();
        try {
            // Reflective creation needs an accessible no-argument constructor; if it fails, or
            // show throws IllegalStateException, the error is logged and nothing is shown.
            BaseDialog dialog = dialogClass.newInstance();
            // promptText is replaced with the loaded resource string only when it was already
            // non-empty, and only for the prompt dialog.
            if (!TextUtils.isEmpty(promptText) && dialog instanceof UpdatePromptDialog) {
                promptText = ResourceLoaderUtil.getString(StringDecoder.decodeString("").intern());
                ((UpdatePromptDialog) dialog).setMessage(promptText);
            }
            dialog.show(this);
            // currentDialog is set only after show returns, so a failed show does not record the
            // new dialog.
            currentDialog = dialog;
        } catch (InstantiationException | IllegalAccessException | IllegalStateException e) {
            String message = StringDecoder.decodeString("").intern() + e.getMessage();
            HMSLog.e(StringDecoder.decodeString("").intern(), message);
        }
    }

    @Override
    public int getRequestCode() {
        // The same code starts the update activity and is matched in onBridgeActivityResult;
        // changing it in only one place would make results be ignored.
        return 2005;
    }

    @Override
    public void onBridgeActivityCreate(Activity activity) {
        // The superclass call runs first; a null updateBean afterwards leaves the flow without any
        // dialog or launch.
        super.onBridgeActivityCreate(activity);
        if (this.updateBean == null) {
            return;
        }
        // updateType is set before any branch so that the finish calls and the result check in
        // onBridgeActivityResult see 5.
        updateType = 5;
        // The prompt is shown only when confirmation is needed and there is text; otherwise the
        // update activity launches at once, and if that fails the next flow, if any, takes over
        // with code 8.
        if (this.updateBean.isNeedConfirm() && !TextUtils.isEmpty(promptText)) {
            switchState(UpdatePromptDialog.class);
        } else if (!startUpdateActivity()) {
            if (!hasNextFlow(false)) {
                finishBridgeActivity(8, updateType);
            } else {
                startNextFlow(8, updateType);
            }
        }
    }

    @Override
    public void onBridgeActivityDestroy() {
        super.onBridgeActivityDestroy();
    }

    @Override
    public boolean onBridgeActivityResult(int i, int i2, Intent intent) {
        // An enabled, non-null delegate takes every result, including this flow's own request
        // code.
        if (delegateEnabled) {
            IBridgeActivityDelegate bridgeDelegate = this.delegate;
            if (bridgeDelegate != null) {
                return bridgeDelegate.onBridgeActivityResult(i, i2, intent);
            }
        }
        if (updateType == 5 && i == getRequestCode()) {
            // The result code i2 and the intent are not read: the outcome is 0 when
            // isPackageUpdated reports true for packageName and clientVersionCode, and 8
            // otherwise.
            if (isPackageUpdated(packageName, clientVersionCode)) {
                finishBridgeActivity(0, updateType);
            } else {
                finishBridgeActivity(8, updateType);
            }
            // Returning true marks the result as handled; other request codes or update types
            // return false.
            return true;
        }
        return false;
    }

    @Override
    public void onBridgeConfigurationChanged() {
        super.onBridgeConfigurationChanged();
    }

    @Override
    public void onKeyUp(int i, KeyEvent keyEvent) {
        if (delegateEnabled) {
            IBridgeActivityDelegate bridgeDelegate = this.delegate;
            if (bridgeDelegate != null) {
                bridgeDelegate.onKeyUp(i, keyEvent);
                return;
            }
        }
        // Key code 4 finishes the bridge activity with result 0 and no data, unless the activity
        // is gone or already finishing.
        if (4 == i) {
            HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.setResult(0, null);
                activity.finish();
            }
        }
    }

    @Override
    public void onStateAttached(BaseDialog baseDialog) {
        HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Only the prompt dialog reacts here, ending the flow through showFailure with code 13;
        // other dialogs are only logged.
        if (baseDialog instanceof UpdatePromptDialog) {
            showFailure();
        }
    }

    @Override
    public void onStateDetached(BaseDialog baseDialog) {
        HMSLog.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        if (baseDialog instanceof UpdatePromptDialog) {
            // The prompt is dismissed before launching so it does not stay over the update
            // activity; a failed launch takes the same fallback as in onBridgeActivityCreate.
            baseDialog.dismiss();
            if (!startUpdateActivity()) {
                if (!hasNextFlow(false)) {
                    finishBridgeActivity(8, updateType);
                } else {
                    startNextFlow(8, updateType);
                }
            }
        }
    }

    public final boolean startUpdateActivity() {
        String tag = StringDecoder.decodeString("").intern();
        Activity activity = getActivity();
        // Returning false here, as for a missing handler, makes callers fall back to the next flow
        // or finish with 8.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(StringDecoder.decodeString("").intern());
            intent.putExtra(StringDecoder.decodeString("").intern(), packageName);
            if (SystemUtils.isTVDevice()) {
                // On a TV device, a version code of exactly 1 for the queried package selects a
                // launch without a result; any other value takes the normal path below.
                int packageVersionCode = new PackageManagerHelper(activity).getPackageVersionCode(StringDecoder.decodeString("").intern());
                HMSLog.i(tag, StringDecoder.decodeString("").intern() + packageVersionCode);
                if (packageVersionCode == 1) {
                    HMSLog.i(tag, StringDecoder.decodeString("").intern());
                    intent.addFlags(268435456);
                    preferKnownStore(intent);
                    // startActivity gives no result callback, so onBridgeActivityResult is not
                    // reached for this launch; the flag is added on this path only.
                    activity.startActivity(intent);
                    return true;
                }
            }
            HMSLog.i(tag, StringDecoder.decodeString("").intern());
            preferKnownStore(intent);
            // preferKnownStore runs after the action and extra are set, since it resolves handlers
            // for this exact intent.
            activity.startActivityForResult(intent, getRequestCode());
            return true;
        } catch (ActivityNotFoundException ignored) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            return false;
        }
    }

    public void showFailure() {
        // Ends the flow with code 13, keeping the current updateType.
        finishBridgeActivity(13, updateType);
    }
}
