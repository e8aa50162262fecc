/*
 * Fetches IDC configuration. The response is Base64-decoded, decrypted with PushConfig.cipherKey,
 * logged, saved asynchronously and parsed; then the JSON config array is saved and used to pick
 * the next IDC config URL. The array from the constructor sits in a static field shared by every
 * instance, so the most recently constructed handler decides what is saved. Success sets the
 * session time to 0, while a failed step or a failed request records the current time instead.
 */
package com.igexin.push.core.http;

import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.push.core.PushConfig;
import com.igexin.push.config.ConfigManager;
import com.igexin.push.config.ConfigParser;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.config.SaveIdcConfigTask;
import com.igexin.push.config.SaveIdcResponseTask;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.idc.IdcUrlSelector;
import com.igexin.push.e.http.HttpRequest;

import org.json.JSONArray;

public final class IdcConfigHandler extends HttpRequest {

    public static final String EMPTY = "";

    public static JSONArray idcConfig;

    public IdcConfigHandler(String url, JSONArray config) {
        super(url);
        idcConfig = config;
    }

    private static void setIdcConfig(JSONArray config) {
        idcConfig = config;
    }

    @Override
    public final void onResponse(byte[] result) {

        // A null body does nothing and leaves the session time unchanged.
        if (result != null) {
            try {
                byte[] buffer = Base64.decode(result, Base64.DEFAULT);
                buffer = ByteCipher.decrypt(buffer, PushConfig.cipherKey);
                String idcConfigUrl = new String(buffer);

                DebugLog.log(StringDecoder.decodeString(EMPTY).intern() + idcConfigUrl);

                ConfigManager configManager = ConfigManager.getInstance();
                TaskExecutor.getInstance().submit(new SaveIdcResponseTask(configManager, idcConfigUrl), true, false);

                // Parsing runs on this thread after the raw text is queued for saving, so a parse
                // error still leaves that save task submitted.
                ConfigParser.parse(idcConfigUrl, true);

                SettingsStore.getInstance().setSessionTime(0);

                /* 请求成功，保存当前的idc配置 */
                TaskExecutor.getInstance().submit(new SaveIdcConfigTask(ConfigManager.getInstance(), idcConfig.toString()), true, false);
                SDKUrlConfig.setIdcConfigUrl(IdcUrlSelector.select(idcConfig));
            } catch (Exception e) {
                // Records the failure time before rethrowing, so the caller still receives the
                // exception.
                SettingsStore.getInstance().setSessionTime(System.currentTimeMillis());
                throw e;
            }
        }
    }

    @Override
    public final int getRequestType() {

        return 0;
    }

    @Override
    public final void onError(Exception e) {
        SettingsStore.getInstance().setSessionTime(System.currentTimeMillis());
        DebugLog.log(StringDecoder.decodeString(EMPTY).intern() + e.toString());
    }
}
