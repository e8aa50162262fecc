package com.huawei.hms.availableupdate;

/** Downloads an update package. */
public interface Downloader {
    void cancel();

    void download(DownloadListener listener, DownloadRequest request);
}
