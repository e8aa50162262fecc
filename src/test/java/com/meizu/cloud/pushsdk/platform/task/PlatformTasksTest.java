/*
 * Drives platform tasks directly: registration without a device id, registration against a local
 * HttpServer, alias queries answered from stored data, and clearing notifications first by id and
 * then by tag. Tests that swap in a device id or a URL write private fields by reflection.
 * tearDown stops any server and resets the static cached device id to empty, so later tests start
 * from the same state. The HTTP test keeps the request body in an AtomicReference because the
 * server's handler runs on the server's own thread.
 */
package com.meizu.cloud.pushsdk.platform.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.meizu.cloud.pushsdk.logging.DeviceIdentifier;
import com.meizu.cloud.pushsdk.platform.api.PlatformSender;
import com.meizu.cloud.pushsdk.platform.api.PushRequestFactory;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.util.PackageUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10 register, J11 alias, J12 clear notifications, J13 signed requests. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        // Restores the empty cached id. The retry test depends on there being no device id, so a
        // "dev1" left over from the HTTP test would change its path.
        setStatic(DeviceIdentifier.class, "cachedId", "");
    }

    /**
     * Sets a static field by name through reflection. A null target works only because the field
     * is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void registerWithoutDeviceIdSchedulesRetry() {
        RegisterPlatform task = new RegisterPlatform(app, "id", "key", new PushRequestFactory(app), null);
        // the 5-argument constructor once left the retry executor unset (NullPointerException here)
        assertTrue(task.executeSync());
        RegisterStatus status = task.register();
        // With no device id, register() answers with a status whose code is the empty string
        // rather than a code from a server.
        assertEquals("", status.getCode());
    }

    @Test
    public void registerOverHttpSignsRequestAndCachesPushId() throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port. The real port is read back with
        // getAddress().getPort() when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply nests the push id in an inner object. "dev1abc" is the value the task
            // later stores as the app's push id.
            byte[] reply = "{\"\":{\"\":\"dev1abc\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        PushRequestFactory factory = new PushRequestFactory(app);
        Field url = PushRequestFactory.class.getDeclaredField("registerUrl");
        url.setAccessible(true);
        // Points the factory's private registerUrl at the local server, so the register request
        // goes to this handler.
        url.set(factory, "http://127.0.0.1:" + server.getAddress().getPort() + "/register");
        // A nonempty cached device id lets registration go on to the HTTP call instead of the
        // no-device-id path tested above.
        setStatic(DeviceIdentifier.class, "cachedId", "dev1");

        RegisterPlatform task = new RegisterPlatform(app, factory, null);
        task.setAppId("id");
        task.setAppKey("key");
        // under the blank keys the answer's code is its value object, which is no number: neither special nor a retry code
        assertTrue(task.executeSync());
        assertNotNull(body.get());
        // The captured body must be exactly an equals sign followed by 32 lowercase hex digits,
        // which is the hex length of a 128-bit value.
        assertTrue(body.get().matches("=[0-9a-f]{32}"));
        assertEquals("dev1abc", PackageUtils.getPushId(app, app.getPackageName()));
    }

    @Test
    public void aliasQueryAnswersFromStoredAlias() {
        PackageUtils.setAlias(app, app.getPackageName(), "a1");
        // After operation type 2 is set below, queryStatus answers with the alias stored just
        // above.
        SubAliasTask task = new SubAliasTask(app, "id", "key", "push", null, null);
        task.setOperationType(2);
        SubAliasStatus status = task.queryStatus();
        assertEquals("a1", status.getAlias());
    }

    @Test
    public void clearNotificationsByIdAndByTag() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        manager.notify(2, new Notification());
        // The third notification is posted under tag "k", so only the tag route can match it. Ids
        // 1 and 2 carry no tag.
        manager.notify("k", 3, new Notification());
        NotificationPlatform task = new NotificationPlatform(app, null, false);
        task.isSpecialCode(1);
        task.setIds(1);
        task.setTargetPackage(app.getPackageName());
        assertTrue(task.executeSync());
        // Clearing by id 1 removes one of the three notifications, which leaves 2.
        assertEquals(2, shadowOf(manager).size());

        PlatformSender.getInstance(app).sendByKey(app.getPackageName(), "k");
        // The clear by tag completes asynchronously. The loop polls every 20 ms for up to 100
        // rounds, about 2 s, until only one notification remains.
        for (int i = 0; i < 100 && shadowOf(manager).size() > 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(manager).size());
        // Id 2 survives both steps, so neither clear touched a notification it was not asked for.
        assertNotNull(shadowOf(manager).getNotification(2));
    }
}
