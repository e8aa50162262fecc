/*
 * Runs as a Callable on the tester's executor. It takes the host from the tester's parsed address
 * string and the port from its AddressInfo, then times a TCP connect. It stores the reached ip and
 * the latency in that same AddressInfo and reports SUCCESS or FAILURE to the tester's listener.
 * Listener calls are made while holding the ConnectListener class lock, so results from concurrent
 * probes reach the listener one at a time. The AddressInfo is returned whether the probe succeeds
 * or fails.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.util.net.AddressParser;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

// Connects to the tester's address, records the latency and reports the result to the listener
final class ConnectionProbe implements Callable {
    final ConnectionTester this$0;

    ConnectionProbe(ConnectionTester connectionTester) {
        this.this$0 = connectionTester;
    }

    @Override
    public final Object call() {
        Thread.currentThread().hashCode();
        ConnectionTester.executor.getActiveCount();
        if (!Thread.currentThread().isInterrupted()) {
            Socket socket = null;
            try {
                // A probe interrupted before connecting returns null and reports nothing to the
                // listener.
                if (Thread.currentThread().isInterrupted()) {
                    Thread.currentThread().getName();
                    return null;
                }
                synchronized (ConnectListener.class) {
                }
                long currentTimeMillis = System.currentTimeMillis();
                String[] parts = AddressParser.parse(this.this$0.address.getAddress());
                socket = new Socket();
                // The 2500 ms timeout bounds how long an unreachable gateway holds a pool thread;
                // a timeout throws and goes to the failure branch.
                socket.connect(new InetSocketAddress(parts[1], this.this$0.address.port), 2500);
                long connectedAt = System.currentTimeMillis();
                // Latency is the connect duration: a start of 1000 and a connect at 1180 give 180
                // ms, stored with the resolved ip joined to the port.
                this.this$0.address.update(new StringBuilder(StringDecoder.decodeString("").intern())
                        .append(socket.getInetAddress().getHostAddress())
                        .append(StringDecoder.decodeString("").intern()).append(this.this$0.address.port).toString(),
                        connectedAt - currentTimeMillis, connectedAt);
                this.this$0.describe();
                DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(this.this$0.describe())
                        .append(StringDecoder.decodeString("").intern()).append(this.this$0.address.getLatency()).toString());
                synchronized (ConnectListener.class) {
                    // An interrupt after connecting suppresses the success report, but the address
                    // has already been updated.
                    if (this.this$0.listener != null && !Thread.currentThread().isInterrupted()) {
                        this.this$0.listener.onResult(ConnectConfig.Result.SUCCESS, this.this$0.address);
                    }
                }
            } catch (Exception e) {
                this.this$0.describe();
                DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(this.this$0.describe())
                        .append(StringDecoder.decodeString("").intern()).append(e.toString()).toString());
                synchronized (ConnectListener.class) {
                    if (this.this$0.listener != null) {
                        // A failure is reported only when a listener is set, and the address is
                        // reset before the listener sees it.
                        this.this$0.address.reset();
                        this.this$0.listener.onResult(ConnectConfig.Result.FAILURE, this.this$0.address);
                    }
                }
            } finally {
                // Closing in finally frees the socket on both paths, and errors from close are
                // ignored.
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (Exception closeError) {
                    }
                }
                Thread.currentThread().hashCode();
                ConnectionTester.executor.getActiveCount();
            }
        }
        return this.this$0.address;
    }
}
