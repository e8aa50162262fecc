package com.meizu.cloud.pushsdk.http;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the encrypted channel sets up its keys and stops at the blank endpoint URL. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    @Test
    public void requestStopsAtBlankEndpoint() {
        HttpRequester requester = HttpRequester.getInstance(RuntimeEnvironment.getApplication());
        // the key store no longer fails on its absent numeric setting
        assertNotNull(KeyManager.getInstance());
        assertNull(requester.sendRequest("POST", null, "{\"type\":1}"));
    }
}
