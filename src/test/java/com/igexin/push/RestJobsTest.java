/*
 * Exercises a range of SDK helpers, each through its public entry. They are signed HTTP requests,
 * RC4 and the log sink, manifest checks, the daily device-info upload, file helpers, quiet hours
 * and device policy, callbacks to the app's intent service, job scheduling, and the frame codec
 * with reconnect back-off. PushConfig gets the application context before each test. tearDown
 * zeroes the quiet-hour settings; the other static fields set here, such as cid, textFilePath and
 * the BackoffState flags, stay as the tests leave them.
 */
package com.igexin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.igexin.base.job.JobHelper;
import com.igexin.base.util.crypto.Rc4;
import com.igexin.log.sink.LogBuffer;
import com.igexin.push.c.SteppedReconnectDelay;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.BackoffState;
import com.igexin.push.core.filestore.FileKeyValueStore;
import com.igexin.push.e.http.HttpRequest;
import com.igexin.push.e.http.SignedHttpTask;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.util.DeviceInfo;
import com.igexin.push.util.FileHelper;
import com.igexin.push.util.NetworkUtils;
import com.igexin.sdk.GetuiPushException;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs J5 and J7-J13 of the non-core SDK part, each through its own entry. */
@RunWith(RobolectricTestRunner.class)
public class RestJobsTest {

    @Before
    public void setUp() {
        PushConfig.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SdkConfig.silentDuration = 0;
        SdkConfig.silentStartHour = 0;
    }

