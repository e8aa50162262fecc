package com.huawei.hms.availableupdate;

import java.io.File;

/** Receives the progress and the final status of a download. */
public interface DownloadListener {
    void onProgress(int status, int count, int total, File file);

    void onStatus(int status, DownloadRequest request);
}
