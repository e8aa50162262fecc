package com.vivo.push.sdk;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.List;

/** What the app implements to hear from the push SDK. */
public interface PushMessageCallback {
    /** A notification arrived; true when the app shows it itself. */
    boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message);

    /** Whether the SDK may download the notification's pictures. */
    boolean isAllowNet(Context context);

    void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    void onTransmissionMessage(Context context, UnvarnishedMessage message);

    /** Topics or tags (and aliases) set: the result code and the request id. */
    void onSubscribeResult(Context context, int code, List<String> topics, List<String> aliases, String requestId);

    /** Topics or tags (and aliases) removed. */
    void onUnsubscribeResult(Context context, int code, List<String> topics, List<String> aliases, String requestId);

    /** The result of a command sent to the push service, by its request id. */
    void onCommandResult(Context context, String requestId, int code);
}
