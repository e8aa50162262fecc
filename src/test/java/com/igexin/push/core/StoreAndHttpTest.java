package com.igexin.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.push.config.ConfigManager;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.cache.MessageStore;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.ActionConfig;
import com.igexin.push.core.http.IdcConfigHandler;
import com.igexin.push.core.http.ImageDownloadCallback;
import com.igexin.push.core.http.ImageDownloadHandler;
import com.igexin.push.extension.mod.BaseActionBean;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Core jobs J7 (settings), J8 (device-info upload) and J10 (HTTP exchanges). */
@RunWith(RobolectricTestRunner.class)
public class StoreAndHttpTest {
    private Application app;

    @AfterClass
    public static void tearDown() throws InterruptedException {
        CoreTestSupport.settle();
    }

    @Before
    public void setUp() {
        app = CoreTestSupport.seed();
        TaskExecutor.getInstance().start(app);
    }

    // J7: the device id is built from the android id and stays within the column size; a setter reports a change only once.
    @Test
    public void deviceIdAndSettersUpdatePushConfig() {
        PushConfig.androidId = "1234567890abcdef";
        PushConfig.deviceId = null;
        SettingsStore.generateDeviceId();
        assertTrue(PushConfig.deviceId.contains("1234567890abcdef"));
        assertTrue(PushConfig.deviceId.length() < 64);

        PushConfig.pollInterval = 0L;
        assertTrue(SettingsStore.getInstance().setPollInterval(60000L));
        assertEquals(60000L, PushConfig.pollInterval);
        assertFalse(SettingsStore.getInstance().setPollInterval(60000L));
    }

    // J7: the alias counter restarts on a new day and is capped per day (the bind itself is a hidden command).
    @Test
    public void aliasCountersAreSaved() {
        SettingsStore.getInstance().saveAliasDate("2026-12-15");
        SettingsStore.getInstance().saveAliasCount(3);
        assertEquals("2026-12-15", PushConfig.aliasDate);
        assertEquals(3, PushConfig.aliasCount);
    }

    // J8: the device-info upload counts itself, stores the message (type 5) and resets the counter after a day.
    @Test
    public void deviceInfoUploadIsCountedAndStored() throws Exception {
        MessageStore.getInstance().records.clear();
        PushConfig.reportCount = 0;
        PushConfig.lastReportTime = System.currentTimeMillis();
        PushConfig.clientKey = "key";

        PushCommandHandler.getInstance().uploadDeviceInfo();

        assertEquals(1, PushConfig.reportCount);
        assertTrue(CoreTestSupport.await(() -> !MessageStore.getInstance().records.isEmpty()));
        assertEquals(5, MessageStore.getInstance().records.get(0).type);

        PushConfig.reportCount = 6;
        PushConfig.lastReportTime = System.currentTimeMillis() - 2 * 86400000L;
        PushCommandHandler.getInstance().uploadDeviceInfo();
        assertEquals(1, PushConfig.reportCount);
        MessageStore.getInstance().records.clear();
    }

    // J10: a downloaded notification image is saved as PNG, its path set on the action and the callback told.
    @Test
    public void imageDownloadSavesPngAndCallsBack() throws IOException {
        File dir = Files.createTempDirectory("img").toFile();
        PushConfig.imageCacheDir = dir.getPath() + "/";
        ActionConfig config = new ActionConfig();
        List<BaseActionBean> done = new ArrayList<>();
        ImageDownloadHandler handler = new ImageDownloadHandler("http://127.0.0.1/", "icon", "src", config,
            ImageDownloadHandler.TYPE_ICON, new ImageDownloadCallback() {
                @Override
                public void onSuccess(BaseActionBean bean) {
                    done.add(bean);
                }

                @Override
                public void onFailure() {
                }
            });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        handler.onResponse(png.toByteArray());

        assertEquals(dir.getPath() + "/icon", config.path);
        assertTrue(new File(config.path).exists());
        assertEquals(1, done.size());
    }

    // J10: a failed IDC request stamps the session time so the next try waits.
    @Test
    public void idcFailureStampsSessionTime() {
        PushConfig.sessionTime = 0L;
        new IdcConfigHandler("http://127.0.0.1/", new JSONArray()).onError(new IOException("down"));
        assertTrue(PushConfig.sessionTime > 0L);
    }

    // J10: an IDC answer (base64 of the encrypted config) is parsed, the session time cleared and the IDC list kept:
    // the next start takes its URL again.
    @Test
    public void idcAnswerIsAppliedAndRestored() throws Exception {
        PushConfig.cipherKey = "k";
        PushConfig.sessionTime = 5L;
        byte[] config = ByteCipher.encrypt("{}".getBytes(), "k");
        new IdcConfigHandler("http://127.0.0.1/", new JSONArray().put("http://127.0.0.1:1/idc"))
            .onResponse(Base64.encode(config, Base64.DEFAULT));
        assertEquals(0L, PushConfig.sessionTime);

        SDKUrlConfig.setIdcConfigUrl(null);
        ConfigManager.getInstance().load();
        assertEquals("http://127.0.0.1:1/idc", SDKUrlConfig.getIdcConfigUrl());
        SDKUrlConfig.setIdcConfigUrl(null);
    }
}
