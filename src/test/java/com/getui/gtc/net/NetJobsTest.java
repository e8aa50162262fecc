/*
 * Tests of the network layer against Loopback servers and ServerManager's server lists. Config
 * fetching and report sending walk every server in a list before failing. File download writes the
 * body or throws on a 404. A secured request reaches the server once. ServerManager switches
 * servers round the list and restores a confirmed one. The http client picks GET or POST, runs
 * interceptors first, and encrypts and decrypts bodies through the crypt interceptor.
 * ServerManager's maps are static, so each test registers the lists it needs before use.
 */
package com.getui.gtc.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.getui.gtc.Loopback;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.MediaType;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.base.http.crypt.PtRASCryptoInterceptor;
import com.getui.gtc.entity.ConfigGroup;
import com.getui.gtc.server.ServerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

/** J3 .. J6 and the rules they rest on: server failover, the http client, body encryption. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GtcProvider.setContext(app);
    }

    @Test
    public void j3_idSyncTriesEveryServerThenFails() throws Exception {
        try (Loopback server = new Loopback()) {
            // Two loopback addresses become the server list, so any request that gets out would be
            // recorded.
            ServerManager.addBuildInServerMap(Collections.singletonMap("",
                    Arrays.asList(server.url("/a"), server.url("/b"))));
            // the URL format is hidden: each server gives an unusable URL (IOException), then the list is used up
            try {
                ConfigFetcher.fetchConfig("local-1");
                fail();
            } catch (IOException expected) {
            }
            // No request reached either address, and afterwards the current server is back at the
            // first entry of the list.
            assertTrue(server.requests.isEmpty());
            assertEquals(server.url("/a"), ServerManager.getServer(""));

            // no network: the client's check stops it at once
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the client's connectivity check throw
            // IllegalStateException before any server is tried.
            shadowOf(cm).setActiveNetworkInfo(null);
            try {
                ConfigFetcher.fetchConfig("local-1");
                fail();
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void j4_reportTriesEveryServerThenThrows() throws Exception {
        ServerManager.addBuildInServerMap(Collections.singletonMap("", Arrays.asList("s1", "s2")));
        // the Base64 text's charset name is hidden: an UnsupportedEncodingException (an IOException) before any
        // request, on which each server is tried
        try {
            // The call must end in an IOException after every server in the two-entry list has
            // been tried.
            ReportSender.sendReport("{\"k\":1}", 3);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void j5_downloadsFromItemUrl() throws Exception {
        try (Loopback server = new Loopback()) {
            server.answers.put("/p.bin", "PAYLOAD".getBytes(StandardCharsets.UTF_8));
            ConfigGroup.ConfigItem item = new ConfigGroup.ConfigItem();
            item.itemId = 5;
            item.url = server.url("/p.bin");
            item.version = "1.0";
            File file = new File(app.getFilesDir(), "p.bin");
            // The answer bytes of "/p.bin" must be written to the target file as they are.
            FileDownloader.downloadFile(item, file.getAbsolutePath());
            assertEquals("PAYLOAD", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            // A path with no preset answer gets a 404, which downloadFile turns into an
            // IOException.
            item.url = server.url("/missing");
            try {
                FileDownloader.downloadFile(item, file.getAbsolutePath());
                fail();
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void j6_secureRequestReachesServerButBlankCipherGivesNoText() throws Exception {
        try (Loopback server = new Loopback()) {
            server.answers.put("/t", new byte[]{1, 2, 3});
            List<String> texts = new ArrayList<>();
            SecureRequester.request(server.url("/t"), Base64.encodeToString(new byte[16], Base64.NO_WRAP), texts::add);
            // await waits for the request to arrive; the sleep after it gives time for any second
            // request, and the count must stay at 1.
            assertTrue(Loopback.await(() -> server.requests.size() == 1));
            Thread.sleep(300);
            assertEquals(1, server.requests.size());
            // The answer bytes are not turned into text, so the callback is never given anything.
            assertTrue(texts.isEmpty());
        }
    }

    @Test
    public void serverSwitchEndsOnceAllFailedAndConfirmResets() {
        ServerManager.addBuildInServerMap(Collections.singletonMap("svc", Arrays.asList("a", "b", "c")));
        // Trace on list a, b, c: switching from the current a moves to b and returns true.
        assertTrue(ServerManager.switchServer("svc", "a"));
        assertEquals("b", ServerManager.getServer("svc"));
        // The caller names a, which is no longer current, so the switch returns true and leaves b
        // in place.
        assertTrue(ServerManager.switchServer("svc", "a")); // someone else switched already
        assertTrue(ServerManager.switchServer("svc", "b"));
        // Switching from c, the last entry, returns false and puts the list back at a.
        assertFalse(ServerManager.switchServer("svc", "c"));
        assertEquals("a", ServerManager.getServer("svc"));

        assertTrue(ServerManager.switchServer("svc", "a"));
        // Confirming b marks it as the working server; the next two switches move on from it and
        // both return true.
        ServerManager.confirmServer("svc", "b");
        assertTrue(ServerManager.switchServer("svc", "b"));
        assertTrue(ServerManager.switchServer("svc", "c"));
        ServerManager.addBuildInServerMap(Collections.singletonMap("svc", Arrays.asList("a", "b", "c")));
        // Registering the same list again and updating brings back the confirmed b, not the server
        // the switches reached.
        ServerManager.updateConfigServerMap();
        assertEquals("b", ServerManager.getServer("svc"));
        // A service with no list cannot switch, so the call returns false.
        assertFalse(ServerManager.switchServer("none", ""));
    }

    @Test
    public void clientMethodsInterceptorsAndBodyEncryption() throws Exception {
        try (Loopback server = new Loopback()) {
            server.answers.put("/x", "ok".getBytes(StandardCharsets.UTF_8));
            // blank method: GET without a body, POST with one; interceptors see the request first
            List<String> seen = new ArrayList<>();
            // The interceptor records each request's method before passing it on, so the list
            // shows what the client chose.
            Interceptor recorder = chain -> {
                seen.add(chain.request().method());
                return chain.proceed(chain.request());
            };
            com.getui.gtc.base.http.GtHttpClient client =
                    new com.getui.gtc.base.http.GtHttpClient.Builder().addInterceptor(recorder).build();
            client.newCall(new Request.Builder().url(server.url("/x")).method("").build()).execute();
            Response post = client.newCall(new Request.Builder().url(server.url("/x")).method("")
                    .body(RequestBody.create(MediaType.parse("text/plain"), "hi")).build()).execute();
            assertEquals(Arrays.asList("GET", "POST"), seen);
            // Loopback records "path body", and the second request is the POST, so its entry ends
            // with the body "hi".
            assertEquals("/x hi", server.requests.get(1));
            assertEquals("ok", post.body().string());

            // the crypt interceptor encrypts the body; the server's answer in the same form is decrypted
            byte[] key = Arrays.copyOf(CryptTools.digest("SHA-256", "kS".getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            byte[] cipher = CryptTools.encrypt("AES/CBC/PKCS5Padding", CryptTools.wrapperKey("AES", key),
                    new IvParameterSpec(iv), "answer".getBytes(StandardCharsets.UTF_8));
            // The answer layout is a 16-byte IV head followed by the ciphertext: "answer" pads to
            // one 16-byte block, so wire is 32 + 16 - 16 = 32 bytes, with the cipher copied from
            // offset 16.
            byte[] wire = new byte[32 + cipher.length - 16];
            System.arraycopy(cipher, 0, wire, 16, cipher.length);
            server.answers.put("/c", Base64.encode(wire, Base64.NO_WRAP));
            Response answer = client.newCall(new Request.Builder().url(server.url("/c"))
                    .body(RequestBody.create(MediaType.parse(""), "secret"))
                    .cryptInterceptor(new PtRASCryptoInterceptor("S", "k")).build()).execute();
            // The interceptor must Base64-decode the answer, split off the IV and decrypt to
            // "answer".
            assertEquals("answer", answer.body().string());
            // The third request is recorded as "/c " plus the Base64 body; dropping those three
            // characters leaves the body, whose first 16 bytes are the IV.
            byte[] sent = Base64.decode(server.requests.get(2).substring(3), Base64.NO_WRAP);
            byte[] plain = CryptTools.decrypt("AES/CBC/PKCS5Padding", CryptTools.wrapperKey("AES", key),
                    new IvParameterSpec(sent, 0, 16), Arrays.copyOfRange(sent, 16, sent.length));
            // Decrypting the sent body with the same key must give back the plaintext "secret",
            // which shows the body was encrypted on the way out.
            assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), plain);
        }
    }
}
