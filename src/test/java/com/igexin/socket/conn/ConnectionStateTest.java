package com.igexin.socket.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.push.codec.TimeoutCallback;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.DataPacket;
import com.igexin.push.packet.HandshakePacket;
import com.igexin.push.packet.StringsPacket;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.timer.ConnectionTimer;
import com.igexin.push.timer.HeartbeatTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: the send rules of the state manager, the connection timer's idle period and the packet timeout alarm. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTest {

    @Before
    public void setUp() {
        PushConfig.setContext(RuntimeEnvironment.getApplication());
        PushConfig.loggedIn = false;
        ConnectionManager.getInstance().pendingTasks.clear();
    }

    @Test
    public void sendRulesBeforeLogin() {
        PushStateManager state = ClientSession.Holder.getInstance().stateManager;
        state.online = false;
        assertEquals(-1, state.sendMessage(null, new AckPacket(), false));
        assertEquals(-3, state.sendMessage("a", new DataPacket(), false));
        assertEquals(0, state.sendMessage("a", new StringsPacket("", "", "", ""), false));
        assertTrue(ConnectionManager.getInstance().pendingTasks.isEmpty());
    }

    @Test
    public void disconnectActionEndsTheLoginThroughTheExecutor() throws Exception {
        com.igexin.base.core.task.TaskExecutor.getInstance().start(RuntimeEnvironment.getApplication());
        PushConfig.loggedIn = true;
        PushStateManager.handleAction(MessageIds.ACTION_DISCONNECT);
        long end = System.currentTimeMillis() + 3000;
        while (PushConfig.loggedIn && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(false, PushConfig.loggedIn);
    }

    @Test
    public void heartbeatTimerSendsTheHeartbeatWhileOnline() {
        PushStateManager state = ClientSession.Holder.getInstance().stateManager;
        state.online = true;
        HeartbeatTimer.getInstance().execute();
        state.online = false;
        boolean sent = false;
        for (TimedTask task : ConnectionManager.getInstance().pendingTasks) {
            sent |= task.payload instanceof HandshakePacket;
        }
        ConnectionManager.getInstance().pendingTasks.clear();
        assertTrue(sent);
    }

    @Test
    public void connectionTimerWithoutNetworkWaitsTwentyMinutes() {
        ConnectionTimer timer = ConnectionTimer.getInstance();
        long before = System.currentTimeMillis();
        timer.execute();
        long delay = timer.executeTime - before;
        assertTrue(String.valueOf(delay), delay >= 1200000L && delay < 1200000L + 1000);
    }

    @Test
    public void timeoutAlarmDropsTheExpiredPacket() {
        ConnectionManager manager = ConnectionManager.getInstance();
        TimedTask expired = new TimedTask(new AckPacket(), 1, new TimeoutCallback());
        expired.startTime = System.currentTimeMillis() - 5000;
        TimedTask fresh = new TimedTask(new AckPacket(), 60, new TimeoutCallback());
        fresh.startTime = System.currentTimeMillis();
        synchronized (ConnectionManager.syncLock) {
            manager.timedTasks.clear();
            manager.timedTasks.add(expired);
            manager.timedTasks.add(fresh);
        }
        manager.runDueTasks("alarm");
        assertTrue(expired.done);
        synchronized (ConnectionManager.syncLock) {
            assertTrue(!manager.timedTasks.contains(expired));
            manager.timedTasks.clear();
        }
    }
}
