package com.igexin.push.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.igexin.push.codec.json.JsonCodec;
import com.igexin.push.config.RemoteConfig;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.core.cache.MessageStore;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.push.core.data.MessageRecord;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.HeartbeatPacket;
import com.igexin.push.packet.ReportPacket;
import com.igexin.push.packet.RequestPacket;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Core jobs J1-J4, J6 and J9: commands, service intents, server packets, connection events, server commands, upstream. */
@RunWith(RobolectricTestRunner.class)
public class CommandJobsTest {
    private Application app;

    @AfterClass
    public static void tearDown() throws InterruptedException {
        CoreTestSupport.settle();
    }

    @Before
    public void setUp() {
        app = CoreTestSupport.seed();
    }

    // J1: the app's API call reaches the push service as a command Bundle; a command name that is not one of the
    // (hidden) names changes nothing.
    @Test
    public void apiCommandReachesServiceAndUnknownCommandChangesNothing() {
        PushManager.getInstance().bindAlias(app, "alias", "sn1");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        int aliasCount = PushConfig.aliasCount;
        int records = MessageStore.getInstance().records.size();

        PushService.handleIntent(app, started);

        assertEquals(aliasCount, PushConfig.aliasCount);
        assertEquals(records, MessageStore.getInstance().records.size());
    }

    // J2: a start intent stores its source and tells the app it is online; with the storage permission the service
    // marker file is removed when the default service runs.
    @Test
    public void startIntentSetsSourceAndClearsMarkerForDefaultService() throws Exception {
        PushConfig.online = true;
        PushConfig.serviceStarted = false;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File marker = File.createTempFile("marker", null);
        PushConfig.markerFilePath = marker.getPath();

        PushCommandHandler.handleStartIntent(new Intent().putExtra("", "app"));

        assertEquals("app", PushConfig.startSource);
        assertTrue(PushConfig.serviceStarted);
        assertFalse(marker.exists());
        PushConfig.markerFilePath = null;
    }

    // J2: a broadcast (its hidden action names are blank, so the first branch) disables push: the state goes to STOPPED.
    @Test
    public void actionIntentDisablesPush() {
        PushCommandHandler.handleActionIntent(new Intent(""));
        assertEquals(PushServiceManager.State.STOPPED, PushServiceManager.getInstance().getState());
    }

    // J3: a refused login (ack without the urgent flag) drops the credentials; an accepted one logs in (first login).
    @Test
    public void loginAckRefusedResetsCredentialsAcceptedGoesOnline() {
        PushConfig.sessionId = 42L;
        AckPacket refused = new AckPacket();
        refused.urgent = false;
        assertTrue(PushCommandHandler.getInstance().handleMessage(refused));
        assertEquals(0L, PushConfig.sessionId);
        assertFalse(PushConfig.online);

        AckPacket accepted = new AckPacket();
        accepted.urgent = true;
        PushConfig.initialized.set(false);
        PushConfig.lastBiUploadTime = System.currentTimeMillis();
        PushCommandHandler.getInstance().handleMessage(accepted);
        // online is set too, but a disconnect event from the refused login may clear it again at any moment
        assertTrue(PushConfig.initialized.get());
        assertEquals(PushConfig.cid, PushConfig.previousId);
    }

    // J3: the report packet is registered (type 9); a new server time without tag/token becomes the session time
    // (it used to overwrite the session id).
    @Test
    public void reportPacketStoresSessionTime() {
        PushConfig.sessionTime = 1L;
        PushConfig.sessionId = 77L;
        ReportPacket report = new ReportPacket();
        report.time = 123456L;

        PushCommandHandler.getInstance().handleMessage(report);

        assertEquals(123456L, PushConfig.sessionTime);
        assertEquals(77L, PushConfig.sessionId);
    }

    // J3: the heartbeat packet handler is registered: code 1 turns heartbeats on.
    @Test
    public void heartbeatPacketEnablesHeartbeat() {
        PushConfig.heartbeatEnabled = false;
        HeartbeatPacket packet = new HeartbeatPacket();
        packet.code = 1;
        PushCommandHandler.getInstance().handleMessage(packet);
        assertTrue(PushConfig.heartbeatEnabled);
    }

    // J4: losing the connection takes the client offline and resets the server index.
    @Test
    public void disconnectEventGoesOffline() {
        PushConfig.online = true;
        JsonCodec.currentIndex = 3;
        assertFalse(PushCommandHandler.getInstance().handleEvent(new DisconnectEvent()));
        assertFalse(PushConfig.online);
        assertEquals(-1, JsonCodec.currentIndex);
    }

    // J6: a server command (RequestPacket, type 26) reaches the command handlers; the primary-name handler stores it.
    @Test
    public void serverCommandReachesHandlers() throws Exception {
        PushConfig.primaryName = "old";
        RequestPacket packet = new RequestPacket();
        packet.flags = 128;
        packet.payload = new JSONObject().put("", "").toString();

        PushCommandHandler.getInstance().handleMessage(packet);

        assertEquals("", PushConfig.primaryName);
    }

    // J9: a stored upstream message that waited over 20 s is sent again and its send count goes up; one at the retry
    // limit is not.
    @Test
    public void pendingMessageIsResent() {
        MessageStore store = MessageStore.getInstance();
        store.records.clear();
        MessageRecord record = new MessageRecord(1L, "{\"\":\"AAE=\"}", (byte) 6, System.currentTimeMillis() - 30000L);
        MessageRecord spent = new MessageRecord(2L, "{}", (byte) 2, System.currentTimeMillis() - 30000L);
        spent.sendCount = RemoteConfig.maxRetryCount - 1;
        store.records.add(spent);
        store.records.add(record);

        PushCommandHandler.resendPendingMessages();

        assertEquals(1, store.find(1L).sendCount);
        assertEquals(RemoteConfig.maxRetryCount - 1, store.find(2L).sendCount);
        store.records.clear();
    }
}
