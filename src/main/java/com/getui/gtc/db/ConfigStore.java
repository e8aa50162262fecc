package com.getui.gtc.db;

/**
 * Holds the persisted StubConfig, loaded on first use.
 */
public class ConfigStore {
    public final StubConfig stubConfig = new StubConfig();

    private ConfigStore() {
    }

    public static class Holder {
        private static final ConfigStore INSTANCE = new ConfigStore();

        public static ConfigStore getInstance() {
            return INSTANCE;
        }
    }
}
