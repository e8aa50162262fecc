package com.igexin.socket.conn;

import com.igexin.base.core.task.Task;

/** A packet waiting to be written to the push connection. */
public class PacketTask extends Task {

    public Object payload;

    public PacketTask(Object payload) {
        this.payload = payload;
    }

    /** Nothing runs here: the socket writer takes the payload. */
    @Override
    public void execute() {
    }
}
