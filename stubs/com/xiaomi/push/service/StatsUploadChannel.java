// Stand-in for the push service's statistics upload channel, which lies outside the tree: the records handed to it
// are queued as the service would queue them for its server; nothing is sent.
package com.xiaomi.push.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class StatsUploadChannel {
    private static final List<String> QUEUED = new ArrayList<>();

    private StatsUploadChannel() {
    }

    public static synchronized void upload(Context context, List<String> records) {
        QUEUED.addAll(records);
    }

    /** The records queued so far, taken out of the queue. */
    public static synchronized List<String> take() {
        List<String> records = new ArrayList<>(QUEUED);
        QUEUED.clear();
        return records;
    }
}
