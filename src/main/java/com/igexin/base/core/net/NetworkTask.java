package com.igexin.base.core.net;

import com.igexin.base.core.task.Task;

/** A task that carries a packet; an {@link com.igexin.push.connect.packet.UrgentPacket} goes to the head of the queue. */
public abstract class NetworkTask extends Task {

    public Object packet;
}
