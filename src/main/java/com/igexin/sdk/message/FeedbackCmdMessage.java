/*
 * Immutable value that carries one action result to the app: task id, action id, result text, time
 * and action code. All fields are final and set only in the constructor. Being Serializable, it
 * can be put into an Intent or Bundle as a serializable extra.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

/** Result of a message action, handed to the app's intent service. */
public class FeedbackCmdMessage implements Serializable {
    private final String taskId;
    private final String actionId;
    private final String result;
    private final long timestamp;
    private final int action;

    public FeedbackCmdMessage(String taskId, String actionId, String result, long timestamp, int action) {
        this.taskId = taskId;
        this.actionId = actionId;
        this.result = result;
        this.timestamp = timestamp;
        this.action = action;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returned exactly as the caller passed it; no unit conversion happens here.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getAction() {
        // No range check is made on the action code.
        return action;
    }
}
