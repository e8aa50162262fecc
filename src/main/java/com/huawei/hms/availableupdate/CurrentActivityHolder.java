/*
 * Keeps a process-wide, weakly held reference to a single Activity through the shared static
 * instance. register stores the activity only when no live one is held, unregister clears the
 * reference only for that same activity, and getActivity reads it back.
 */
package com.huawei.hms.availableupdate;

import android.app.Activity;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {
    public static final CurrentActivityHolder instance = new CurrentActivityHolder();

    /**
     * Weak so the holder does not keep a finished activity alive; null means nothing is
     * registered, and get() can also return null once the activity has been collected.
     */
    public WeakReference<Activity> activityRef;

    public final Activity getActivity() {
        WeakReference<Activity> weakReference = this.activityRef;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public boolean register(Activity activity) {
        String tag = StringDecoder.decodeString("").intern();
        HMSLog.i(tag, StringDecoder.decodeString("").intern());
        // Only one activity may be registered; a second one is finished right away.
        if (getActivity() != null) {
            activity.finish();
            HMSLog.i(tag, StringDecoder.decodeString("").intern());
            return false;
        }
        this.activityRef = new WeakReference<>(activity);
        return true;
    }

    public void unregister(Activity activity) {
        String tag = StringDecoder.decodeString("").intern();
        HMSLog.i(tag, StringDecoder.decodeString("").intern());
        Activity current = getActivity();
        // Clearing only on an equal activity means an unregister from an older or rejected
        // activity cannot drop the one currently held.
        if (activity != null && activity.equals(current)) {
            HMSLog.i(tag, StringDecoder.decodeString("").intern());
            this.activityRef = null;
        }
    }
}
