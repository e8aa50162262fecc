package com.getui.gtc.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.crypto.CryptoUtils;
import com.getui.gtc.dyc.config.ConfigFacade;
import com.getui.gtc.entity.ConfigGroup;
import com.getui.gtc.fileutil.FileUtils;
import com.getui.gtc.log.LogUtils;
import com.getui.gtc.net.FileDownloader;
import com.getui.gtc.request.RequestHelper;
import com.getui.gtc.service.loader.ResultListener;
import com.getui.gtc.service.loader.SdkLoadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the registered SDKs and their plugins ("stubs"). refresh asks for the SDK's plugin config, saves it
 * (ConfigFacade, under the module name), and downloads, stores (encrypted with the item's secret) and loads each
 * enabled, not disabled, unexpired item. deleteStub unloads and deletes the plugin files of an app key.
 */
public final class StubManager {
    private static final String PLUGIN_DIR = "gtc_plugins";

    final Map<String, SdkInfo> sdks = new ConcurrentHashMap<>();
    final Map<String, PluginLoader> loaded = new ConcurrentHashMap<>();

    private StubManager() {
    }

    public void refresh(final SdkInfo sdkInfo) {
        sdks.put(String.valueOf(sdkInfo.getModuleName()), sdkInfo);
        Map<String, String> stored = RequestHelper.requestPsConfig(sdkInfo, new RequestHelper.ResultCallback() {
            @Override
            public void onResult(Map<String, String> config) {
                apply(sdkInfo, config);
            }
        });
        if (stored != null && !stored.isEmpty()) {
            apply(sdkInfo, stored);
        }
    }

    /**
     * Refreshes every registered SDK (TaskScheduler).
     */
    public void refreshAll() {
        for (SdkInfo sdkInfo : new ArrayList<>(sdks.values())) {
            try {
                refresh(sdkInfo);
            } catch (Throwable e) {
                LogUtils.warn(e);
            }
        }
    }

    public void deleteStub(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        loaded.remove(appKey);
        // load names the files appKey + "_" + ...: the bare key would also match another key that starts with it
        FileUtils.deleteWithPrefix(pluginDir().getAbsolutePath(), appKey + "_");
    }

    synchronized void apply(SdkInfo sdkInfo, Map<String, String> config) {
        Context context = GtcProvider.context();
        ConfigFacade.saveConfig(context, String.valueOf(sdkInfo.getModuleName()), config);
        ConfigGroup group = ConfigGroup.fromMap(config);
        if (group == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<ConfigGroup.ConfigItem> items = new ArrayList<>();
        for (int i = 0; i < group.items.size(); i++) {
            ConfigGroup.ConfigItem item = group.itemAt(i);
            if (item.enabled && !item.disabled && (item.expireTime == 0 || item.expireTime > now)) {
                items.add(item);
            } else if (item.disabled || (item.expireTime != 0 && item.expireTime <= now)) {
                deleteStub(item.appKey);
            }
        }
        for (ConfigGroup.ConfigItem item : items) {
            try {
                load(context, sdkInfo, item);
            } catch (Throwable e) {
                LogUtils.warn(e);
            }
        }
    }

    private void load(Context context, SdkInfo sdkInfo, final ConfigGroup.ConfigItem item) throws Exception {
        if (loaded.containsKey(item.appKey)) {
            return;
        }
        File dir = pluginDir();
        dir.mkdirs();
        File stored = new File(dir, item.appKey + "_" + item.itemId);
        String digest = "";
        if (!stored.exists()) {
            File download = new File(dir, item.appKey + "_download");
            FileDownloader.downloadFile(item, download.getAbsolutePath());
            digest = FileUtils.fileDigestHex(download.getAbsolutePath());
            CryptoUtils.encryptFile(download, stored, item.appSecret);
            FileUtils.delete(download);
            if (!stored.exists()) {
                return;
            }
        }
        final PluginLoader loader = new PluginLoader(item, stored);
        Pair<android.content.pm.ServiceInfo, Class> service = SdkLoadHandler.findServiceFor(context, stubClass(sdkInfo));
        SdkLoadHandler handler = new SdkLoadHandler(new ResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    loaded.put(item.appKey, loader);
                }
                LogUtils.info("plugin " + item.itemId + " loaded: " + success);
            }
        });
        handler.pushInterface = loader;
        handler.sendData(dir.getAbsolutePath(), item.name, item.appSecret, digest,
                service.first == null ? "" : service.first.name);
    }

    /** The first of the SDK's stub classes that is present: the app's service that extends it hosts the plugin. */
    private static Class stubClass(SdkInfo sdkInfo) {
        for (String className : sdkInfo.getStubs().keySet()) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException | LinkageError ignored) {
            }
        }
        return null;
    }

    private static File pluginDir() {
        return new File(GtcProvider.context().getFilesDir(), PLUGIN_DIR);
    }

    public static class InstanceHolder {
        private static final StubManager INSTANCE = new StubManager();

        public static StubManager getInstance() {
            return INSTANCE;
        }
    }
}
