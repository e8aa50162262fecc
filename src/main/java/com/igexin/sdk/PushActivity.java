package com.igexin.sdk;

import android.app.Activity;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.activity.ActivityCache;
import com.igexin.push.core.activity.PendingActivity;

/** Translucent host of an in-app page from a push message: shows the pending page whose id is in the extra. */
public class PushActivity extends Activity {

    private PendingActivity pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id = getIntent().getLongExtra(StringDecoder.decodeString("").intern(), 0L);
        pending = ActivityCache.getInstance().getActivity(id);
        if (pending == null) {
            finish();
            return;
        }
        pending.show(this);
    }

    @Override
    protected void onDestroy() {
        if (pending != null) {
            ActivityCache.getInstance().removeActivity(pending);
        }
        super.onDestroy();
    }
}
