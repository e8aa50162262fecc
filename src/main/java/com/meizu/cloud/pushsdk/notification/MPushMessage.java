/*
 * A Serializable copy of a MessageV3's fields, so the message can travel as an intent extra;
 * StyledNotification puts it into each notification's click intent. from fills every field in one
 * pass. The class has no setters, so from is the only way to fill one.
 */
package com.meizu.cloud.pushsdk.notification;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The message a notification carries in its click intent.
 */
public class MPushMessage implements Serializable {
    private String taskId;
    private String seqId;
    private String pushTimestamp;
    private String title;
    private String content;
    // the token the message was sent to, checked again when the notification is clicked
    private String token;
    private int clickType;
    private String activity;
    private String webUrl;
    private String uriPackageName;
    private int notifyId;
    private HashMap<String, String> params;

    public static MPushMessage from(com.meizu.cloud.pushsdk.handler.MessageV3 message) {
        MPushMessage pushMessage = new MPushMessage();
        pushMessage.taskId = message.getTaskId();
        pushMessage.seqId = message.getSeqId();
        pushMessage.pushTimestamp = message.getPushTimestamp();
        pushMessage.title = message.getTitle();
        pushMessage.content = message.getContent();
        pushMessage.token = message.getToken();
        pushMessage.clickType = message.getClickType();
        pushMessage.activity = message.getActivity();
        pushMessage.webUrl = message.getWebUrl();
        pushMessage.uriPackageName = message.getUriPackageName();
        pushMessage.notifyId = message.getNotifyId();
        // Copied into a new HashMap, so later changes to the message's map don't reach this
        // object; a null map from getParams would throw a NullPointerException here.
        pushMessage.params = new HashMap<String, String>(message.getParams());
        return pushMessage;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getToken() {
        return token;
    }

    public int getClickType() {
        return clickType;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getUriPackageName() {
        return uriPackageName;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * Returns the field itself, so a caller that changes the map changes this message.
     */
    public HashMap<String, String> getParams() {
        return params;
    }
}
