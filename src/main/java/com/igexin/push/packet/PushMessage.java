package com.igexin.push.packet;

/** A wire frame body: its type, length and bytes. */
public class PushMessage {

    public int length;
    public int type;
    public byte[] data;

    public PushMessage() {
    }

    public PushMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }
}
