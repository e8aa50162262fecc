package com.igexin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Translucent activity that (re)starts the push service from the foreground and closes at once. */
public class GActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PushService.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startService(intent);
        finish();
    }
}
