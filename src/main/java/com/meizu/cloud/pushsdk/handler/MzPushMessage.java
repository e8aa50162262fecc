/*
 * Narrows a MessageV3 to the six values app code sees, copied once when the view is built: title,
 * content, task id, notify id, click type and the params JSON text, which
 * getSelfDefineContentString hands out unparsed.
 */
package com.meizu.cloud.pushsdk.handler;

/**
 * The app-facing view of a push message.
 */
public class MzPushMessage {
    private String title;
    private String content;
    private String taskId;
    private int notifyId;
    private int clickType;
    private String selfDefineContentString;

    /**
     * A null message yields an empty view, with null strings and zero ids, rather than null; later
     * changes to the MessageV3 do not reach an existing view.
     */
    public static MzPushMessage fromMessageV3(MessageV3 message) {
        MzPushMessage pushMessage = new MzPushMessage();
        if (message != null) {
            pushMessage.title = message.getTitle();
            pushMessage.content = message.getContent();
            pushMessage.taskId = message.getTaskId();
            pushMessage.notifyId = message.getNotifyId();
            pushMessage.clickType = message.getClickType();
            pushMessage.selfDefineContentString = message.getParamsJson();
        }
        return pushMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getClickType() {
        return clickType;
    }

    // JSON text of the app-defined extras
    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        // The params text shows under the label extras.
        return "MzPushMessage{title=" + title + ", content=" + content + ", taskId=" + taskId + ", notifyId=" + notifyId
                + ", extras=" + selfDefineContentString + "}";
    }
}
