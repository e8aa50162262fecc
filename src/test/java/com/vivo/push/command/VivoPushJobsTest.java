/*
 * Runs push jobs end to end against a VivoHost. The jobs are: commands sent to the push service
 * app, commands written to and read from Bundles, notification and pass-through messages arriving
 * from the service, clicks, revokes, topic and tag results, switch and limit orders, and signed
 * sends. Most tests build a command, hand it to PushClientManager.handle or sendCommand, drain the
 * SDK's threads, then check notifications, started services or activities, and the host's recorded
 * events. Icons come from a local HttpServer that serves a generated PNG. tearDown drains pending
 * work, clears the callback, restores signature checking and stops the server, because
 * PushClientManager is a singleton that outlives each test.
 */
package com.vivo.push.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.sun.net.httpserver.HttpServer;
import com.vivo.push.CommandMessage;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.crypto.ConfigManager;
import com.vivo.push.dispatch.ServiceSender;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.PushCommandService;
import com.vivo.push.sdk.PushMessageReceiver;
import com.vivo.push.sdk.SdkManager;
import com.vivo.push.util.LocalCache;
import com.vivo.push.util.NotifyAdapterUtil;
import com.vivo.push.util.PrefsStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VivoPushJobsTest {
    /**
     * The key under which the tests put each single value they later hand to readFrom or read back
     * from PrefsStore.
     */
    private static final String KEY = StringDecoder.decodeString("").intern();
    /**
     * A new host is built for each test instance, so every test starts with empty event lists and
     * with the manager's callback pointing at this host.
     */
    private final VivoHost host = new VivoHost();
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        host.drain();
        PushClientManager.getInstance().setCallback(null);
        PushClientManager.getInstance().setSignCheckEnabled(true);
        if (server != null) {
            server.stop(0);
        }
    }

    private NotificationManager notifications() {
        return host.app.getSystemService(NotificationManager.class);
    }

    /**
     * Wraps one Bundle in a CommandMessage whose other two fields are null, for commands read back
     * with readFrom.
     */
    private static CommandMessage single(Bundle data) {
        return new CommandMessage(null, null, data);
    }

    /** V1: an app command goes to the push service app; with the service unusable, it is answered 1005 and not sent. */
    @Test
    public void commandGoesToThePushServiceOrIsAnsweredWhenItIsUnusable() throws Exception {
        host.installPushService(1400, true);
        AliasListCommand command = new AliasListCommand(true, host.app.getPackageName(), new ArrayList<>(Arrays.asList("a")));
        // Gives the command a request id. The second case below shows that a command without one
        // is refused.
        command.setAlias("request-1");
        PushClientManager.getInstance().sendCommand(command);
        host.drain();
        // Exactly one command, id 2002, reached the push service package. sentCommands also
        // empties the started-service queue for the next check.
        assertEquals(Collections.singletonList(2002), host.sentCommands());

        // a command without a request id is refused before it is sent
        PushClientManager.getInstance().sendCommand(new AliasListCommand(true, host.app.getPackageName(), null));
        host.drain();
        assertTrue(host.sentCommands().isEmpty());
        assertEquals(Collections.singletonList("result 1002"), host.events);

        host.events.clear();
        // Registers the push service package again, this time with its application disabled.
        host.installPushService(1400, false);
        // The same command that was sent before now gets result 1005, and nothing is started.
        PushClientManager.getInstance().sendCommand(command);
        host.drain();
        assertEquals(Collections.singletonList("result 1005"), host.events);
        assertTrue(host.sentCommands().isEmpty());
    }

    /** V2: whole commands round-trip through their Bundle; a notification item survives its command's wire form. */
    @Test
    public void commandsRoundTripThroughTheirWireForm() {
        // For each listed id, a command created by PushMessage.create is written into a Bundle and
        // read back. The result must have the same class and the same command id.
        for (int id : new int[] {0, 3, 4, 5, 6, 7, 8, 9, 12, PushMessage.TOPIC_RESULT, PushMessage.TAG_RESULT,
                PushMessage.CLEAR_CACHE, 20, 101, 2001, 2008, 2011, 2013, 2016}) {
            PushMessage sent = PushMessage.create(id);
            if (sent instanceof UnvarnishedMessageCommand) {
                ((UnvarnishedMessageCommand) sent).message = new UnvarnishedMessage();
            }
            CommandMessage wire = new CommandMessage("a", "b", new Bundle());
            sent.setCommandMessage(wire);
            PushMessage read = PushMessage.fromBundle(wire.getData());
            assertEquals(sent.getClass(), read.getClass());
            assertEquals(id, read.getCommand());
        }
        // An empty Bundle holds no command id, so fromBundle returns null.
        assertNull(PushMessage.fromBundle(new Bundle()));

        NotificationCommand sent = new NotificationCommand();
        sent.item = item("title", "http://127.0.0.1:1/icon.png", 2, "https://example.org/x");
        // The extra parameter checks that the item's params map also survives writeTo and
        // readFrom, not only the named fields.
        sent.item.getParams().put("k", "v");
        CommandMessage wire = new CommandMessage("a", "b", new Bundle());
        sent.writeTo(wire);
        NotificationCommand read = new NotificationCommand();
        read.readFrom(wire);
        assertEquals("title", read.getItem().getTitle());
        assertEquals("http://127.0.0.1:1/icon.png", read.getItem().getIconUrl());
        assertEquals(2, read.getItem().getSkipType());
        assertEquals("https://example.org/x", read.getItem().getSkipContent());
        assertEquals("v", read.getItem().getParams().get("k"));

        Bundle flag = new Bundle();
        // Only the bare value is put under KEY, and FlagCommand reads it back as 5.
        flag.putInt(KEY, 5);
        FlagCommand flagCommand = new FlagCommand();
        flagCommand.readFrom(single(flag));
        assertEquals(5, flagCommand.getValue());
    }

    private static InsideNotificationItem item(String title, String iconUrl, int skipType, String skipContent) {
        InsideNotificationItem item = new InsideNotificationItem();
        item.setTitle(title);
        item.setContent("text");
        item.setIconUrl(iconUrl);
        item.setSkipType(skipType);
        item.setSkipContent(skipContent);
        return item;
    }

    private String serveIcon() throws Exception {
        // The overload for callers that don't count requests: the counter it passes is discarded.
        return serveIcon(new java.util.concurrent.atomic.AtomicInteger());
    }

    private String serveIcon(java.util.concurrent.atomic.AtomicInteger requests) throws Exception {
        // A blank 8x8 RGB image written as PNG is small but can be decoded, so the notification
        // gets a real large icon.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] body = png.toByteArray();
        // Binds to loopback on port 0, and the returned URL uses the port the system picked. The
        // server is kept in the field so tearDown stops it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Counts every fetch. The big-picture test reads this counter to see how many
            // downloads happened.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
    }

    /** V3: a notification message is acknowledged and shown with its icon; the app may take it over. */
    @Test
    public void notificationMessageIsShownWithItsIconUnlessTheAppTakesIt() throws Exception {
        host.installPushService(1400, true);
        NotificationCommand command = new NotificationCommand();
        command.item = item("hello", serveIcon(), 3, null);
        assertTrue(PushClientManager.getInstance().handle(command));
        // await stops once one notification is posted, or after 5 s. If it times out, the next
        // assertion reports it as a size mismatch.
        host.await(() -> shadowOf(notifications()).size() == 1);
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertNotNull(shown.getLargeIcon());
        assertEquals("hello", shadowOf(shown).getContentTitle().toString());
        // a click on it comes back to the app's receiver
        assertEquals(PushMessageReceiver.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // A further drain lets reports queued after the notification was shown be started before
        // they are read.
        host.drain();
        // the acknowledgement, then the "shown" report (service version 1400)
        assertEquals(Arrays.asList(2013, 2012), host.sentCommands());

        notifications().cancelAll();
        host.handleArrived = true;
        // With handleArrived true, the callback takes the message and nothing is shown. The
        // acknowledgement and the report, 2013 and 2012, are still sent.
        PushClientManager.getInstance().handle(command);
        host.drain();
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals(Arrays.asList(2013, 2012), host.sentCommands());
        assertEquals(Arrays.asList("arrived", "arrived"), host.events);

        // push switched off: acknowledged and reported, never shown
        ClientConfigManagerImpl.getInstance(host.app).setEnablePush(false);
        // With push off, the arrival callback is not called, so events stay at 2. The same two
        // commands are still sent.
        PushClientManager.getInstance().handle(command);
        host.drain();
        assertEquals(2, host.events.size());
        assertEquals(Arrays.asList(2013, 2012), host.sentCommands());
    }

    /** The big picture is left out on a mobile connection unless the message allows it there. */
    @Test
    public void bigPictureIsDroppedOnMobileDataUnlessAllowed() throws Exception {
        java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
        String url = serveIcon(requests);
        // Robolectric reports a mobile connection as active. The assertion makes the test fail
        // plainly if that default differs.
        assertEquals(android.net.ConnectivityManager.TYPE_MOBILE, com.vivo.push.util.NetworkUtil.getActiveNetworkInfo(host.app).getType());
        NotificationCommand command = new NotificationCommand();
        command.item = item("pic", url, 3, null);
        command.item.setPurePicUrl(url);
        PushClientManager.getInstance().handle(command);
        host.await(() -> shadowOf(notifications()).size() == 1);
        // On mobile data only the icon is fetched, making one request, and the message's
        // big-picture URL is cleared.
        assertEquals(1, requests.get());
        assertNull(command.item.getPurePicUrl());

        command.item.setPurePicUrl(url);
        // Once mobile display is allowed, the second message fetches two more images, making 1 + 2
        // = 3 requests in all, and the picture ends up in EXTRA_PICTURE.
        command.item.setShowBigPicOnMobileNet(true);
        PushClientManager.getInstance().handle(command);
        host.await(() -> shadowOf(notifications()).getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE) != null);
        assertEquals(3, requests.get());
        assertNotNull(shadowOf(notifications()).getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE));
    }

    /** V4: a pass-through message reaches the app, unless push is off or its signature fails. */
    @Test
    public void passThroughMessageReachesTheAppCallback() throws Exception {
        UnvarnishedMessage message = new UnvarnishedMessage();
        message.setTargetType(2);
        message.setTragetContent("target");
        message.setMessage("payload");
        UnvarnishedMessageCommand command = new UnvarnishedMessageCommand();
        // Round-trips the message through its JSON form, so the fields checked below must survive
        // unpackToJson and the JSON constructor.
        command.message = new UnvarnishedMessage(message.unpackToJson());
        PushClientManager.getInstance().handle(command);
        host.await(() -> !host.received.isEmpty());
        UnvarnishedMessage got = (UnvarnishedMessage) host.received.get(0);
        assertEquals(2, got.getTargetType());
        assertEquals("target", got.getTragetContent());
        assertEquals("payload", got.getMessage());

        // The next two sends are refused, the first by the signature check and the second because
        // push is off. events therefore still holds only the first "message".
        PushClientManager.getInstance().setSignCheckEnabled(true);
        PushClientManager.getInstance().handle(command);
        ClientConfigManagerImpl.getInstance(host.app).setEnablePush(false);
        PushClientManager.getInstance().handle(command);
        host.drain();
        assertEquals(Collections.singletonList("message"), host.events);
    }

    /**
     * Sends a click on an item under id 42, waits until an activity is started, and returns that
     * activity's intent.
     */
    private Intent clickOn(int skipType, String skipContent) throws Exception {
        InsideNotificationItem item = item("t", null, skipType, skipContent);
        item.getParams().put("k", "v");
        PushClientManager.getInstance().handle(new NotificationItemCommand(host.app.getPackageName(), 42L, item));
        // peek leaves the intent in the queue. getNextStartedActivity then takes it, so the next
        // click sees only its own start.
        host.await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** V5: a click opens the notification's target with its parameters, and the app hears of it. */
    @Test
    public void notificationClickOpensItsTarget() throws Exception {
        Intent url = clickOn(2, "https://example.org/x");
        assertEquals("https://example.org/x", url.getDataString());
        assertEquals("v", url.getStringExtra("k"));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the click intent must carry it.
        assertTrue((url.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        host.await(() -> host.events.contains("clicked"));
        assertEquals("https://example.org/x", ((com.vivo.push.model.UPSNotificationMessage) host.received.get(0)).getSkipContent());

        // Skip type 1 launches the app's launcher activity, and the item's params still arrive as
        // extras.
        Intent launch = clickOn(1, null);
        assertEquals("cn.obmevia.flutter.openim.consumer.MainActivity", launch.getComponent().getClassName());
        assertEquals("v", launch.getStringExtra("k"));

        // Skip type 4 is parsed as an intent URI. S.u=w adds the string extra u=w, and the started
        // intent is pinned to the app's own package.
        Intent uri = clickOn(4, "intent:#Intent;action=" + Intent.ACTION_VIEW + ";S.u=w;end");
        assertEquals(host.app.getPackageName(), uri.getPackage());
        assertEquals("w", uri.getStringExtra("u"));

        // an intent URI naming another app is not started, nor is a click meant for another app
        InsideNotificationItem other = item("t", null, 4, "intent:#Intent;package=com.other;end");
        PushClientManager.getInstance().handle(new NotificationItemCommand(host.app.getPackageName(), 43L, other));
        PushClientManager.getInstance().handle(new NotificationItemCommand("com.other", 44L, item("t", null, 2, "https://example.org/y")));
        host.drain();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Three clicks were recorded, one for each target opened above. The two refused clicks add
        // no event.
        assertEquals(3, host.events.size());
    }

    /** V6 and V10: a revoke takes back the shown notification; with the signature check on, a missing key refuses it. */
    @Test
    public void revokeTakesBackTheShownNotification() throws Exception {
        // Posts a notification directly under id 42. The revoke below carries the same id.
        NotifyAdapterUtil.notify(host.app, item("t", null, 3, null), 42L, null, null);
        Bundle id = new Bundle();
        id.putLong(KEY, 42L);
        LongIdCommand revoke = new LongIdCommand();
        revoke.readFrom(single(id));

        PushClientManager.getInstance().setSignCheckEnabled(true);
        PushClientManager.getInstance().handle(revoke);
        host.drain();
        // With the signature check on, the revoke is refused and the notification remains.
        assertEquals(1, shadowOf(notifications()).size());

        PushClientManager.getInstance().setSignCheckEnabled(false);
        PushClientManager.getInstance().handle(revoke);
        host.await(() -> shadowOf(notifications()).size() == 0);
        assertEquals(0, shadowOf(notifications()).size());
    }

    /** V7: topic results update the subscribed topics (every one of them) and reach the app. */
    @Test
    public void topicResultsUpdateTheTopicsAndReachTheApp() throws Exception {
        // Three topics are subscribed and the result lists t1 and t2, so only t3 should remain
        // afterwards.
        PushClientManager.getInstance().addSubscribedTopics(Arrays.asList("t1", "t2", "t3"));
        Bundle lists = new Bundle();
        lists.putStringArrayList(KEY, new ArrayList<>(Arrays.asList("t1", "t2")));
        StringListCommand result = new StringListCommand(PushMessage.TOPIC_RESULT);
        result.readFrom(single(lists));
        PushClientManager.getInstance().handle(result);
        host.await(() -> host.events.size() == 2);
        // the hidden prefixes are blank: every entry counts as "unsubscribe"
        assertEquals(Collections.singleton("t3"), PushClientManager.getInstance().getSubscribedTopics());
        // First the command result with code 0, then the unsubscribe report with the two listed
        // topics.
        assertEquals(Arrays.asList("result 0", "unsubscribed 0 [t1, t2]"), host.events);

        StringListCommand tags = new StringListCommand(PushMessage.TAG_RESULT);
        tags.readFrom(single(lists));
        PushClientManager.getInstance().addTags(Arrays.asList("t1"));
        PushClientManager.getInstance().handle(tags);
        host.await(() -> host.events.size() == 4);
        // The tag result with the same list leaves the topic set at t3. The two events it adds
        // come from the tag path.
        assertEquals(Collections.singleton("t3"), PushClientManager.getInstance().getSubscribedTopics());
    }

    /** V8: the push service switches the app's push service and receiver off, and on again. */
    @Test
    public void switchCommandTogglesThePushComponents() throws Exception {
        PackageManager pm = host.app.getPackageManager();
        ComponentName service = new ComponentName(host.app, PushCommandService.class);
        ComponentName receiver = new ComponentName(host.app, PushMessageReceiver.class);
        Bundle off = new Bundle();
        // Value 2 switches the components off. Value 1 below switches them back on.
        off.putInt(KEY, 2);
        SwitchCommand command = new SwitchCommand();
        command.readFrom(single(off));
        assertTrue(PushClientManager.getInstance().handle(command));
        host.drain();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(service));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        // Besides the component states, SdkManager also records that the receiver is disabled.
        assertTrue(SdkManager.getInstance().isReceiverDisabled());

        Bundle on = new Bundle();
        on.putInt(KEY, 1);
        // The same command object is read again from a new Bundle, which replaces its value with
        // 1.
        command.readFrom(single(on));
        PushClientManager.getInstance().handle(command);
        host.drain();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
    }

    /** V9: the push service's limits are stored; a clear-cache order that reaches the receiver clears the topics. */
    @Test
    public void limitsAreStoredAndTheCacheIsCleared() throws Exception {
        Bundle limits = new Bundle();
        limits.putInt(KEY, 7);
        LimitCommand command = new LimitCommand();
        command.readFrom(single(limits));
        PushClientManager.getInstance().handle(command);
        // The limit is stored in PrefsStore under KEY, and the -1 default shows when nothing was
        // stored yet.
        host.await(() -> PrefsStore.getInstance().getInt(KEY, -1) == 7);
        assertEquals(7, PrefsStore.getInstance().getInt(KEY, -1));

        PushClientManager.getInstance().addSubscribedTopics(Arrays.asList("t1"));
        Intent order = new Intent(host.app, PushMessageReceiver.class);
        // writeCommandExtras puts the clear-cache command onto an explicit intent for
        // PushMessageReceiver. The order therefore arrives as a broadcast instead of through
        // handle.
        new ValueCommand(PushMessage.CLEAR_CACHE).writeCommandExtras(order);
        host.app.sendBroadcast(order);
        host.await(() -> LocalCache.getInstance(host.app).getTopics().isEmpty());
        assertTrue(PushClientManager.getInstance().getSubscribedTopics().isEmpty());
    }

    /** V11 and V12: signing needs AndroidKeyStore (absent here), so a signed intent goes out without its signature. */
    @Test
    public void signedMessageIntentGoesToTheOtherApp() throws Exception {
        // Without AndroidKeyStore, both signing and the public key return null.
        assertNull(ConfigManager.getInstance(host.app).getSecurity().sign("data"));
        assertNull(ConfigManager.getInstance(host.app).getSecurity().getPublicKey());
        host.installPushService(1400, true);
        ServiceSender.sendPushMessage(host.app, new ClientIdCommand("id"), VivoHost.SERVICE_PACKAGE);
        Intent sent = shadowOf(host.app).getNextStartedService();
        // Skips bare intents without a component, which are the client's binding, until the
        // command intent addressed to the service class turns up.
        while (sent.getComponent() == null) {
            sent = shadowOf(host.app).getNextStartedService();
        }
        assertEquals(VivoHost.SERVICE_PACKAGE, sent.getComponent().getPackageName());
        // The command intent names the push service package both in its component and as its
        // package.
        assertEquals(VivoHost.SERVICE_PACKAGE, sent.getPackage());
    }
}
