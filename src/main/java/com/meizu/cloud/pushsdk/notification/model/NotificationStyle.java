/*
 * Holds the two style codes, the optional expanded text and the picture path of a notification. It
 * is built either directly from the codes and then filled by setters, or from a JSON object by
 * fromJson. AndroidTextNotification reads the text and AndroidPictureNotification reads the path
 * when they pick a BigText or BigPicture style.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONObject;

/**
 * Style codes of a notification (BaseStyleModel, InnerStyleLayout), the long text and the picture file.
 * JSON, under hidden keys: base style, inner style, big text, picture path.
 */
public class NotificationStyle {
    private int baseStyle;
    private int innerStyle;
    private String expandableText;
    private String picturePath;

    /**
     * The text and the picture path stay null until a setter or fromJson fills them.
     */
    public NotificationStyle(int baseStyle, int innerStyle) {
        this.baseStyle = baseStyle;
        this.innerStyle = innerStyle;
    }

    public static NotificationStyle fromJson(JSONObject json) {
        // optInt yields 0 for a missing key, which is the code of FLYME and of
        // EXPANDABLE_STANDARD.
        NotificationStyle style = new NotificationStyle(json.optInt(StringDecoder.decodeString("").intern()), json.optInt(StringDecoder.decodeString("").intern()));
        // The null fallback keeps an absent text null, so AndroidTextNotification uses the message
        // content instead.
        style.expandableText = json.optString(StringDecoder.decodeString("").intern(), null);
        style.picturePath = json.optString(StringDecoder.decodeString("").intern(), null);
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
