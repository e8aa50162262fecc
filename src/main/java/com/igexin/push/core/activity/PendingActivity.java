package com.igexin.push.core.activity;

/** An in-app page of a push message, shown by com.igexin.sdk.PushActivity. */
public class PendingActivity {
    private final Long id;
    private final String key;

    public PendingActivity(Long id, String key) {
        this.id = id;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    /** The task id the page belongs to. */
    public String getKey() {
        return key;
    }
}
