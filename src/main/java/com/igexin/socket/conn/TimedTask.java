package com.igexin.socket.conn;

import com.igexin.push.codec.TimeoutCallback;

/** A queued packet with an optional reply timeout, counted from the moment it is written. */
public class TimedTask extends PacketTask {

    public long timeoutSeconds;
    public long startTime;
    public TimeoutCallback timeoutPolicy;

    public TimedTask(Object payload, long timeoutSeconds, TimeoutCallback timeoutPolicy) {
        super(payload);
        this.timeoutSeconds = timeoutSeconds;
        this.timeoutPolicy = timeoutPolicy;
    }

    public void markDone() {
        done = true;
    }
}
