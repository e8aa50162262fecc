/*
 * Stand-in for the push SDK's PushClient, the IPC client of HMS Core (outside code, not in this tree): it only holds
 * the app's context.
 */
package com.huawei.hms.aaid.task;

import android.content.Context;

public class PushClient {
    private final Context context;

    public PushClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
