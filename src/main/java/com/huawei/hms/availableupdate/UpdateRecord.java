/*
 * Holds the resume state of a download and persists it in SharedPreferences, in a file named from
 * a decoded prefix plus appId, one file per appId. load fills the fields, falling back to empty
 * strings and zeros when keys are absent. setValues starts a new record, saveDownloaded updates
 * the byte count and writes all four fields, and matches decides whether the stored record can
 * resume a given request.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.StringDecoder;

/** The saved state of a download: its URL, size, checksum and the bytes downloaded so far. */
public class UpdateRecord {
    public String url;
    public int size;
    public String checksum;
    public int downloaded;

    public int getDownloaded() {
        return this.downloaded;
    }

    public void saveDownloaded(Context context, int downloaded, String appId) {
        this.downloaded = downloaded;
        save(context, appId);
    }

    public void load(Context context, String appId) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decodeString("").intern() + appId, 0);
        this.url = sharedPreferences.getString(StringDecoder.decodeString("").intern(), "");
        this.size = sharedPreferences.getInt(StringDecoder.decodeString("").intern(), 0);
        this.checksum = sharedPreferences.getString(StringDecoder.decodeString("").intern(), "");
        this.downloaded = sharedPreferences.getInt(StringDecoder.decodeString("").intern(), 0);
    }

    public void setValues(String url, int size, String checksum) {
        this.url = url;
        this.size = size;
        this.checksum = checksum;
        // A new target starts from zero downloaded bytes, and nothing is written until save or
        // saveDownloaded runs.
        this.downloaded = 0;
    }

    public int getSize() {
        return this.size;
    }

    public final void save(Context context, String appId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(StringDecoder.decodeString("").intern() + appId, 0).edit();
        editor.putString(StringDecoder.decodeString("").intern(), this.url);
        editor.putInt(StringDecoder.decodeString("").intern(), this.size);
        editor.putString(StringDecoder.decodeString("").intern(), this.checksum);
        editor.putInt(StringDecoder.decodeString("").intern(), this.downloaded);
        // commit writes synchronously and blocks the calling thread; its boolean result is
        // ignored.
        editor.commit();
    }

    public boolean matches(String url, int size, String checksum) {
        // Resume needs equal url, size and checksum and a count not past size. For example, stored
        // size 100 with 40 downloaded matches the same url, size 100 and checksum, but 120
        // downloaded or a requested size of 200 does not. Null arguments never match.
        return url != null && checksum != null && this.url != null && this.url.equals(url) && this.size == size && this.checksum != null && this.checksum.equals(checksum) && this.downloaded <= this.size;
    }
}
