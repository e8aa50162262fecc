package com.getui.gtc.request;

import java.util.Map;

/**
 * Answer of a config request. A result (data, ext) is also handed to onSuccess(sdkConfigs, globalConfigs),
 * and a failure to onFailure(String), so that either form can be overridden.
 */
public abstract class ConfigCallback {

    /**
     * @param result the raw answer
     */
    public void onSuccess(String result) {
    }

    public void onFailure(Exception ex) {
        onFailure(ex == null ? null : String.valueOf(ex.getMessage()));
    }

    /**
     * @param data the answer's per-SDK configs (null when it has none)
     * @param ext  the answer's global configs
     */
    public void onResult(Map<String, String> data, Map<String, String> ext) {
        onSuccess(data, ext);
    }

    public void onSuccess(Map<String, String> sdkConfigs, Map<String, String> globalConfigs) {
    }

    public void onFailure(String ext) {
    }
}
