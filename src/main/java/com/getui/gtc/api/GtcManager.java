package com.getui.gtc.api;

import com.getui.gtc.core.GtcCore;
import com.getui.gtc.log.LogUtils;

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
     * Starts the core (GtcProvider does in the main process); later calls do nothing.
     */
    public void start() {
        try {
            GtcCore.InstanceHolder.getInstance();
        } catch (Throwable e) {
            failed(e);
        }
    }

    /**
     * Registers an SDK; its plugins are refreshed.
     */
    public void loadSdk(SdkInfo sdkInfo) {
        try {
            GtcCore.InstanceHolder.getInstance().submitSdkInfo(sdkInfo);
        } catch (Throwable e) {
            failed(e);
        }
    }

    /**
     * Removes the plugins of the given item ids.
     */
    public void removeExt(String module, int[] ids) {
        try {
            GtcCore.InstanceHolder.getInstance().deleteByIds(ids);
        } catch (Throwable e) {
            failed(e);
        }
    }

    /**
     * @return the current cid; the callback gets it too (and again when the server changes it)
     */
    public String fetchCid(GtcIdCallback callback) {
        try {
            return GtcCore.InstanceHolder.getInstance().fetchCid(callback);
        } catch (Throwable e) {
            failed(e);
            return null;
        }
    }

    /**
     * The core could not start (see start): the caller goes on without it.
     */
    private static void failed(Throwable e) {
        try {
            LogUtils.error(e);
        } catch (Throwable ignore) {
        }
    }
}
