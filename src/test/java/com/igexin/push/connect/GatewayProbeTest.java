/*
 * Checks gateway probing on loopback. One server socket stays listening, and a second is opened
 * and closed only to obtain a port that nothing listens on; both addresses become the address
 * list. Resetting the connection rebuilds and runs the probes, and the test polls for up to three
 * seconds until both probes have finished. It then expects the reachable address to be ranked
 * first with a real latency, the other to stay at Integer.MAX_VALUE, and only one entry to reach
 * the cache.
 */
package com.igexin.push.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.PushConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

/** J3: each gateway is probed; a reachable one gets its latency and is the only one cached. */
@RunWith(RobolectricTestRunner.class)
public class GatewayProbeTest {

    /**
     * Stays open for the whole test so that its probe can connect; tearDown closes it.
     */
    private ServerSocket listening;

    @After
    public void tearDown() throws Exception {
        // The address list is static, so it is reset here so that later tests in the same run do
        // not probe these ports.
        SDKUrlConfig.setXfrAddress(new String[]{""});
        listening.close();
    }

    @Test
    public void probesRankReachableGatewayAndCacheOnlyIt() throws Exception {
        PushConfig.setContext(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and the backlog of 5 lets the probe connection
        // queue without an accept call.
        listening = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = closed.getLocalPort();
        // Once closed, the port is free but unbound, so a probe to it should be refused and leave
        // that entry's latency unset.
        closed.close();
        String up = "socket://127.0.0.1:" + listening.getLocalPort();
        String down = "socket://127.0.0.1:" + closedPort;
        SDKUrlConfig.setXfrAddress(new String[]{up, down});

        XfrManager manager = ConnectionManager.getInstance().currentChannel();
        ConnectionManager.getInstance().resetConnection(); // as on a login ack: probes rebuilt from the list, then run
        AddressInfo upInfo = manager.entries.get(up).address;
        AddressInfo downInfo = manager.entries.get(down).address;
        long end = System.currentTimeMillis() + 3000;
        // Integer.MAX_VALUE is the latency of an entry without a successful probe, so the loop
        // waits for the up probe to report and for the down probe's future to complete.
        while ((upInfo.getLatency() == Integer.MAX_VALUE || manager.entries.get(down).future == null
                || !manager.entries.get(down).future.isDone()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The 2500 ms limit stays below the 3000 ms wait, so a latency set in time always passes.
        assertTrue(upInfo.getLatency() < 2500);
        assertEquals(Integer.MAX_VALUE, downInfo.getLatency());
        assertEquals(up, manager.stats.entries.get(0).getAddress());

        manager.saveToCache();
        JSONObject cached = new JSONObject(PushConfig.secondaryKeyAlt);
        // A length of 1 shows that the unreachable entry was not written.
        assertEquals(1, cached.getJSONArray("").length());
    }
}
