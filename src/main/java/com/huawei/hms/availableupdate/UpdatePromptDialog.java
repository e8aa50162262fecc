package com.huawei.hms.availableupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apkmanager.stringen.v1.H4029e307;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class UpdatePromptDialog extends BaseDialog {
    public String message = ResourceLoaderUtil.getString(H4029e307._se_v1("").intern());

    public void setMessage(String message2) {
        this.message = message2;
    }

    @Override
    public AlertDialog createDialog() {
        int messageId = ResourceLoaderUtil.getStringId(H4029e307._se_v1("").intern());
        int okButtonId = ResourceLoaderUtil.getStringId(H4029e307._se_v1("").intern());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getDialogTheme());
        builder.setMessage(getActivity().getString(messageId, this.message));
        builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                UpdatePromptDialog.this.onConfirm();
            }
        });
        builder.setNegativeButton(ResourceLoaderUtil.getStringId(H4029e307._se_v1("").intern()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdatePromptDialog.this.cancel();
            }
        });
        return builder.create();
    }
}
