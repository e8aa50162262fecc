package com.igexin.socket.conn.listener;

/** Told how the packet reader ended. */
public interface ReadListener {

    void onFinish();

    void onException(Exception e);

    void onStop();
}
