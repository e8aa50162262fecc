package com.getui.gtc.api;

/**
 * Public front of the GTC core.
 */
public final class GtcManager {
    private static final GtcManager INSTANCE = new GtcManager();

    private GtcManager() {
    }

    public static GtcManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers an SDK; its plugins are refreshed.
     */
    public void loadSdk(SdkInfo sdkInfo) {
    }

    /**
     * Removes the plugins of the given item ids.
     */
    public void removeExt(String module, int[] ids) {
    }

    /**
     * @return the current cid; the callback gets it too (and again when the server changes it)
     */
    public String fetchCid(GtcIdCallback callback) {
        return null;
    }
}
