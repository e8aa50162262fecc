/*
 * Keeps a duplicate-free list of config callbacks and calls each, in registration order, with
 * every fetched SDK config.
 */
package com.getui.gtc.dyc;

import com.getui.gtc.dyc.config.ConfigCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans config changes out to the registered callbacks.
 */
public final class ConfigDispatcher {
    private static final ConfigDispatcher INSTANCE = new ConfigDispatcher();
    /**
     * Copy-on-write, so dispatch walks a snapshot and callbacks may register or unregister while
     * it runs.
     */
    private final List<ConfigCallback> callbacks = new CopyOnWriteArrayList<>();

    private ConfigDispatcher() {
    }

    public static ConfigDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(ConfigCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(ConfigCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Package-private: inside this package ConfigStore.fetch is what calls it.
     */
    void dispatch(String sdkName, Map<String, String> config) {
        for (ConfigCallback callback : callbacks) {
            try {
                // A throwing callback is skipped; the rest still get the config.
                callback.onConfig(sdkName, config);
            } catch (Throwable ignore) {
            }
        }
    }
}
