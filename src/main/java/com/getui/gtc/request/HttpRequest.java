package com.getui.gtc.request;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config request: who asks (module, app id, cid, version, device) and where.
 */
public final class HttpRequest {
    final String moduleName;
    final String url;
    final String appId;
    final String cid;
    final String version;
    final String osVersion;
    final String model;
    final ConfigCallback callback;

    HttpRequest(Builder builder) {
        this.moduleName = builder.moduleName;
        this.url = builder.url;
        this.appId = builder.appId;
        this.cid = builder.cid;
        this.version = builder.version;
        this.osVersion = builder.osVersion;
        this.model = builder.model;
        this.callback = builder.callback;
    }

    String toJson() throws JSONException {
        return new JSONObject().put("moduleName", moduleName).put("appId", appId).put("cid", cid)
                .put("version", version).put("osVersion", osVersion).put("model", model).toString();
    }

    public static class Builder {
        private String moduleName;
        private String url;
        private String appId;
        private String cid;
        private String version;
        private String osVersion;
        private String model;
        private ConfigCallback callback;

        public Builder moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        /**
         * Fills the fields not set: empty texts, and the device's OS version and model.
         */
        public Builder withDefaults() {
            moduleName = moduleName == null ? "" : moduleName;
            url = url == null ? "" : url;
            appId = appId == null ? "" : appId;
            cid = cid == null ? "" : cid;
            version = version == null ? "" : version;
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
            model = Build.MODEL == null ? "" : Build.MODEL;
            return this;
        }

        public Builder callback(ConfigCallback callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
