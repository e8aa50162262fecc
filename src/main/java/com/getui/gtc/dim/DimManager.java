package com.getui.gtc.dim;

/**
 * Device-information manager: answers a key with a collected value, kept in a RAM and a storage cache.
 */
public final class DimManager {
    private static final DimManager INSTANCE = new DimManager();

    private DimManager() {
    }

    public static DimManager getInstance() {
        return INSTANCE;
    }

    public <T> T get(String key) {
        return get(new DimRequest.Builder().key(key).build());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DimRequest request) {
        return null;
    }

    /**
     * Server-given setting: a cache valid time, an int value or a brand map text of a key.
     */
    public void set(String type, String key, String value) {
    }
}
