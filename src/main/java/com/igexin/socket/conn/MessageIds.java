package com.igexin.socket.conn;

/**
 * Message ids of the connection handler. A sender posts {@code what = ACTION_x - 1}; {@link #getIds()} maps a
 * {@code what} to the handler's case: 1 connect, 3 socket connected, 4 closed (finish when idle), 5 error (close all),
 * 6 resume (refresh and restart); 0 is no case. PRIMARY/SECONDARY are the actions of PushStateManager.handleAction.
 */
public final class MessageIds {

    public static final int ACTION_TICK = 1;
    public static final int ACTION_SOCKET_CONNECTED = 2;
    public static final int ACTION_CLOSE = 3;
    public static final int ACTION_CHECK = 4;
    public static final int ACTION_ERROR = 5;
    public static final int ACTION_RESUME = 6;
    /** (Re)start the connection. */
    public static final int PRIMARY = ACTION_CHECK;
    /** The connection is down. */
    public static final int SECONDARY = 9;
    public static final int ACTION_DISCONNECT = SECONDARY;
    public static final int DEFAULT_ID = PRIMARY;

    private static final int[] IDS = {1, 3, 4, 5, 4, 6, 0, 0};

    private MessageIds() {
    }

    public static int[] getIds() {
        return IDS;
    }
}
