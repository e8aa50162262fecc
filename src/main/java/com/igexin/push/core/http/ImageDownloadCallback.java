package com.igexin.push.core.http;

import com.igexin.push.extension.mod.BaseActionBean;

/** Told when a notification image was saved (or could not be). */
public interface ImageDownloadCallback {
    void onSuccess(BaseActionBean bean);

    void onFailure();
}
