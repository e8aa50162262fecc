/*
 * Runs connection-control messages on the given Looper against the ConnectionManager singleton.
 * msg.what is mapped through MessageIds.getIds() to a case that does one of five things. It starts
 * a SocketConnectTask when there is no open socket and no pending connector, or hands a connected
 * socket to the manager. Otherwise it marks a reconnect once all channels are closed, closes
 * channels, or refreshes the client session and push state. The manager's connector field keeps
 * connect attempts from overlapping. Any Throwable is swallowed, including one from an
 * out-of-range msg.what.
 */
package com.igexin.socket.conn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.core.ClientSession;
import com.igexin.push.state.PushStateManager;

import java.net.Socket;

public final class SocketHandler
        extends Handler {

    private static final int MSG_ESTABLISH_connect = 1;

    private static final int MSG_SOCKET_connected = 3;

    public SocketHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            // msg.what indexes the table of message ids
            switch (MessageIds.getIds()[msg.what]) {
                case MSG_ESTABLISH_connect:
                    ConnectionManager manager = ConnectionManager.getInstance();
                    boolean connected;
                    // A socket counts as connected only if it exists and is not closed.
                    if (manager.socket != null && !manager.socket.isClosed()) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                    // An open socket or a pending connector means the message is dropped, keeping
                    // one attempt at a time.
                    if (connected || manager.connector != null) {
                        DebugLog.log(StringDecoder.decodeString("").intern() + connected + StringDecoder.decodeString("").intern() + manager.connector);
                        return;
                    } else {
                        DebugLog.log(StringDecoder.decodeString("").intern());
                        // The connector is stored before submit so a second message arriving
                        // meanwhile sees it and returns early.
                        manager.connector = new SocketConnectTask(new ConnectionManager.ConnectListener(manager));
                        TaskExecutor.getInstance().submit(manager.connector, true);
                        return;
                    }

                case MSG_SOCKET_connected:
                    // msg.obj is cast to Socket; any other type throws and is swallowed by the
                    // catch below.
                    ConnectionManager.getInstance().onSocketConnected((Socket) msg.obj);
                    return;

                case 4:
                    ConnectionManager reconnectManager = ConnectionManager.getInstance();
                    // Only the first message after all channels close sets reconnecting; later
                    // ones do nothing while it stays true.
                    if (reconnectManager.isAllClosed() && !reconnectManager.reconnecting)
                    {
                        reconnectManager.clearScheduled();
                        reconnectManager.reconnecting = true;
                    }
                    return;

                case 5:
                    ConnectionManager closeManager = ConnectionManager.getInstance();
                    // Pending tasks are cleared first; open channels are then closed, or if none
                    // exist or all are closed, only scheduled work is cleared.
                    closeManager.clearTasks();
                    if ((closeManager.connector != null || closeManager.writer != null || closeManager.reader != null) && !closeManager.isAllClosed())
                    {
                        closeManager.closeAll();
                        return;
                    }
                    closeManager.clearScheduled();
                    return;                
                    
                case 6:
                    ConnectionManager.getInstance();
            	    ClientSession.Holder.getInstance().refresh();
            	    PushStateManager.handleAction(MessageIds.DEFAULT_ID);
                    return;

            }
        } catch (Throwable e) {
            // Swallowing every error keeps one bad message from stopping the looper thread.
            return ;
        }
    }
}
