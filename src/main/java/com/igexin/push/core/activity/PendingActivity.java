package com.igexin.push.core.activity;

import android.app.Activity;
import android.widget.TextView;

/** An in-app page of a push message, shown by com.igexin.sdk.PushActivity. */
public class PendingActivity {
    private final Long id;
    private final String key;
    private final String content;

    public PendingActivity(Long id, String key, String content) {
        this.id = id;
        this.key = key;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    /** The task id the page belongs to. */
    public String getKey() {
        return key;
    }

    /** Shows the page's text in the activity. */
    public void show(Activity activity) {
        TextView view = new TextView(activity);
        view.setText(content);
        activity.setContentView(view);
    }
}
