package com.vivo.push;

import android.content.Context;

/** Runs one command's handling with the app context set by whoever starts it. */
public abstract class ContextHandler implements Runnable {
    protected Context context;
    private final PushMessage message;

    public ContextHandler(PushMessage message) {
        this.message = message;
    }

    protected abstract void handleCommand(PushMessage message);

    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public final void run() {
        if (context != null) {
            handleCommand(message);
        }
    }
}
