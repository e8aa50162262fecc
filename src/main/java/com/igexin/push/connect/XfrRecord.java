package com.igexin.push.connect;

/** The connection record of the current gateway set. */
public interface XfrRecord {

    /** A new connect starts: take the best gateway first. */
    void reset();
}
