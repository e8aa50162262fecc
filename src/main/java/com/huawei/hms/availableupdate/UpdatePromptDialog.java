/*
 * Builds an alert dialog whose text is a resource template formatted with the stored message. Its
 * positive button calls onConfirm and its negative button calls cancel, both inherited from
 * BaseDialog.
 */
package com.huawei.hms.availableupdate;

import android.app.AlertDialog;
import android.content.DialogInterface;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.utils.ResourceLoaderUtil;

public class UpdatePromptDialog extends BaseDialog {
    /**
     * Default text comes from a string resource. setMessage replaces it and must be called before
     * createDialog for the change to show.
     */
    public String message = ResourceLoaderUtil.getString(StringDecoder.decodeString("").intern());

    public void setMessage(String message2) {
        this.message = message2;
    }

    @Override
    public AlertDialog createDialog() {
        int messageId = ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
        int okButtonId = ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getDialogTheme());
        // getString(id, args) treats the resource at messageId as a format string and inserts
        // this.message as its argument.
        builder.setMessage(getActivity().getString(messageId, this.message));
        // Button labels are passed as resource ids, so the builder resolves them against the
        // activity's resources.
        builder.setPositiveButton(okButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                UpdatePromptDialog.this.onConfirm();
            }
        });
        builder.setNegativeButton(ResourceLoaderUtil.getStringId(StringDecoder.decodeString("").intern()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdatePromptDialog.this.cancel();
            }
        });
        return builder.create();
    }
}
