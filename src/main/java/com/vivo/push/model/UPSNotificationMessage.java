/*
 * Holds the data for one notification as it is handed to the app, with a params map that is never
 * null.
 */
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification as the app sees it. Skip types: 1 open the app, 2 open a URL, 3 nothing to open, 4 an intent URI.
 */
public class UPSNotificationMessage {
    private long msgId;
    private String title;
    private String content;
    private String iconUrl;
    private int skipType;
    private String skipContent;
    /**
     * The map starts empty, and setParams replaces null with a new empty map, so getParams never
     * returns null.
     */
    private Map<String, String> params = new HashMap<>();

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getSkipType() {
        return skipType;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public void setSkipContent(String skipContent) {
        this.skipContent = skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // The given map is stored as it is, so later changes the caller makes to it show up here.
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    @Override
    public String toString() {
        // Joins the id, skip type, skip content and params with spaces and leaves out the title
        // and content; for example, id 12, type 1, no skip content and no params give "12 1 null
        // {}".
        return String.valueOf(msgId) + ' ' + skipType + ' ' + skipContent + ' ' + params;
    }
}
