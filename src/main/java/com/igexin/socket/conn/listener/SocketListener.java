package com.igexin.socket.conn.listener;

import java.net.Socket;

/** Told how a connect attempt ended. */
public interface SocketListener {

    void onFinish();

    void onConnected(Socket socket);

    void onException(Exception e);

    void onStop();

    /** The attempt starts. */
    default void onConnecting() {
    }
}
