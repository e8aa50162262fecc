/*
 * Declares the callbacks app code implements to receive push events: message delivery in four
 * forms (a parsed MzPushMessage, raw text, text with a separate params string, or the whole
 * Intent), notification arrival and clicks, a received token, results of register, unregister,
 * switch, tag and alias requests, a plain boolean or string status, and a hook that receives the
 * PushNotificationBuilder.
 */
package com.meizu.cloud.pushsdk.handler;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * The app-side receiver of push events.
 */
public interface HandlerCallback {
    /**
     * MzPushMessage.fromMessageV3 in this package builds this view from a full MessageV3.
     */
    void onMessage(Context context, MzPushMessage message);

    void onMessage(Context context, String message);

    void onMessageWithParams(Context context, String message, String params);

    void onMessageIntent(Context context, Intent intent);

    void onNotificationClicked(Context context, MzPushMessage message);

    void onNotificationArrived(Context context, MzPushMessage message);

    void onStatusResult(Context context, boolean status);

    void onTokenReceived(Context context, String token);

    void onRegisterStatus(Context context, RegisterStatus status);

    void onUnRegister(Context context, UnRegisterStatus status);

    void onSwitchStatus(Context context, PushSwitchStatus status);

    void onSubTagsStatus(Context context, SubTagsStatus status);

    void onSubAliasStatus(Context context, SubAliasStatus status);

    void onStringStatus(Context context, String status);

    void configureBuilder(PushNotificationBuilder builder);
}
