/*
 * Reads packets from the socket input in a loop on its own task. Each packet is decoded with the
 * codec, and a non-null result is dispatched on the task executor. The loop ends on cancel, thread
 * interruption or the first read error. finish then reports either an exception or a normal finish
 * to closeListener.
 */
package com.igexin.socket.conn;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.log.DebugLog;
import com.igexin.socket.PacketCodec;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.socket.conn.listener.ReadListener;

public final class PacketReader extends AbstractSender {
    public static final int TYPE = -2035;
    private static final String EMPTY_TAG = "";
    ReadListener closeListener;
    protected PacketCodec parser;
    protected PacketInput input;
    private byte[] buffer;

    public PacketReader(PacketInput rawInput, PacketCodec parser) {
        super(-2035, parser);
        this.parser = parser;
        this.input = rawInput;
    }

    private void setCloseListener(ReadListener l) {
        closeListener = l;
    }

    @Override
    public final void finish() {
        super.finish();
        Object[] args = {};
        DebugLog.log(StringDecoder.decodeString("").intern(), args);
        if (closeListener != null) {
            if (state == State.ERROR) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    closeListener.onException(new Exception(errorMessage));
                }
            } else {
                closeListener.onFinish();
            }
        }
        if (buffer != null) {
            buffer = null;
        }
        closeListener = null;
    }

    @Override
    public final int getType() {
        return -2035;
    }

    @Override
    public final void run() {
        super.run();
        Thread self = Thread.currentThread();
        DebugLog.log(StringDecoder.decodeString("").intern() + self + StringDecoder.decodeString("").intern());
        while (running && !self.isInterrupted() && !finished) {
            try {
                Dispatchable task = parser.read(null, input);
                if (task != null) {
                    TaskExecutor.getInstance().dispatch(task);
                    TaskExecutor.getInstance().wakeUp();
                } else {
                    DebugLog.log(StringDecoder.decodeString("").intern());
                }
                // Each successful read sets OK.
                state = State.OK;
            } catch (Throwable t) {
                // The first failure ends the loop. A CANCELLED state is kept so that a cancel,
                // which can make the read fail when the socket closes, is reported as a normal
                // finish.
                running = false;
                if (state != State.CANCELLED) {
                    state = State.ERROR;
                    errorMessage = t.getMessage() != null && t.getMessage().equals(StringDecoder.decodeString("").intern())
                            ? StringDecoder.decodeString("").intern() : t.toString();
                }
            }
        }
        // Set after the loop so ConnectionManager.isAllClosed sees the reader as done.
        finished = true;
        Object[] args = {};
        DebugLog.log(StringDecoder.decodeString("").intern(), args);
    }

    @Override
    public final void cancel() {
        boolean wasRunning = this.running;
        boolean wasFinished = this.finished;
        this.running = false;
        state = State.CANCELLED;
    }
}
