/*
 * Uses the same layout as DataPacket: a 2-byte seqNo, a flags and charset byte, an 8-byte
 * timestamp, a text with a one-byte length, a payload and an attachment each with a varint length,
 * and a tag with a one-byte length. decode walks these fields and returns early when bytes run out
 * or a length does not fit. encode sizes the buffer and writes each part at a running offset.
 * Unlike DataPacket, a text that fails to decode becomes "", tag has no default, and encode leaves
 * priority untouched.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;

public class RequestPacket extends BasePacket {
    private static final String TAG = "com.igexin.push.c.c.n";
    public static final int TYPE = 26;
    public Object attachment;
    public String charset;
    public int flags;
    public Object payload;
    public int seqNo;
    public String tag;
    public String text;
    public long timestamp;

    public RequestPacket() {
        // Only charset gets a default; text and tag start null, and encode returns null until both
        // are set, because their getBytes calls throw inside the try.
        this.charset = StringDecoder.decodeString("").intern();
        this.type = TYPE;
    }

    private void setFlag128() {
        this.flags = 128;
    }

    /**
     * Compares the whole flags value, so flags 192 does not count as flag 128.
     */
    public final boolean isFlag128() {
        return this.flags == 128;
    }

    private void setFlag64() {
        this.flags = 64;
    }

    private boolean isFlag64() {
        return this.flags == 64;
    }

    private void setFlag192() {
        this.flags = 192;
    }

    private boolean isFlag192() {
        return this.flags == 192;
    }

    @Override
    public final void reset() {
        this.text = null;
        this.attachment = null;
        this.payload = null;
        this.charset = null;
    }

    @Override
    public final void decode(byte[] bArr) {
        this.seqNo = ByteUtils.readShort(bArr, 0);
        // The top two bits become flags; the low six bits choose the charset through charsetOf.
        this.flags = bArr[2] & 192;
        this.charset = charsetOf(bArr[2]);
        this.timestamp = ByteUtils.readLong(bArr, 3);
        int i = bArr[11] & 255;
        try {
            this.text = new String(bArr, 12, i, this.charset);
        } catch (Exception e) {
            // A text that cannot be decoded becomes "" rather than keeping its previous value.
            this.text = "";
        }
        int i2 = 12 + i;
        // Lengths are stored seven bits per byte, the high bit marking that another byte follows.
        int i3 = 0;
        while (true) {
            if (i2 >= bArr.length) {
                return;
            }
            // Seven bits per byte, most significant group first: bytes 0x81 0x05 give 133.
            i3 |= bArr[i2] & 127;
            if ((bArr[i2] & 128) == 0) {
                break;
            }
            i3 <<= 7;
            i2++;
        }
        i2++;
        // A length larger than the remaining bytes, or one that went negative after overflow, ends
        // decoding before any copy.
        if (i3 < 0 || i3 > bArr.length - i2) {
            return;
        }
        if (i3 > 0) {
            if (this.flags == 192) {
                this.payload = new byte[i3];
                System.arraycopy(bArr, i2, this.payload, 0, i3);
            } else {
                try {
                    this.payload = new String(bArr, i2, i3, this.charset);
                } catch (Exception e2) {
                }
            }
        }
        i2 += i3;
        // Reset the accumulator so the attachment length is not built on top of the payload
        // length.
        i3 = 0;
        while (true) {
            if (i2 >= bArr.length) {
                return;
            }
            i3 |= bArr[i2] & 127;
            if ((bArr[i2] & 128) == 0) {
                break;
            }
            i3 <<= 7;
            i2++;
        }
        i2++;
        if (i3 < 0 || i3 > bArr.length - i2) {
            return;
        }
        if (i3 > 0) {
            this.attachment = new byte[i3];
            System.arraycopy(bArr, i2, this.attachment, 0, i3);
        }
        i2 += i3;
        // A tag is read only if bytes remain; otherwise tag keeps its current value, which may be
        // null.
        if (bArr.length > i2) {
            int i5 = i2 + 1;
            int tagLength = bArr[i2] & 255;
            try {
                this.tag = new String(bArr, i5, tagLength, this.charset);
            } catch (Exception e3) {
            }
        }
    }

    @Override
    public final byte[] encode() {
        byte[] result = null;
        // Any exception here, such as a null text or tag or a payload of the wrong type, makes the
        // method return null.
        try {
            byte[] bytes = this.text.getBytes(this.charset);
            byte[] bytes2 = this.tag.getBytes(this.charset);
            byte[] bytes3;
            // An empty-string payload gets length zero, and so does a null payload when flags is
            // 192; with other flags a null payload throws inside the try.
            if ("".equals(this.payload)) {
                bytes3 = null;
            } else if (this.flags == 192) {
                bytes3 = (byte[]) this.payload;
            } else {
                bytes3 = ((String) this.payload).getBytes(this.charset);
            }
            byte[] attachmentBytes;
            if (this.attachment != null) {
                attachmentBytes = (byte[]) this.attachment;
            } else {
                attachmentBytes = null;
            }
            int length = bytes3 == null ? 0 : bytes3.length;
            int length2 = attachmentBytes == null ? 0 : attachmentBytes.length;
            byte[] payloadPrefix = ByteUtils.toVarInt(length);
            byte[] attachmentPrefix = ByteUtils.toVarInt(length2);
            // 13 fixed bytes: seqNo (2), flags (1), timestamp (8), text length (1), tag length
            // (1).
            result = new byte[((((((bytes.length + 13) + payloadPrefix.length) + length) + attachmentPrefix.length) + length2) + bytes2.length)];
            ByteUtils.writeShort(this.seqNo, result, 0);
            result[2] = (byte) (this.flags | codeOf(this.charset));
            ByteUtils.writeLong(this.timestamp, result, 3);
            result[11] = (byte) bytes.length;
            int i = 11 + 1;
            int offset = i + ByteUtils.copyBytes(bytes, 0, result, i, bytes.length);
            offset += ByteUtils.copyBytes(payloadPrefix, 0, result, offset, payloadPrefix.length);
            if (length > 0) {
                offset += ByteUtils.copyBytes(bytes3, 0, result, offset, length);
            }
            offset += ByteUtils.copyBytes(attachmentPrefix, 0, result, offset, attachmentPrefix.length);
            if (length2 > 0) {
                offset += ByteUtils.copyBytes(attachmentBytes, 0, result, offset, length2);
            }
            // The tag length fits in one byte, so tags over 255 bytes cannot be decoded back as
            // written.
            result[offset] = (byte) bytes2.length;
            offset++;
            ByteUtils.copyBytes(bytes2, 0, result, offset, bytes2.length);
        } catch (Exception e) {
        }
        return result;
    }
}
