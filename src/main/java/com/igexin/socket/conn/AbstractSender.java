package com.igexin.socket.conn;

import com.igexin.base.core.task.Task;
import com.igexin.socket.PacketCodec;

/** Base of the socket reader and writer: a long-running task on its own worker that loops while running. */
public abstract class AbstractSender extends Task {

    public enum State { OK, RUNNING, ERROR, CANCELLED }

    protected final int type;
    public volatile boolean running;
    public volatile boolean finished;
    public volatile State state = State.OK;
    public String errorMessage;

    public AbstractSender(int type, PacketCodec codec) {
        this.type = type;
    }

    @Override
    public final void execute() {
        run();
    }

    /** The loop body; subclasses call super first. A sender cancelled before its worker started does not run. */
    public void run() {
        running = state != State.CANCELLED;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    public abstract int getType();

    @Override
    public void cancel() {
        running = false;
        state = State.CANCELLED;
    }
}
