package com.igexin.push.connect.packet;

/** Marks a packet whose task goes before all others in the executor queue. */
public interface UrgentPacket {
}
