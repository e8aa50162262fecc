package com.igexin.socket.conn;

import com.igexin.base.core.task.Task;

/** Base of a connect attempt: {@link #connect()} runs on a worker, {@link #notifyResult()} reports it afterwards. */
public abstract class AbstractSocketTask extends Task {

    public enum State { NEW, STOPPED, FAILED, CONNECTED }

    protected final int type;
    public volatile State state = State.NEW;
    public String error;
    public volatile boolean finished;

    public AbstractSocketTask(int type, Object codec) {
        this.type = type;
    }

    @Override
    public final void execute() {
        connect();
    }

    /** The attempt; subclasses call super first. */
    public void connect() {
        done = false;
    }

    @Override
    public void finish() {
        super.finish();
        notifyResult();
    }

    /** A connect that threw is reported as failed. */
    @Override
    public void onException() {
        if (state != State.STOPPED) {
            state = State.FAILED;
            error = super.error == null ? "connect failed" : super.error.toString();
        }
        done = true;
        notifyResult();
    }

    /** Reports the result; subclasses call super first. */
    public void notifyResult() {
        finished = true;
    }

    public abstract int getType();

    public void reset() {
        state = State.NEW;
    }

    @Override
    public void cancel() {
        super.cancel();
        state = State.STOPPED;
    }

    /** True until the attempt has completed. */
    public boolean isInProgress() {
        return !done && !finished;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
