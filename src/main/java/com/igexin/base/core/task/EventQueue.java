package com.igexin.base.core.task;

import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.packet.AckPacket;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Events waiting for delivery. While held (a connect or disconnect event is pending) only those events and
 * AckPackets are handed out; {@link #release()} lets the rest through again.
 */
public class EventQueue {

    private final LinkedList<Dispatchable> items = new LinkedList<>();
    private boolean held;

    public synchronized void add(Dispatchable d) {
        items.add(d);
    }

    public synchronized Dispatchable poll() {
        if (!held) {
            return items.poll();
        }
        for (Iterator<Dispatchable> it = items.iterator(); it.hasNext(); ) {
            Dispatchable d = it.next();
            if (d instanceof ConnectEvent || d instanceof DisconnectEvent || d instanceof AckPacket) {
                it.remove();
                return d;
            }
        }
        return null;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
    }
}
