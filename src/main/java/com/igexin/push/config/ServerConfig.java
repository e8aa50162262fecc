package com.igexin.push.config;

/** Server-side switches of the client's uploads. */
public final class ServerConfig {
    public static boolean biUploadEnabled = true;

    private ServerConfig() {
    }
}
