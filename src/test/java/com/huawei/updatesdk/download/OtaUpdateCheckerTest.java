/*
 * Tests the update check against a loopback HTTPS server and against a port with nothing
 * listening. Each check runs off the test thread, and its single result reaches the static
 * callback on the main looper, which the test records as a string. The results show how failures
 * map to codes: an unreadable answer and a refused HTTPS connect give 1, a 503 gives 0, a refused
 * plain-HTTP connect gives 5, and no active network gives 3. The callback and request URL are
 * static, so tearDown clears both for later tests.
 */
package com.huawei.updatesdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.huawei.updatesdk.LoopbackHttps;
import com.huawei.updatesdk.core.server.task.bean.ServerRequest;
import com.huawei.updatesdk.service.appmgr.bean.UpdateInfo;
import com.huawei.updatesdk.service.otaupdate.UpdateCheckCallback;
import com.huawei.updatesdk.support.app.context.ContextProvider;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtaUpdateCheckerTest {
    /**
     * Synchronized because results are added by the callback while the test thread polls and reads
     * the list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContextProvider.class);
        OtaUpdateChecker.setOtaCallback(new UpdateCheckCallback() {
            @Override
            public void onUpdateInfo(UpdateInfo info) {
                results.add("info");
            }

            @Override
            public void onServerError(int responseCode) {
                results.add("serverError:" + responseCode);
            }

            @Override
            public void onCheckFailed(int responseCode) {
                results.add("checkFailed:" + responseCode);
            }
        });
    }

    @After
    public void tearDown() {
        OtaUpdateChecker.setOtaCallback(null);
        ServerRequest.setUrl(null);
    }

    /** Checks once and returns the one callback, after the pool's task and the main thread's delivery. */
    private String check(String url) throws InterruptedException {
        ServerRequest.setUrl(url);
        OtaUpdateChecker.checkUpdate(true);
        // Idling the main looper delivers results posted to it; the 30-second limit leaves room
        // for the retried requests.
        long deadline = System.currentTimeMillis() + 30000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A short wait and one more idle after the first result let any second callback arrive, so
        // the size check below catches a double delivery.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(results.toString(), 1, results.size());
        return results.remove(0);
    }

    @Test
    public void checkPostsToTheServerRetriesUnreadableAnswersAndCallsBackOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (LoopbackHttps server = new LoopbackHttps(200, "{}")) {
            // the answer's charset is a blank hidden name, so the body reads as none: an invalid answer, code 1,
            // tried 3 more times; the answer bean made for the blank method is not an update answer
            assertEquals("checkFailed:1", check(server.url()));
            // One first attempt plus three retries makes four requests, each logged with its
            // User-Agent header.
            assertEquals(4, server.userAgents.size());
            String userAgent = server.userAgents.get(0);
            // The header is the value UserAgent builds: the app's package name first and the
            // device brand last.
            assertTrue(userAgent, userAgent.startsWith(app.getPackageName()) && userAgent.endsWith(Build.BRAND));
        }
        try (LoopbackHttps server = new LoopbackHttps(503, "")) {
            assertEquals("checkFailed:0", check(server.url()));
            // A 503 answer is not retried: one request, and code 0 instead of 1.
            assertEquals(1, server.userAgents.size());
        }
    }

    @Test
    public void checkFailuresBeforeAnAnswer() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves it free with no
        // listener, so connects to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("checkFailed:1", check("https://127.0.0.1:" + closedPort + "/"));
        assertEquals("checkFailed:5", check("http://127.0.0.1:" + closedPort + "/"));
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        // With no active network the check reports 3, although the same HTTPS URL gave 1 while a
        // network was present.
        assertEquals("checkFailed:3", check("https://127.0.0.1:" + closedPort + "/"));
    }
}
