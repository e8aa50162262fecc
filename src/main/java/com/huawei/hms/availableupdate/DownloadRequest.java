/*
 * Immutable description of one download, set once by the constructor and read through getters.
 * UpdateDownloader.download rejects a request that fails isValid with status 2201.
 */
package com.huawei.hms.availableupdate;

import android.text.TextUtils;

/** What to download: the package, its URL, its size in bytes and its SHA-256 (hex). */
public class DownloadRequest {
    private final String packageName;

    private final String url;

    private final int size;

    private final String sha256;

    public DownloadRequest(String packageName, String url, int size, String sha256) {
        this.packageName = packageName;
        this.url = url;
        this.size = size;
        this.sha256 = sha256;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    public String getSha256() {
        return sha256;
    }

    /**
     * The package name is not checked here; UpdateDownloader tests it separately. A size of 0 or
     * below, or a null or empty URL or hash, fails.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && size > 0 && !TextUtils.isEmpty(sha256);
    }
}
