/*
 * Buffers the socket's output; bytes reach the socket only on flush or when the buffer fills.
 */
package com.igexin.socket.conn;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/** The socket's output stream, buffered. */
public class OutputWrapper extends StreamWrapper {

    public OutputWrapper(OutputStream stream) {
        this.out = new BufferedOutputStream(stream);
    }
}
