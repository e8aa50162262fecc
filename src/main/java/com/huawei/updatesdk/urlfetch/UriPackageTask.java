/*
 * Reads a single value from a content provider on a background thread and records it.
 * doInBackground queries the URI and takes the named column from the first row. It then sets that
 * value as the service country in UpdateSettings and saves it in SettingsStore with the current
 * time, both under key. An empty URI, a null or empty cursor, or a failed query returns null and
 * stores nothing.
 */
package com.huawei.updatesdk.urlfetch;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.base.log.ErrorLog;
import com.huawei.updatesdk.core.common.log.impl.writer.Logger;
import com.huawei.updatesdk.service.otaupdate.UpdateSettings;
import com.huawei.updatesdk.support.storage.SettingsStore;

public class UriPackageTask extends AsyncTask<Void, Void, String> {


    /**
     * Content URI to query; null or empty makes the task return null at once.
     */
    private String uriString;

    /**
     * SettingsStore key under which both the value and the time it was read are saved.
     */
    private String key;


    public UriPackageTask(String uriString, String key) {
        this.uriString = uriString;
        this.key = key;

    }


    @Override
    protected String doInBackground(Void... voids) {
        String packageName = null;
        String logTag = StringDecoder.decodeString("").intern();
        String exceptionStr = StringDecoder.decodeString("").intern();
        if (TextUtils.isEmpty(uriString)) {
            return packageName;
        }

        Uri uri = Uri.parse(uriString);
        Cursor cursor = null;

        try {
            cursor = ContextProvider.getInstance().getContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; any later rows are ignored.
                    packageName = cursor.getString(cursor.getColumnIndex(StringDecoder.decodeString("").intern()));
                    UpdateSettings.getInstance().setServiceCountry(packageName);
                    // The time is stored before the value, both under the same key.
                    SettingsStore.getInstance().putTime(key, System.currentTimeMillis());
                    SettingsStore.getInstance().putString(key, packageName);
                } else {
                    ErrorLog.warn(logTag, StringDecoder.decodeString("").intern());
                }
            } else {
                ErrorLog.warn(logTag, StringDecoder.decodeString("").intern());
            }
        } catch (Exception e) {
            ErrorLog.warn(logTag, StringDecoder.decodeString("").intern() + e.toString());
        } finally {
            // Closed in finally so the cursor is released on the success, empty and exception
            // paths alike.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.error(logTag, exceptionStr);
                }
            }
        }
        return packageName;
    }


}
