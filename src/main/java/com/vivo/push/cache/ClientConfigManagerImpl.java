package com.vivo.push.cache;

import android.content.Context;

/** The client's switches: debugging and whether push messages are taken. */
public final class ClientConfigManagerImpl {
    private static ClientConfigManagerImpl instance;
    private volatile boolean debug;
    private volatile boolean enablePush = true;

    private ClientConfigManagerImpl() {
    }

    public static synchronized ClientConfigManagerImpl getInstance(Context context) {
        if (instance == null) {
            instance = new ClientConfigManagerImpl();
        }
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Debugging is on when the switch is, or when the push service's flag asks for it (1). */
    public boolean isDebug(int flag) {
        return debug || flag == 1;
    }

    public boolean isEnablePush() {
        return enablePush;
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    /** Switches push off, as when no push service can take the app's commands. */
    public void clearPush() {
        enablePush = false;
    }
}
