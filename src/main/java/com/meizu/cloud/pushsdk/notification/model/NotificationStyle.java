package com.meizu.cloud.pushsdk.notification.model;

import org.json.JSONObject;

/**
 * Style codes of a notification (BaseStyleModel, InnerStyleLayout), the long text and the picture file.
 * JSON: {"base": n, "inner": n, "bigText": "...", "picture": "path"}.
 */
public class NotificationStyle {
    private int baseStyle;
    private int innerStyle;
    private String expandableText;
    private String picturePath;

    public NotificationStyle(int baseStyle, int innerStyle) {
        this.baseStyle = baseStyle;
        this.innerStyle = innerStyle;
    }

    public static NotificationStyle fromJson(JSONObject json) {
        NotificationStyle style = new NotificationStyle(json.optInt("base"), json.optInt("inner"));
        style.expandableText = json.optString("bigText", null);
        style.picturePath = json.optString("picture", null);
        return style;
    }

    public int getBaseStyle() {
        return baseStyle;
    }

    public int getInnerStyle() {
        return innerStyle;
    }

    public String getExpandableText() {
        return expandableText;
    }

    public void setExpandableText(String expandableText) {
        this.expandableText = expandableText;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
