package com.igexin.sdk;

/** The app's push integration is incomplete (thrown by the manifest self-check). */
public class GetuiPushException extends Exception {

    public GetuiPushException(String message) {
        super(message);
    }
}
