/*
 * Holds one push message's ids, a stop flag and its actions keyed by action id. The actions map is
 * returned live, so callers fill it and read it directly.
 */
package com.igexin.push.extension.mod;

import java.util.LinkedHashMap;
import java.util.Map;

/** A push message being run: its ids and its actions by action id. */
public class PushTaskBean {
    private String taskId;
    private String messageId;
    private String appid;
    private String id;
    private int currentActionid;
    private int perActionid;
    private boolean stop;
    /**
     * LinkedHashMap keeps insertion order, so iterating the actions follows the order they were
     * added.
     */
    private final Map<String, BaseActionBean> actions = new LinkedHashMap<>();

    public PushTaskBean() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The action that ran before becomes the previous one. */
    public void setCurrentActionid(int currentActionid) {
        // Example: after setCurrentActionid(3) and then setCurrentActionid(5), perActionid is 3
        // and currentActionid is 5.
        this.perActionid = this.currentActionid;
        this.currentActionid = currentActionid;
    }

    public int getPerActionid() {
        return perActionid;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public Map<String, BaseActionBean> getActions() {
        return actions;
    }

    public BaseActionBean getBaseAction(String actionId) {
        // Null when no action has that id.
        return actions.get(actionId);
    }
}
