package com.igexin.socket.conn;

/**
 * Message ids of the connection handler ({@link SocketHandler}). A sender posts {@code what = ACTION_x - 1};
 * {@link #getIds()} maps that {@code what} to the handler's case, so a posted action leads to:
 * <ul>
 * <li>ACTION_TICK (case 1): open a connect attempt unless a socket is open or an attempt is running.</li>
 * <li>ACTION_SOCKET_CONNECTED (case 3): take the connected socket (in {@code msg.obj}) into use.</li>
 * <li>ACTION_CLOSE (case 4), posted when a task finished: once all tasks are finished, report the connection down
 * (offline) once.</li>
 * <li>ACTION_CHECK (case 5), posted by ConnectionManager.scheduleRun after a read, write or connect exception: tear
 * down - clear the timed tasks and cancel all open tasks and the socket; if none is open, report the connection down.
 * The cancelled tasks then finish and their ACTION_CLOSE takes the state offline.</li>
 * <li>ACTION_STOPPED (case 4), posted when a task was stopped or cancelled: as ACTION_CLOSE.</li>
 * <li>ACTION_RESUME (case 6): refresh the session and (re)start the connection.</li>
 * </ul>
 * 0 is no case. PRIMARY/SECONDARY are the actions of PushStateManager.handleAction.
 */
public final class MessageIds {

    public static final int ACTION_TICK = 1;
    public static final int ACTION_SOCKET_CONNECTED = 2;
    public static final int ACTION_CLOSE = 3;
    public static final int ACTION_CHECK = 4;
    public static final int ACTION_STOPPED = 5;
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
