/*
 * Keeps pending activity entries in a single process-wide map keyed by their id, so an activity
 * launched for an id can look its entry up later. Showing an entry stores it and then starts
 * PushActivity in a new task with the id as an intent extra; dismissing or removing an entry drops
 * it by that id.
 */
package com.igexin.push.core.activity;

import android.content.Intent;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.PushConfig;
import com.igexin.sdk.PushActivity;

import java.util.HashMap;
import java.util.Map;

public final class ActivityCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ActivityCache instance;
    /**
     * Keyed by getId(), so a second entry with the same id replaces the first.
     */
    private Map<Long, PendingActivity> activities = new HashMap<Long, PendingActivity>();

    private ActivityCache() {
    }

    public static ActivityCache getInstance() {
        if (instance == null) {
            instance = new ActivityCache();
        }
        return instance;
    }

    private void showActivity(PendingActivity pendingActivity) {
        if (pendingActivity == null) return;

        if (pendingActivity != null) {
            // Stored before startActivity so the launched PushActivity can already find the entry
            // through getActivity.
            activities.put(pendingActivity.getId(), pendingActivity);
        }
        
        Intent intent = new Intent(PushConfig.context, PushActivity.class);
        intent.putExtra(StringDecoder.decodeString("").intern(), pendingActivity.getId());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PushConfig.context.startActivity(intent);
    }

    private void dismissActivity(PendingActivity pendingActivity) {
        if (pendingActivity == null) return;

        removeActivity(pendingActivity);
    }

    /**
     * Returns null when no entry is stored for the id.
     */
    public final PendingActivity getActivity(Long taskId) {
        return activities.get(taskId);
    }

    private void storeActivity(PendingActivity pendingActivity) {
        if (pendingActivity != null) {
            activities.put(pendingActivity.getId(), pendingActivity);
        }
    }

    public final void removeActivity(PendingActivity pendingActivity) {
        if (pendingActivity != null) {
            activities.remove(pendingActivity.getId());
        }
    }
}
