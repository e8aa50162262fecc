/*
 * Opens a TCP socket to the configured push address as a background task and reports the outcome
 * to a listener. connect() resets the connection record, splits the address into host and port,
 * signals onConnecting, then blocks for up to ten seconds. It records CONNECTED or FAILED unless
 * the task is already STOPPED, then marks the task done. notifyResult() turns that state into
 * onStop, onException or onConnected and then drops the listener, so a later call delivers
 * nothing. reset() forces STOPPED, and a connect still in progress then keeps that state.
 */
package com.igexin.socket.conn;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.util.net.AddressParser;
import com.igexin.socket.conn.listener.SocketListener;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.connect.ConnectionManager;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnectTask
        extends AbstractSocketTask {

    /**
     * Type id passed to the base constructor and returned by getType.
     */
    public static final int TYPE_ID = -2037;
    private static final String TAG = "";
    /**
     * Milliseconds allowed for socket.connect before it throws.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private SocketListener listener;
    private Socket socket;

    public SocketConnectTask(SocketListener tListener) {
        super(-2037, null);
        listener = tListener;
    }

    @Override
    public final void notifyResult() {
        super.notifyResult();
        Object[] args = new Object[0];
        DebugLog.log(StringDecoder.decodeString("").intern(), args);

        if (listener != null) {
            // STOPPED takes priority over any connect outcome because connect never overwrites
            // STOPPED.
            if (state == State.STOPPED) {
                listener.onStop();
            } else if (state == State.FAILED) {
                // A failure with empty error text reaches the listener as no callback at all.
                if (!TextUtils.isEmpty(error)) {
                    listener.onException(new Exception(error));
                }
            } else if (state == State.CONNECTED && socket != null) {
                listener.onConnected(socket);
            }
        }
        listener = null;
    }

    @Override
    public final void connect() {
        super.connect();
        // Clears the connection record before each attempt.
        ConnectionManager.getInstance().getRecord().reset();
        String connectAddress = SDKUrlConfig.getConnectAddress();
        String host;
        int port;
        try {
            // parts[1] is the host, parts[2] the port
            String parts[] = AddressParser.parse(connectAddress);
            host = parts[1];
            // A malformed address or non-numeric port throws here; it is logged and rethrown, so
            // no socket is created and done stays unset.
            port = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decodeString("").intern() + e.toString());
            throw e;
        }
        DebugLog.log(StringDecoder.decodeString("").intern() + connectAddress + StringDecoder.decodeString("").intern());
        if (listener != null) {
            listener.onConnecting();
        }
        // The new socket is kept in the field so notifyResult can hand it to the listener.
        socket = new Socket();
        try {
            // Blocks up to CONNECT_TIMEOUT; a timeout or refusal lands in the catch below.
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            DebugLog.log(StringDecoder.decodeString("").intern() + connectAddress + StringDecoder.decodeString("").intern());
            socket.getLocalAddress();
            socket.getLocalPort();
            DebugLog.log(StringDecoder.decodeString("").intern() + socket.getLocalAddress() + StringDecoder.decodeString("").intern() + socket.getLocalPort());
            // If reset ran during the blocking connect, the attempt stays STOPPED and is not
            // reported as connected.
            if (state != State.STOPPED) {
                state = State.CONNECTED;
            }
        } catch (Exception e) {
            if (state != State.STOPPED) {
                state = State.FAILED;
                error = e.toString();
            }
        }
        // Set after both success and failure.
        done = true;
    }

    @Override
    public final int getType() {
        return -2037;
    }

    @Override
    public final void reset() {
        boolean cancelled = this.cancelled;
        boolean done = this.done;
        state = State.STOPPED;
    }

}
