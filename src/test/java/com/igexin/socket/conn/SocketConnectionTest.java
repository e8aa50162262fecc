package com.igexin.socket.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.codec.TimeoutCallback;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.CoreTestSupport;
import com.igexin.push.core.Lifecycle;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.DataPacket;
import com.igexin.push.packet.EntryListPacket;
import com.igexin.push.packet.ReportPacket;
import com.igexin.push.state.PushStateManager;
import com.igexin.sdk.PushService;
import com.igexin.socket.PacketCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * J2: the long connection reaches the gateway address, writes queued packets and ends when the server closes; from the
 * host's start it logs in and connects again after each drop it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().closeAll();
        // let the closed tasks report in, so the next test's start finds no connection left over
        android.os.Looper looper = ClientSession.Holder.getInstance().handler.getLooper();
        for (int i = 0; i < 100 && !ConnectionManager.getInstance().isAllClosed(); i++) {
            shadowOf(looper).idle();
            Thread.sleep(20);
        }
        SDKUrlConfig.setXfrAddress(new String[]{""});
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void connectsSendsTimedPacketAndEndsWhenServerCloses() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        PushConfig.setContext(RuntimeEnvironment.getApplication());
        TaskExecutor.getInstance().start(RuntimeEnvironment.getApplication());
        ClientSession.Holder.getInstance();
        ConnectionManager.getInstance().setConfig(new PacketCodec());
        SDKUrlConfig.setXfrAddress(new String[]{"socket://127.0.0.1:" + server.getLocalPort()});

        // an attempt still open from an earlier test blocks a new one until it ends: tick again until the gateway sees us
        android.os.Looper looper = ClientSession.Holder.getInstance().handler.getLooper();
        server.setSoTimeout(1000);
        Socket peer = null;
        for (int i = 0; i < 10 && peer == null; i++) {
            PushStateManager.reset(true);
            org.robolectric.Shadows.shadowOf(looper).idle();
            try {
                peer = server.accept();
            } catch (java.net.SocketTimeoutException retry) {
                // the previous attempt was still open
            }
        }
        long until = System.currentTimeMillis() + 3000;
        while (ConnectionManager.getInstance().writer == null && System.currentTimeMillis() < until) {
            org.robolectric.Shadows.shadowOf(looper).idle();
            Thread.sleep(10);
        }
        assertNotNull(peer);

        ConnectionManager manager = ConnectionManager.getInstance();
        long end = System.currentTimeMillis() + 5000;
        while (manager.writer == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        AckPacket ack = new AckPacket();
        ack.value = 42;
        Object queued = TaskExecutor.getInstance().sendWithTimeout("a", 1, ack, 5, new TimeoutCallback());
        assertNotNull(queued);
        byte[] expected = (byte[]) new PacketCodec().encode(null, ack);
        byte[] got = new byte[expected.length];
        peer.setSoTimeout(5000);
        new DataInputStream(peer.getInputStream()).readFully(got);
        assertArrayEquals(expected, got);

        PacketReader reader = manager.reader;
        peer.close();
        end = System.currentTimeMillis() + 5000;
        while (!reader.finished && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(reader.finished);
    }

    // From the host's start (the manifest's PushService): an accepted login runs onLogin (the app's service is started)
    // and the timestamp report follows; the gateway's report then gets the login entry list; each drop the client sees (a
    // bad frame; a plain close is unseen, see README) is followed by a new connection when the back-off's check runs.
    @Test
    public void hostStartLogsInAndReconnectsAfterEachSeenDrop() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(1000);
        SDKUrlConfig.setXfrAddress(new String[]{"socket://127.0.0.1:" + server.getLocalPort()});
        android.app.Application app = CoreTestSupport.seed();
        PushConfig.xorKey = new byte[64]; // the SDK's key for the saved client id is not in the tree (README)
        java.lang.reflect.Field started = PushService.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        ClientSession.Holder.getInstance().stateManager.online = false; // as at a process start
        Robolectric.buildService(PushService.class).create();

        Socket peer = accept();
        PacketCodec codec = new PacketCodec();
        AckPacket ack = new AckPacket();
        ack.urgent = true;
        peer.getOutputStream().write((byte[]) codec.encode(null, ack));
        peer.getOutputStream().write((byte[]) codec.encode(null, new ReportPacket()));
        java.util.Set<Integer> types = new java.util.HashSet<>();
        for (int i = 0; i < 6 && !(types.contains(DataPacket.TYPE) && types.contains(EntryListPacket.TYPE)); i++) {
            types.add(readType(peer));
        }
        assertTrue(types.toString(), types.contains(DataPacket.TYPE) && types.contains(EntryListPacket.TYPE));
        assertTrue(PushConfig.loggedIn);
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> "com.igexin.sdk.AppIntentService".equals(i.getComponent().getClassName())));

        for (int drop = 0; drop < 2; drop++) {
            peer.getOutputStream().write(new byte[]{0, 0, 0, -1, -1, -1, -1});
            peer.close();
            PushStateManager state = ClientSession.Holder.getInstance().stateManager;
            assertTrue(CoreTestSupport.await(() -> !state.online));
            Lifecycle.refresh();
            peer = accept();
        }
        peer.close();
    }

    private Socket accept() throws Exception {
        android.os.Looper looper = ClientSession.Holder.getInstance().handler.getLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(looper).idle();
            try {
                return server.accept();
            } catch (java.net.SocketTimeoutException retry) {
                // not yet
            }
        }
        throw new AssertionError("no connection");
    }

    private static int readType(Socket peer) throws Exception {
        peer.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] header = new byte[PacketCodec.HEADER_SIZE];
        in.readFully(header);
        in.readFully(new byte[java.nio.ByteBuffer.wrap(header, 3, 4).getInt()]);
        return header[0] & 255;
    }
}
