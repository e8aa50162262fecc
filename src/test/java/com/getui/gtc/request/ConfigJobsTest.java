/*
 * Robolectric tests of config fetching against a local Loopback server. An HttpRequest sent
 * through RequestExecutor gets an answer whose "ext" part goes to the callback as global configs
 * and is also stored; a later execute returns that stored map at once.
 * RequestHelper.requestPsConfig posts the SdkInfo fields and hands back the answer's "ext" map.
 * ConfigFacade saves and reads configs locally, and for an SdkConfig with nothing stored it
 * returns null, fetches the config, tells its registered callbacks and stores the result.
 */
package com.getui.gtc.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.getui.gtc.Loopback;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dyc.config.ConfigFacade;
import com.getui.gtc.dyc.config.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** J7, J8, J9: config requests, their stored answers and the dynamic config facade. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The code under test takes its context from GtcProvider, so it is set before each test.
        GtcProvider.setContext(app);
    }

    @Test
    public void j7_sdkConfigAnswerReachesGlobalConfigFormAndIsStored() throws Exception {
        try (Loopback server = new Loopback()) {
            // The answer splits into "data", the SDK's own configs, and "ext", the global ones;
            // only {"g":"2"} is checked.
            server.answers.put("/cfg", "{\"data\":{\"a\":\"1\"},\"ext\":{\"g\":\"2\"}}".getBytes(StandardCharsets.UTF_8));
            List<Map<String, String>> applied = new CopyOnWriteArrayList<>();
            // the form DimConfigLoader overrides
            ConfigCallback loader = new ConfigCallback() {
                @Override
                public void onSuccess(Map<String, String> sdkConfigs, Map<String, String> globalConfigs) {
                    // Only the global configs are recorded; the SDK configs are ignored.
                    applied.add(globalConfigs);
                }
            };
            // withDefaults fills the request fields that the test does not set.
            HttpRequest request = new HttpRequest.Builder().moduleName("m7").url(server.url("/cfg")).withDefaults()
                    .callback(loader).build();
            // Nothing is stored yet, so the first execute returns an empty map and the answer
            // arrives later through the callback.
            assertTrue(RequestExecutor.execute(app, request).isEmpty());
            assertTrue(Loopback.await(() -> applied.size() == 1));
            assertEquals(Collections.singletonMap("g", "2"), applied.get(0));
            // the next start applies the stored global config at once
            assertEquals(Collections.singletonMap("g", "2"), RequestExecutor.execute(app, request));
        }
    }

    @Test
    public void j8_psConfigAsksWithSdkInfoAndHandsOnExt() throws Exception {
        try (Loopback server = new Loopback()) {
            server.answers.put("/ps", "{\"ext\":{\"x\":\"y\"}}".getBytes(StandardCharsets.UTF_8));
            List<Map<String, String>> got = new CopyOnWriteArrayList<>();
            SdkInfo info = new SdkInfo.Builder().moduleName("m8").appid("a8").cid("c8").version("v8")
                    .psUrl(server.url("/ps")).build();
            // The consumer receives the answer's "ext" map, {"x":"y"} here.
            RequestHelper.requestPsConfig(info, got::add);
            assertTrue(Loopback.await(() -> got.size() == 1));
            assertEquals(Collections.singletonMap("x", "y"), got.get(0));
            // The server records request bodies in arrival order, so index 0 is the one ps
            // request.
            String sent = server.requests.get(0);
            // The body is the failure message, so a failed check shows what was sent.
            assertTrue(sent, sent.contains("\"appId\":\"a8\"") && sent.contains("\"cid\":\"c8\"")
                    && sent.contains("\"version\":\"v8\""));
        }
    }

    @Test
    public void j9_facadeSavesFetchesAndChecksConfig() throws Exception {
        // The save and read go straight through local storage, without the server.
        ConfigFacade.saveConfig(app, "a", Collections.singletonMap("k", "v"));
        assertEquals(Collections.singletonMap("k", "v"), ConfigFacade.getConfig(app, "a"));
        assertTrue(ConfigFacade.getAllConfigs(app).containsKey("a"));
        // Nothing is stored for app id "id" and no API host is given, so the result is null.
        assertNull(ConfigFacade.getConfig(app, new SdkConfig.SdkConfigBuilder().setAppId("id").setAppSecret("s")
                .setRegion("r").build()));

        try (Loopback server = new Loopback()) {
            server.answers.put("/dyc", "{\"f\":\"on\"}".getBytes(StandardCharsets.UTF_8));
            List<String> told = new CopyOnWriteArrayList<>();
            // The recorded text joins the app id with the map's toString, for example "id9" and
            // {f=on} give "id9{f=on}".
            com.getui.gtc.dyc.config.ConfigCallback callback = (name, config) -> told.add(name + config);
            ConfigFacade.addCallback(app, callback);
            // The API host is the server's root and the path is "/dyc", so the request reaches the
            // answer set above.
            SdkConfig config = new SdkConfig.SdkConfigBuilder().setAppId("id9").setAppKey("k").setAppSecret("s")
                    .setRegion("r").setApiHost(server.url("")).setApiPath("/dyc").build();
            // The first read finds nothing stored, returns null and starts the fetch; the callback
            // and the second read below show that the answer was stored.
            assertNull(ConfigFacade.getConfig(app, config));
            assertTrue(Loopback.await(() -> told.size() == 1));
            assertEquals("id9{f=on}", told.get(0));
            assertTrue(server.requests.get(0).contains("\"region\":\"r\""));
            assertEquals(Collections.singletonMap("f", "on"), ConfigFacade.getConfig(app, config));
            // The callback is removed so that it does not stay registered with ConfigFacade.
            ConfigFacade.removeCallback(app, callback);
        }
    }
}
