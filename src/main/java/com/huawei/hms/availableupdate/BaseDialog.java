package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.app.AlertDialog;

/** A dialog of an update flow: confirming it detaches the flow's state, cancelling it attaches it. */
public abstract class BaseDialog {
    private UpdateFlowBase flow;

    private AlertDialog dialog;

    public abstract AlertDialog createDialog();

    public void show(UpdateFlowBase flow) {
        this.flow = flow;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = createDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public Activity getActivity() {
        return flow == null ? null : flow.getActivity();
    }

    /** The dialog theme: 0 takes the activity's alert dialog theme. */
    public int getDialogTheme() {
        return 0;
    }

    public void onConfirm() {
        if (flow != null) {
            flow.onStateDetached(this);
        }
    }

    public void cancel() {
        if (flow != null) {
            flow.onStateAttached(this);
        }
    }
}
