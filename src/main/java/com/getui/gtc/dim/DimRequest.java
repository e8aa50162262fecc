/*
 * Immutable request passed to DimManager.get and made through Builder, which copies every field at
 * build time. Builder defaults are no key, no expired reserve, both valid times -1 and system
 * calls allowed. A Builder can be reused; later changes do not affect requests already built.
 */
package com.getui.gtc.dim;

/**
 * One request for a device-information value (see DimManager.get).
 * A cache valid time below 0 takes the configured default; 0 asks for a fresh value.
 */
public final class DimRequest {
    private final String key;
    private final boolean useExpiredCacheForReserve;
    private final long ramCacheValidTime;
    private final long storageCacheValidTime;
    private final AllowSysCall allowSysCall;

    /**
     * Package-private, so outside code gets requests only through Builder.build.
     */
    DimRequest(Builder builder) {
        this.key = builder.key;
        this.useExpiredCacheForReserve = builder.useExpiredCacheForReserve;
        this.ramCacheValidTime = builder.ramCacheValidTime;
        this.storageCacheValidTime = builder.storageCacheValidTime;
        this.allowSysCall = builder.allowSysCall;
    }

    public String getKey() {
        return key;
    }

    public boolean isUseExpiredCacheForReserve() {
        return useExpiredCacheForReserve;
    }

    public long getRamCacheValidTime() {
        return ramCacheValidTime;
    }

    public long getStorageCacheValidTime() {
        return storageCacheValidTime;
    }

    public AllowSysCall getAllowSysCall() {
        return allowSysCall;
    }

    public static class Builder {
        /**
         * Left null unless set; DimManager then fails the lookup and returns null.
         */
        private String key;
        private boolean useExpiredCacheForReserve;
        /**
         * -1 means take the configured time; DimManager treats every negative value the same way.
         */
        private long ramCacheValidTime = -1;
        private long storageCacheValidTime = -1;
        private AllowSysCall allowSysCall = AllowSysCall.ALL_ALLOW;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder useExpiredCacheForReserve(boolean use) {
            this.useExpiredCacheForReserve = use;
            return this;
        }

        public Builder ramCacheValidTime(long millis) {
            this.ramCacheValidTime = millis;
            return this;
        }

        public Builder storageCacheValidTime(long millis) {
            this.storageCacheValidTime = millis;
            return this;
        }

        /**
         * DimManager compares with ==, so passing null here acts like NOT_ALLOW.
         */
        public Builder allowSysCall(AllowSysCall allowSysCall) {
            this.allowSysCall = allowSysCall;
            return this;
        }

        public DimRequest build() {
            return new DimRequest(this);
        }
    }
}
