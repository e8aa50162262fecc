package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.huawei.hms.activity.IBridgeActivityDelegate;
import com.huawei.hms.update.ui.UpdateBean;
import com.huawei.hms.utils.PackageManagerHelper;
import com.huawei.hms.utils.ResourceLoaderUtil;

/**
 * Base of an update flow hosted by a bridge activity, which is started with an UpdateBean under
 * {@link UpdateBean#EXTRA_BEAN} and finishes with the flow's result code.
 */
public abstract class UpdateFlowBase implements IBridgeActivityDelegate {
    /** Extra of the finishing activity's result: the update type. */
    public static final String EXTRA_UPDATE_TYPE = "update_type";

    public String promptText;

    public BaseDialog currentDialog;

    public UpdateBean updateBean;

    public int updateType = -1;

    public String packageName;

    public int clientVersionCode;

    public IBridgeActivityDelegate delegate;

    public boolean delegateEnabled;

    private Activity activity;

    public abstract void switchState(Class<? extends BaseDialog> dialogClass);

    public Activity getActivity() {
        return activity;
    }

    public void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    /** The user declined the dialog. */
    public void onStateAttached(BaseDialog dialog) {
    }

    /** The user confirmed the dialog. */
    public void onStateDetached(BaseDialog dialog) {
    }

    /** Whether another flow takes over when this one cannot update. */
    public boolean hasNextFlow(boolean unused) {
        return delegate != null;
    }

    /** Hands the bridge activity to the next flow, or finishes it when there is none. */
    public void startNextFlow(int resultCode, int updateType) {
        if (delegate == null) {
            finishBridgeActivity(resultCode, updateType);
            return;
        }
        dismissDialog();
        delegateEnabled = true;
        delegate.onBridgeActivityCreate(activity);
    }

    public void finishBridgeActivity(int resultCode, int updateType) {
        Activity current = getActivity();
        if (current == null || current.isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_UPDATE_TYPE, updateType);
        current.setResult(resultCode, data);
        current.finish();
    }

    public boolean isPackageUpdated(String pkg, int minVersion) {
        Activity current = getActivity();
        return current != null && new PackageManagerHelper(current).getPackageVersionCode(pkg) >= minVersion;
    }

    @Override
    public void onBridgeActivityCreate(Activity activity) {
        this.activity = activity;
        ResourceLoaderUtil.setContext(activity.getApplicationContext());
        Intent intent = activity.getIntent();
        Object bean = intent == null ? null : intent.getSerializableExtra(UpdateBean.EXTRA_BEAN);
        if (bean instanceof UpdateBean) {
            updateBean = (UpdateBean) bean;
            packageName = updateBean.getClientPackageName();
            clientVersionCode = updateBean.getClientVersionCode();
            promptText = updateBean.getClientAppName();
        }
    }

    @Override
    public void onBridgeActivityDestroy() {
        dismissDialog();
        activity = null;
    }

    @Override
    public boolean onBridgeActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onBridgeConfigurationChanged() {
        if (currentDialog != null) {
            BaseDialog dialog = currentDialog;
            dialog.dismiss();
            dialog.show(this);
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
    }
}
