package com.huawei.updatesdk.events;

import com.huawei.updatesdk.util.intent.IntentWrapper;

/**
 * Receives the SDK's events: 0 final download state, 1 download progress, 2 install state.
 */
public interface EventListener {

    void onEvent(int type, IntentWrapper data);
}
