package com.getui.gtc.service.loader;

/**
 * Told whether a plugin SDK was loaded.
 */
public interface ResultListener {
    void onResult(boolean success);
}
