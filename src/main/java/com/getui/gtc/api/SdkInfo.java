/*
 * Carries an SDK's registration data, built through Builder. Each setter stores one field and
 * returns the builder for chaining, and build passes the builder to the SdkInfo constructor. Unset
 * fields stay null, and the stubs map starts empty.
 */
package com.getui.gtc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK registering with GTC: its module name, version, app id, cid, plugin config address and plugin stubs.
 */
public final class SdkInfo {
    private final String moduleName;
    private final String version;
    private final String appid;
    private final String cid;
    private final String psUrl;
    private final Map<String, Boolean> stubs;

    SdkInfo(Builder builder) {
        this.moduleName = builder.moduleName;
        this.version = builder.version;
        this.appid = builder.appid;
        this.cid = builder.cid;
        this.psUrl = builder.psUrl;
        // The map is shared, not copied. Later addStub calls on the same builder change this
        // SdkInfo's stubs, and two builds from one builder share one map.
        this.stubs = builder.stubs;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersion() {
        return version;
    }

    public String getAppid() {
        return appid;
    }

    public String getCid() {
        return cid;
    }

    public String getPsUrl() {
        return psUrl;
    }

    /**
     * @return stub class name to its flag
     */
    public Map<String, Boolean> getStubs() {
        return stubs;
    }

    public static class Builder {
        private String moduleName;
        private String version;
        private String appid;
        private String cid;
        private String psUrl;
        private final Map<String, Boolean> stubs = new HashMap<>();

        public Builder moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder psUrl(String psUrl) {
            this.psUrl = psUrl;
            return this;
        }

        public Builder addStub(String className, boolean flag) {
            // A repeated class name replaces the earlier flag, since the map keeps one entry per
            // key.
            stubs.put(className, flag);
            return this;
        }

        public SdkInfo build() {
            return new SdkInfo(this);
        }
    }
}
