package com.getui.gtc.dyc.config;

import java.util.Map;

/**
 * Told when an SDK's dynamic config changed.
 */
public interface ConfigCallback {
    void onConfig(String sdkName, Map<String, String> config);
}
