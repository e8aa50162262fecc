package com.igexin.socket.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.codec.TimeoutCallback;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.state.PushStateManager;
import com.igexin.socket.PacketCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** J2: the long connection reaches the gateway address, writes queued packets and ends when the server closes. */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().closeAll();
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
}
