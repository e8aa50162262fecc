package com.igexin.push.packet;

/** One entry of an {@link EntryListPacket}: a type byte and, for types 1 and 4, a text value. */
public final class Attribute {

    public byte type;
    public String value;

    public Attribute() {
    }

    public Attribute(byte type, String value) {
        this.type = type;
        this.value = value;
    }

    /** [type][length][value bytes]; the value is written only for types 1 and 4. */
    public byte[] encode() {
        byte[] v = (type == 1 || type == 4) && value != null ? value.getBytes() : new byte[0];
        int len = Math.min(v.length, 255);
        byte[] out = new byte[2 + len];
        out[0] = type;
        out[1] = (byte) len;
        System.arraycopy(v, 0, out, 2, len);
        return out;
    }
}
