package com.igexin.socket.conn;

import java.io.OutputStream;

/** The stream the packet writer writes to. */
public class StreamWrapper {

    public OutputStream out;
}
