package com.huawei.hms.availableupdate;

/** A download that stopped because it was cancelled. */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
