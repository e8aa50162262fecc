package com.meizu.cloud.pushsdk.handler;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test receiver of push events: records "event:value" for each call. */
public class RecordingCallback implements HandlerCallback {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Object> values = new CopyOnWriteArrayList<>();

    private void record(String event, Object value) {
        events.add(event + ":" + value);
        values.add(value);
    }

    @Override public void onMessage(Context c, MzPushMessage m) { record("onMessage", m.getTaskId()); }
    @Override public void onMessage(Context c, String m) { record("onMessage", m); }
    @Override public void onMessageWithParams(Context c, String m, String p) { record("onMessageWithParams", m); }
    @Override public void onMessageIntent(Context c, Intent i) { record("onMessageIntent", i.getAction()); }
    @Override public void onNotificationClicked(Context c, MzPushMessage m) { record("onNotificationClicked", m.getTaskId()); }
    @Override public void onNotificationArrived(Context c, MzPushMessage m) { record("onNotificationArrived", m.getTaskId()); }
    @Override public void onStatusResult(Context c, boolean s) { record("onStatusResult", s); }
    @Override public void onTokenReceived(Context c, String t) { record("onTokenReceived", t); }
    @Override public void onRegisterStatus(Context c, RegisterStatus s) { record("onRegisterStatus", s.getPushId()); }
    @Override public void onUnRegister(Context c, UnRegisterStatus s) { record("onUnRegister", s.isUnRegisterSuccess()); }
    @Override public void onSwitchStatus(Context c, PushSwitchStatus s) { record("onSwitchStatus", s.getCode()); }
    @Override public void onSubTagsStatus(Context c, SubTagsStatus s) { record("onSubTagsStatus", s.getTags()); }
    @Override public void onSubAliasStatus(Context c, SubAliasStatus s) { record("onSubAliasStatus", s.getAlias()); }
    @Override public void onStringStatus(Context c, String s) { record("onStringStatus", s); }
    @Override public void configureBuilder(PushNotificationBuilder b) { }
}
