package com.getui.gtc.api;

import com.getui.gtc.core.GtcManager2;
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
            GtcManager2.InstanceHolder.getInstance();
        } catch (Throwable e) {
            try {
                LogUtils.error(e);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Registers an SDK; its plugins are refreshed.
     */
    public void loadSdk(SdkInfo sdkInfo) {
        GtcManager2.InstanceHolder.getInstance().submitSdkInfo(sdkInfo);
    }

    /**
     * Removes the plugins of the given item ids.
     */
    public void removeExt(String module, int[] ids) {
        GtcManager2.InstanceHolder.getInstance().deleteByIds(ids);
    }

    /**
     * @return the current cid; the callback gets it too (and again when the server changes it)
     */
    public String fetchCid(GtcIdCallback callback) {
        return GtcManager2.InstanceHolder.getInstance().fetchCid(callback);
    }
}
