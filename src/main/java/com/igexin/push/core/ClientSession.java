package com.igexin.push.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.task.api.EventHandler;
import com.igexin.push.core.command.PushCommandHandler;
import com.igexin.log.DebugLog;
import com.igexin.push.db.DbHelper;
import com.igexin.push.state.PushStateManager;
import com.igexin.push.util.DeviceInfo;
import com.igexin.socket.PacketCodec;
import com.igexin.socket.conn.ConnectionManager;
import com.igexin.socket.conn.SocketHandler;

/**
 * The push session: the connection handler thread ({@link SocketHandler}), the connection state manager and the
 * SDK database. {@link #initialize()} starts the task executor, hands its events to the command handler, installs
 * the packet codec, opens the database, starts the gateway probing and the daily device-info upload.
 */
public final class ClientSession {

    public static final class Holder {
        private static final ClientSession INSTANCE = new ClientSession();

        private Holder() {
        }

        public static ClientSession getInstance() {
            return INSTANCE;
        }
    }

    private static volatile boolean switchOn;

    public final Handler handler;
    public final PushStateManager stateManager = new PushStateManager();
    public DbHelper dbHelper;
    private final HandlerThread thread;

    private ClientSession() {
        thread = new HandlerThread(StringDecoder.decodeString("").intern());
        thread.start();
        handler = new SocketHandler(thread.getLooper());
    }

    public synchronized void initialize() {
        if (PushConfig.sessionInitialized) {
            return;
        }
        TaskExecutor executor = TaskExecutor.getInstance();
        executor.start(PushConfig.context);
        executor.register(new EventHandler() {
            @Override
            public long getId() {
                return 0;
            }

            @Override
            public boolean handle(Dispatchable event) {
                PushCommandHandler.getInstance().handleEvent(event);
                return true;
            }
        });
        ConnectionManager.getInstance().setConfig(new PacketCodec());
        dbHelper = new DbHelper(PushConfig.context);
        dbHelper.open();
        com.igexin.push.connect.ConnectionManager.start();
        DeviceInfo.uploadAsync(new DeviceInfo.UploadCallback() {
            @Override
            public void onComplete(boolean status) {
                DebugLog.log(StringDecoder.decodeString("").intern() + status);
            }
        }, PushConfig.context);
        PushConfig.sessionInitialized = true;
    }

    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    public static void setSwitchState(boolean on) {
        switchOn = on;
    }

    public static boolean getSwitchState() {
        return switchOn;
    }

    /** The session token appended to request URLs. */
    public static String getToken() {
        return PushConfig.token;
    }

    /** After a resume: re-probe the gateways when due. */
    public void refresh() {
        com.igexin.push.connect.ConnectionManager.getInstance().refresh();
    }

    /** The gateway ranking changed: connect now if not logged in (the next address is taken then). */
    public void handleXfrChange() {
        if (!PushConfig.loggedIn) {
            PushStateManager.reset(true);
        }
    }
}
