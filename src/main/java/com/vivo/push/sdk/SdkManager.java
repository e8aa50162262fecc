package com.vivo.push.sdk;

/** Records what the push service ordered about the app's own push components. */
public final class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();
    private volatile boolean receiverDisabled;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void onReceiverDisabled() {
        receiverDisabled = true;
    }

    public boolean isReceiverDisabled() {
        return receiverDisabled;
    }
}
