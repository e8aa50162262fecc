package com.huawei.hms.availableupdate;

import android.app.Activity;

import apkmanager.stringen.v1.H4029e307;

import com.huawei.hms.support.log.HMSLog;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {
    public static final CurrentActivityHolder instance = new CurrentActivityHolder();

    public WeakReference<Activity> activityRef;

    public final Activity getActivity() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public boolean register(Activity activity) {
        String tag = H4029e307._se_v1("").intern();
        HMSLog.i(tag, H4029e307._se_v1("").intern());
        // Only one activity may be registered; a second one is finished right away.
        if (getActivity() != null) {
            activity.finish();
            HMSLog.i(tag, H4029e307._se_v1("").intern());
            return false;
        }
        this.activityRef = new WeakReference<>(activity);
        return true;
    }

    public void unregister(Activity activity) {
        String tag = H4029e307._se_v1("").intern();
        HMSLog.i(tag, H4029e307._se_v1("").intern());
        Activity current = getActivity();
        if (activity != null && activity.equals(current)) {
            HMSLog.i(tag, H4029e307._se_v1("").intern());
            this.activityRef = null;
        }
    }
}
