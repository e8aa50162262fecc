package com.meizu.cloud.pushsdk.notification;

import android.content.Context;

/**
 * What the app may set on the notifications of its messages: icons and the package a click opens.
 */
public class PushNotificationBuilder {
    private final Context context;
    private String clickPackageName;
    private int statusBarIcon;
    private int largeIcon;

    public PushNotificationBuilder(Context context) {
        this.context = context;
    }


    public String getClickPackageName() {
        return clickPackageName;
    }

    public void setClickPackageName(String clickPackageName) {
        this.clickPackageName = clickPackageName;
    }

    public int getStatusBarIcon() {
        return statusBarIcon;
    }

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }
}
