/*
 * Holds the fields of one download with plain getters and setters; nothing is checked or derived,
 * so callers must keep the values consistent.
 */
package com.huawei.updatesdk.download;

/**
 * One download: where from, how big, its hash, and the progress so far.
 */
public class TaskInfo {

    private String downloadUrl;

    private long packageSize;

    private String fileHash;

    private String fileName;

    /**
     * Stored as given; no setter compares it with packageSize or resets it when the URL or file
     * changes.
     */
    private long progress;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