    /**
     * Today's date at the given hour and minute; the seconds and milliseconds stay those of now,
     * which does not change the hour checks.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void signedRequestEndsInOneErrorWithoutReachingTheServer() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port, and the handler counts every request that
        // arrives.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            List<Exception> errors = new ArrayList<>();
            int[] responses = new int[1];
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/x") {
                @Override
                public void onResponse(byte[] data) {
                    responses[0]++;
                }

                @Override
                public void onError(Exception e) {
                    errors.add(e);
                }

                @Override
                public int getRequestType() {
                    return 1;
                }
            };
            // execute runs on the calling thread, so the outcome can be checked at once: exactly
            // one error, no response, and no request reaching the server.
            new SignedHttpTask(request).execute();
            assertEquals(1, errors.size());
            assertEquals(0, responses[0]);
            assertEquals(0, hits.get());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void rc4AndLogSinkForwardToTheAppLogger() {
        byte[] out = Rc4.crypt("Plaintext".getBytes(), "Key".getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : out) {
            hex.append(String.format("%02X", b));
        }
        // This is the known RC4 output for key "Key" and plaintext "Plaintext"; since RC4 XORs a
        // keystream into the data, the same call with the same key decrypts it.
        assertEquals("BBF316E8D940AF0AD3", hex.toString());
        assertEquals("Plaintext", new String(Rc4.crypt(out, "Key".getBytes())));

        List<String> lines = new ArrayList<>();
        LogBuffer sink = new LogBuffer();
        // Written before any user logger is set; the test only requires that lines written
        // afterwards reach the logger.
        sink.write("early");
        sink.setUserLogger(lines::add);
        sink.write("hello");
        assertTrue(lines.contains("hello"));
    }

    @Test
    public void manifestCheckRejectsNullAndPassesReleaseApp() throws Exception {
        try {
            // A null context must throw the SDK's checked push exception.
            NetworkUtils.checkManifest(null);
            fail();
        } catch (GetuiPushException expected) {
            // no context to check
        }
        // The Robolectric app's manifest passes the check without throwing.
        NetworkUtils.checkManifest(RuntimeEnvironment.getApplication());
        // the manifest declares the push service itself, not a subclass
        assertEquals(com.igexin.sdk.PushService.class,
            com.igexin.push.util.AppInfoHelper.findServiceInfo(RuntimeEnvironment.getApplication(), com.igexin.sdk.PushService.class).second);
    }

    @Test
    public void dailyUploadStampsTimeOnceADay() throws Exception {
        boolean[] results = new boolean[2];
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            final int n = i;
            // uploadAsync reports a boolean status through the callback, and the latch waits up to
            // five seconds for it.
            DeviceInfo.uploadAsync(status -> {
                results[n] = status;
                done.countDown();
            }, RuntimeEnvironment.getApplication());
            assertTrue(done.await(5, TimeUnit.SECONDS));
            if (i == 0) {
                long stamp = FileKeyValueStore.getInstance().getLong("");
                // The first upload stores a time stamp, read back here to be within five seconds
                // of now.
                assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 5000);
            }
        }
        assertFalse(results[0]);
        // Both calls report false, the second coming within the same day as the stamp.
        assertFalse(results[1]);
    }

    @Test
    public void fileRecordsWriteAndReadBack() throws Exception {
        File tmp = File.createTempFile("gtrec", ".bin");
        FileHelper.writeBytes("abc".getBytes(), tmp.getPath(), false);
        assertEquals("abc", new String(FileHelper.readBytes(tmp.getPath())));
        // Points the stored-text path at a name that cannot exist yet, so readStoredText returns
        // null instead of throwing.
        PushConfig.textFilePath = new File(tmp.getParentFile(), "missing-" + System.nanoTime()).getPath();
        assertNull(FileHelper.readStoredText());
        tmp.delete();
    }

    @Test
    public void quietHoursWrapMidnightAndPolicyChecks() throws Exception {
        SdkConfig.silentStartHour = 22;
        SdkConfig.silentDuration = 8;
        // Quiet hours start at 22:00 and last 8 hours, so they wrap midnight and end at 06:00:
        // 23:30 and 05:59 fall inside, while 06:00 and noon fall outside.
        assertTrue(NetworkUtils.inQuietHours(at(23, 30)));
        assertTrue(NetworkUtils.inQuietHours(at(5, 59)));
        assertFalse(NetworkUtils.inQuietHours(at(6, 0)));
        assertFalse(NetworkUtils.inQuietHours(at(12, 0)));
        // getCpuAbi returns the first of the device's supported ABIs.
        assertEquals(Build.SUPPORTED_ABIS[0], DeviceInfo.getCpuAbi());
        SdkConfig.brandBlacklist = null;
        // A null brand blacklist blacklists no brand.
        assertFalse(DeviceInfo.isBrandBlacklisted());

        JSONObject root = new JSONObject();
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("", "a"));
        list.put(new JSONObject().put("", "a"));
        root.put("", list);
        // The list holds two entries with the same value, and parseDependencies still returns
        // true.
        assertTrue(NetworkUtils.parseDependencies(root));
    }

    @Test
    public void resultsForTheAppGoToItsIntentService() {
        PushConfig.cid = "c1";
        // onLogin with a client id set starts the app's intent service, carrying that id.
        com.igexin.push.core.AppCallbackSender.getInstance().onLogin();
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.igexin.sdk.AppIntentService", started.getComponent().getClassName());
        // the action code and the client id share the one blank hidden key: the later value stays
        assertEquals("c1", started.getStringExtra(""));
    }

    @Test
    public void jobSchedulingNeedsTheHiddenService() {
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "x.Job"));
        assertFalse(JobHelper.getInstance().scheduleJob(null, intent));
        // x.Job is an arbitrary component name; scheduling returns false both without a context
        // and with the application context.
        assertFalse(JobHelper.getInstance().scheduleJob(RuntimeEnvironment.getApplication(), intent));
    }

    @Test
    public void pushCCodecRoundTripAndBackOffWithoutNetwork() {
        com.igexin.push.c.a.FrameCodec codec = new com.igexin.push.c.a.FrameCodec("codec", null);
        com.igexin.push.packet.k packet = new com.igexin.push.packet.k();
        packet.packet.value = 42;
        com.igexin.push.c.c.Frame frame = (com.igexin.push.c.c.Frame) codec.a(packet);
        assertEquals(5, frame.b);
        // All three flags are on and no earlier delay is set.
        BackoffState.networkConnected = BackoffState.sdkOn = BackoffState.pushOn = true;
        BackoffState.delayMs = 0;
        // The delay is 1,200,000 ms, which is twenty minutes. Working it out clears
        // networkConnected, since there is no real network, and leaves delayMs at 0.
        assertEquals(1200000L, new SteppedReconnectDelay().a());
        assertFalse(BackoffState.networkConnected);
        assertEquals(0, BackoffState.delayMs);
    }
}
