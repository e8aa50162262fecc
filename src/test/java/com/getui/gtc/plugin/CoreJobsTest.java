/*
 * Robolectric tests of the core that GtcProvider starts and GtcManager fronts. Before each test,
 * startProvider sets the context and seeds a stored device id, then creates the provider, so every
 * test begins with the core already running. The tests then check the core's shared singletons:
 * StubManager.InstanceHolder.sdks, DeviceIdManager's static fields and the app's files directory.
 * Work posted to the core runs later, so the tests wait either through the fetchCid helper or with
 * Loopback.await. Broadcasts and started services are read from the Robolectric shadow of the
 * application.
 */
package com.getui.gtc.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.getui.gtc.Loopback;
import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.api.GtcManager;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.db.ConfigStore;
import com.getui.gtc.dyc.config.ConfigFacade;
import com.getui.gtc.entity.ConfigGroup;
import com.getui.gtc.service.loader.SdkLoadHandler;
import com.getui.gtc.storage.IdCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J1, J2, J10, J11, J12, J17 (a plugin StubManager loads): the core started by the manifest's GtcProvider and used through the GtcManager front. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * The one Robolectric application is used as the context and for shadow lookups of broadcasts
     * and started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startProvider() {
        // a stored id (with a blank db name the id search of DbStore cannot run: getDatabasePath(""))
        GtcProvider.setContext(app);
        // This must happen before setupContentProvider, because the core started there reads this
        // id and j1 expects DeviceIdManager.deviceId to be "cid-1".
        ConfigStore.Holder.getInstance().stubConfig.deviceId = "cid-1";
        // the host creates the manifest's provider before the app starts; it starts the core
        Robolectric.setupContentProvider(GtcProvider.class);
    }

    /** Waits until the core's handler ran everything posted before (its posts run in order). */
    private static List<String> fetchCid() throws Exception {
        // The list is synchronized because onSuccess may run on the core's thread while the test
        // thread reads the list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // A count of one means the first onSuccess releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        GtcManager.getInstance().fetchCid(new GtcIdCallback.Stub() {
            @Override
            public void onSuccess(String cid) {
                seen.add(cid);
                done.countDown();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // onFailure does not count down, so a failure or a missing callback ends here as a failed
        // assertion after 10 seconds rather than a hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return seen;
    }

    @Test
    public void j1_providerStartsCoreWithIdAndOwnSdk() throws Exception {
        assertSame(app, GtcProvider.context());
        GtcManager.getInstance().start();
        // The core registers its own SDK under the key "" off the test thread, so the test waits
        // for the entry rather than reading it at once.
        assertTrue(Loopback.await(() -> StubManager.InstanceHolder.getInstance().sdks.containsKey("")));
        assertEquals("cid-1", DeviceIdManager.deviceId);
        assertEquals(app.getPackageName(), DeviceIdManager.appId);
        // The own SDK's cid mirrors the stored device id, which is "cid-1" here.
        assertEquals(DeviceIdManager.deviceId, StubManager.InstanceHolder.getInstance().sdks.get("").getCid());
    }

    @Test
    public void j2_fetchCidReturnsIdAndCallsBack() throws Exception {
        // With a null callback, fetchCid still returns the current id directly.
        String now = GtcManager.getInstance().fetchCid(null);
        assertEquals(DeviceIdManager.deviceId, now);
        // A one-element list shows that exactly one onSuccess, carrying the same id, had arrived
        // when the latch opened.
        assertEquals(Collections.singletonList(now), fetchCid());
    }

    @Test
    public void j10_removeExtLeavesUnparsedConfigs() throws Exception {
        // One entry under the key "" holds the JSON text {"x":1}.
        Map<String, String> config = Collections.singletonMap("", "{\"x\":1}");
        ConfigFacade.saveConfig(app, "s", config);
        // removeExt runs on the core's handler, so the fetchCid call below serves only to wait
        // until it has run.
        GtcManager.getInstance().removeExt("", new int[]{7});
        fetchCid();
        // blank JSON names: ConfigGroup parses no item, so nothing is removed
        assertEquals(config, ConfigFacade.getConfig(app, "s"));
    }

    @Test
    public void j10_deleteStubRemovesOnlyThatAppKeysFiles() throws Exception {
        // Plugin files live in gtc_plugins under the app's files directory, named by app key, an
        // underscore and a number.
        File dir = new File(app.getFilesDir(), "gtc_plugins");
        dir.mkdirs();
        File plugin = new File(dir, "k7_7");
        File other = new File(dir, "k70_3");
        // Both files must be newly created here, so that the result below comes from deleteStub
        // alone.
        assertTrue(plugin.createNewFile() && other.createNewFile());
        // "k70_3" also begins with "k7", so keeping it shows that the key is matched up to the
        // underscore and not as a plain prefix.
        StubManager.InstanceHolder.getInstance().deleteStub("k7");
        assertFalse(plugin.exists());
        assertTrue(other.exists());
    }

    /** The app's service that hosts a plugin. */
    public static class Host extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // The null binder means the service can only be started, never bound, which is all the
            // plugin load does.
            return null;
        }
    }

    @Test
    public void j17_loadedPluginStartsItsHostService() throws Exception {
        // as StubManager.load joins them; the cipher name is hidden, so only an empty stored file decrypts and the
        // provider class comes from the app's classes
        File dir = new File(app.getFilesDir(), "gtc_plugins");
        dir.mkdirs();
        // The stored file is named "k9_9" in the same key_number form.
        File stored = new File(dir, "k9_9");
        assertTrue(stored.createNewFile());
        ConfigGroup.ConfigItem item = new ConfigGroup.ConfigItem();
        item.appSecret = "s";
        // The item's name is the Host class, so the loaded plugin's service is Host.
        item.name = Host.class.getName();
        List<Boolean> results = new CopyOnWriteArrayList<>();
        // Each load result is appended to results; this handler is expected to report a single
        // true.
        SdkLoadHandler handler = new SdkLoadHandler(results::add);
        // PluginLoader is set as the push interface, so sendData's load goes through this item and
        // stored file.
        handler.pushInterface = new PluginLoader(item, stored);
        // The arguments are the plugin directory, the item's name and secret, an empty value and
        // the service class to start.
        handler.sendData(dir.getAbsolutePath(), item.name, item.appSecret, "", Host.class.getName());
        assertTrue(Loopback.await(() -> !results.isEmpty()));
        assertEquals(Collections.singletonList(true), results);
        // A successful load starts Host with startService, which the application shadow records.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Host.class.getName(), started.getComponent().getClassName());

        // a stored file with content stops at the hidden cipher name: nothing starts
        Files.write(stored.toPath(), new byte[]{1, 2});
        // loadSdk is called here directly on the test thread and returns false.
        assertFalse(new PluginLoader(item, stored).loadSdk(new Bundle()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void j11_j12_idCallbackBroadcastsAndLoadsSdk() throws Exception {
        // Loopback is a local server closed by try-with-resources; it records request bodies and
        // gives URLs for the SDK's plugin config address.
        try (Loopback server = new Loopback()) {
            // onSuccess sends two broadcasts at once: the first has the app package as its action,
            // the second has "act.X" with the package set and carries "cid-9" under the extra "".
            new IdCallback(app, "act.X", 5, "app-1").onSuccess("cid-9");
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(2, sent.size());
            assertEquals(app.getPackageName(), sent.get(0).getAction());
            assertEquals("act.X", sent.get(1).getAction());
            assertEquals(app.getPackageName(), sent.get(1).getPackage());
            assertEquals("cid-9", sent.get(1).getStringExtra(""));
            // The SdkInfo for key 5 is registered on the core's handler, so the test waits for
            // that handler before reading sdks.
            fetchCid();
            SdkInfo info = StubManager.InstanceHolder.getInstance().sdks.get("5");
            assertEquals("cid-9", info.getCid());
            // The action string passed to IdCallback ends up as the SdkInfo's version.
            assertEquals("act.X", info.getVersion());

            // J11: the front's loadSdk reaches StubManager.refresh, which asks the SDK's plugin config server
            GtcManager.getInstance().loadSdk(new SdkInfo.Builder().moduleName("m11").appid("a11").cid("c11")
                    .version("v11").psUrl(server.url("/ps")).build());
            // Exactly one request reaches the server once refresh has run.
            assertTrue(Loopback.await(() -> server.requests.size() == 1));
            // The body carries the appId given to the builder.
            assertTrue(server.requests.get(0).contains("\"appId\":\"a11\""));
        }
    }

    @Test
    public void j12_emptyCidSendsNothing() {
        // An empty cid ends onSuccess before any broadcast is sent.
        new IdCallback(app, "act.X", 6, "app-1").onSuccess("");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
