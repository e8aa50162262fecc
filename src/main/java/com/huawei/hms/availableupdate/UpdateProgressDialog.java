/*
 * Shows a non-cancelable dialog with a progress bar and a percentage label. A value stored with
 * setProgress before the dialog exists is applied when createDialog builds the view, and later
 * values are pushed with updateProgress. The back key listener keeps the first back key event from
 * reaching the dialog.
 */
package com.huawei.hms.availableupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.text.NumberFormat;

public class UpdateProgressDialog extends BaseDialog {
    public TextView progressText;

    public ProgressBar progressBar;

    /**
     * Last value passed to setProgress, applied once in createDialog; 0 until set.
     */
    public int progress = 0;

    public DialogInterface.OnKeyListener keyListener;

    public UpdateProgressDialog() {
        this.keyListener = new BackKeyListener();
    }

    public void setProgress(int i) {
        // Only stores the value; the visible widgets change through updateProgress.
        this.progress = i;
    }

    public void updateProgress(int i) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Until createDialog has found the views they are null and the call does nothing.
            if (this.progressText != null && this.progressBar != null) {
                this.progressBar.setProgress(i);
                // The value is read as a percentage: 42 becomes 0.42, which the locale's percent
                // format shows as, for example, 42%.
                this.progressText.setText(NumberFormat.getPercentInstance().format(((float) i) / 100.0f));
                return;
            }
            return;
        }
        // A warning is logged only when the activity is missing or finishing.
        HMSLog.w("", StringDecoder.decodeString("").intern());
    }

    @Override
    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getDialogTheme());
        View inflate = View.inflate(getActivity(), ResourceLoaderUtil.getLayoutId(StringDecoder.decodeString("").intern()), null);
        builder.setView(inflate);
        // The user cannot cancel the dialog, for example by touching outside it.
        builder.setCancelable(false);
        builder.setOnKeyListener(this.keyListener);
        this.progressBar = (ProgressBar) inflate.findViewById(ResourceLoaderUtil.getIdId(StringDecoder.decodeString("").intern()));
        this.progressText = (TextView) inflate.findViewById(ResourceLoaderUtil.getIdId(StringDecoder.decodeString("").intern()));
        // The views are looked up just above; without them this call would drop the stored
        // progress.
        updateProgress(this.progress);
        return builder.create();
    }

    // Consumes the back key so the dialog cannot be dismissed with it.
    public static class BackKeyListener implements DialogInterface.OnKeyListener {
        public BackKeyListener() {
        }

        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
            // The action is not checked, so both the press and the release of a first back key
            // event are consumed; repeats and other keys return false and are handled normally.
            if (i != 4 || keyEvent.getRepeatCount() != 0) {
                return false;
            }
            return true;
        }
    }
}
