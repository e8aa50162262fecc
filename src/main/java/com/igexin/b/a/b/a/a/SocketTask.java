package com.igexin.b.a.b.a.a;

import com.igexin.b.a.b.CodecLink;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.socket.conn.SocketConnectTask;
import com.igexin.socket.conn.listener.SocketListener;

/** The push/c socket task for one address and codec: {@link #connect(SocketListener)} starts a {@link SocketConnectTask} to it. */
public class SocketTask extends com.igexin.b.a.b.AddressTask {

    public final CodecLink codec;

    public SocketTask(String address, CodecLink codec) {
        this.b = address;
        this.codec = codec;
    }

    public SocketConnectTask connect(SocketListener listener) {
        SDKUrlConfig.setConnectAddress(b);
        return new SocketConnectTask(listener);
    }
}
