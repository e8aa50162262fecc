package com.igexin.push.codec;

/** Counts of one connection: when it started, packets sent and received. */
public class ConnectRecord {

    public final long startTime = System.currentTimeMillis();
    public int sent;
    public int received;
}
