package com.igexin.push.core.data;

/** An upstream message kept until the server acknowledges it (type 2 tags, 5 device info, 6 binary message). */
public class MessageRecord {
    public long id;
    public String content;
    public byte type;
    public int sendCount;
    public long lastSendTime;

    public MessageRecord(long id, String content, byte type, long lastSendTime) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.lastSendTime = lastSendTime;
    }
}
