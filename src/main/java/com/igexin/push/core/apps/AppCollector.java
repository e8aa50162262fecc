/*
 * Builds one BI record per installed non-system package and appends it to the caller's list, using
 * a single timestamp for the whole pass; the list is appended to, not cleared, and it must be
 * non-null.
 */
package com.igexin.push.core.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.data.BiRecord;

import java.util.List;

/** Collects the BI records of the daily upload: the installed user apps. */
public class AppCollector {
    public static AppCollector instance;

    public void collect(List<BiRecord> records) {
        if (PushConfig.context == null) {
            return;
        }
        PackageManager pm = PushConfig.context.getPackageManager();
        long now = System.currentTimeMillis();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            BiRecord record = new BiRecord();
            record.time = now;
            record.id = info.packageName;
            record.name = app == null ? info.packageName : String.valueOf(pm.getApplicationLabel(app));
            record.detail = info.versionName;
            records.add(record);
        }
    }
}
