package com.getui.gtc.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.crypto.SecretEncryptor;
import com.getui.gtc.entity.ConfigGroup;
import com.getui.gtc.log.LogUtils;
import com.igexin.push.GtPushInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import dalvik.system.DexClassLoader;

/**
 * Loads one stored plugin: decrypts its file (stored by StubManager with the item's secret) next to it and
 * loads the item's provider class (item.name) through a class loader over that file (the app's classes first),
 * then starts the host service that SdkLoadHandler's Bundle names, handing it that Bundle.
 */
final class PluginLoader implements GtPushInterface {
    private final ConfigGroup.ConfigItem item;
    private final File storedFile;
    Class<?> provider;

    PluginLoader(ConfigGroup.ConfigItem item, File storedFile) {
        this.item = item;
        this.storedFile = storedFile;
    }

    @Override
    public boolean loadSdk(Bundle data) {
        try {
            Context context = GtcProvider.context();
            File jar = new File(storedFile.getParentFile(), storedFile.getName() + ".jar");
            try (FileInputStream in = new FileInputStream(storedFile); FileOutputStream out = new FileOutputStream(jar)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    byte[] raw = new byte[len];
                    System.arraycopy(buffer, 0, raw, 0, len);
                    out.write(SecretEncryptor.encrypt(raw, item.appSecret));
                }
            }
            ClassLoader loader = new DexClassLoader(jar.getAbsolutePath(), context.getCodeCacheDir().getAbsolutePath(),
                    null, context.getClassLoader());
            provider = loader.loadClass(item.name);
            // the Bundle's names are hidden (blank): the host service's name, written last, is the one value it keeps
            String service = data.getString(StringDecoder.decodeString("").intern());
            return context.startService(new Intent().setClassName(context, service).putExtras(data)) != null;
        } catch (Throwable e) {
            LogUtils.warn(e);
            return false;
        }
    }
}
