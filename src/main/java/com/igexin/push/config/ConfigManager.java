package com.igexin.push.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.push.core.PushConfig;
import com.igexin.push.core.command.idc.IdcUrlSelector;
import com.igexin.push.task.PushTask;

import org.json.JSONArray;
import org.json.JSONException;

/** Keeps the server config, the IDC list and the values the app set (heartbeat, socket timeout) across starts. */
public final class ConfigManager {
    private static final String PREFS = "igexin_push_config";
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    SharedPreferences prefs() {
        return PushConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Restores what was saved: the server config, the IDC list's URL, then the app's own values. */
    public void load() {
        SharedPreferences prefs = prefs();
        String response = prefs.getString("idc_response", null);
        if (response != null) {
            ConfigParser.parse(response, false);
        }
        String idcConfig = prefs.getString("idc_config", null);
        if (idcConfig != null) {
            try {
                SDKUrlConfig.setIdcConfigUrl(IdcUrlSelector.select(new JSONArray(idcConfig)));
            } catch (JSONException ignored) {
                // a broken copy is replaced by the next IDC answer
            }
        }
        RemoteConfig.heartbeatInterval = prefs.getInt("heartbeat", RemoteConfig.heartbeatInterval);
        RemoteConfig.socketTimeout = prefs.getInt("socket_timeout", RemoteConfig.socketTimeout);
    }

    /** Persists RemoteConfig.heartbeatInterval. */
    public static class SaveHeartbeatTask extends PushTask {
        private final ConfigManager manager;

        public SaveHeartbeatTask(ConfigManager manager) {
            this.manager = manager;
        }

        @Override
        public void execute() {
            manager.prefs().edit().putInt("heartbeat", RemoteConfig.heartbeatInterval).apply();
        }
    }

    /** Persists RemoteConfig.socketTimeout. */
    public static class SaveSocketTimeoutTask extends PushTask {
        private final ConfigManager manager;

        public SaveSocketTimeoutTask(ConfigManager manager) {
            this.manager = manager;
        }

        @Override
        public void execute() {
            manager.prefs().edit().putInt("socket_timeout", RemoteConfig.socketTimeout).apply();
        }
    }
}
