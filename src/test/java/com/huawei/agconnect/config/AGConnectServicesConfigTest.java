package com.huawei.agconnect.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.JsonProcessingFactory;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AGConnectServicesConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** J5: set values are read back typed, under either path form; unknown paths give the default. */
    @Test
    public void setParamThenReadTyped() {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        assertSame(config, AGConnectServicesConfig.fromContext(context));
        config.setParam("/client/k", "42");
        config.setParam("flag", "true");
        assertEquals(42, config.getInt("client/k"));
        assertEquals(42, config.getInt("//client/k"));
        assertTrue(config.getBoolean("flag"));
        assertEquals("d", config.getString("none", "d"));
        assertEquals(7, config.getInt("none", 7));
        assertEquals(AGCRoutePolicy.UNKNOWN, config.getRoutePolicy());
    }

    /**
     * J5: a processor registered under a path with a leading slash answers that path in either form; the JSON overlay
     * needs the hidden separator, so it gives defaults.
     */
    @Test
    public void processorAndOverlay() {
        AGConnectServicesConfig config = new com.huawei.agconnect.config.secure.ServicesConfigImpl(context, "x.y");
        config.overlayWith(new ByteArrayInputStream("{\"a\":{\"b\":\"v\"}}".getBytes()));
        JsonProcessingFactory.registerProcessor("/agcgw/url", c -> c.getPackageName() + "!");
        try {
            AGConnectServicesConfig shared = AGConnectServicesConfig.fromContext(context);
            assertEquals(context.getPackageName() + "!", shared.getString("/agcgw/url", "d"));
            assertEquals("x.y!", config.getString("agcgw/url"));
            assertEquals("d", config.getString("/a/b", "d"));
        } finally {
            JsonProcessingFactory.getProcessors().clear();
        }
    }
}
