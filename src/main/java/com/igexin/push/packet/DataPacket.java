/*
 * Converts a sequenced message to and from bytes: a timestamp, a short text, a payload, an
 * optional attachment and a trailing tag. The layout is a 2-byte seqNo, one byte with the flags in
 * its top two bits and the charset code below them, an 8-byte timestamp, and a one-byte text
 * length with the text. Then come the payload and the attachment, each with a seven-bit varint
 * length, and finally a one-byte tag length with the tag. decode walks this layout and stops
 * quietly when bytes run out. encode sizes the whole buffer first, writes each part at a running
 * offset, and raises the priority when the result reaches PushConfig.packetSizeThreshold.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;
import com.igexin.push.core.PushConfig;

public class DataPacket extends BasePacket {
    public static final int TYPE = 25;
    public Object attachment;
    public String charset;
    /**
     * Only the value 192 changes behaviour: then payload is carried as raw bytes rather than as a
     * String.
     */
    public int flags;
    public String firstExtra;
    public String secondExtra;
    public String thirdExtra;
    /**
     * Holds a byte[] when flags is 192 and a String otherwise; encode casts it to match.
     */
    public Object payload;
    public int seqNo;
    public String tag;
    public String text;
    public long timestamp;

    public DataPacket() {
        this.tag = "";
        this.charset = StringDecoder.decodeString("").intern();
        String defaultValue = StringDecoder.decodeString("").intern();
        this.firstExtra = defaultValue;
        this.secondExtra = defaultValue;
        this.thirdExtra = defaultValue;
        this.type = 25;
        this.priority = (byte) 20;
    }

    /**
     * These helpers set and compare the whole flags value, so flags 192 does not count as flag 128
     * or flag 64.
     */
    private void setFlag128() {
        this.flags = 128;
    }

    private boolean isFlag128() {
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
        this.payload = null;
        this.attachment = null;
        // With charset null, the getBytes call in encode throws inside its try, so encode returns
        // null until a charset is set again.
        this.charset = null;
    }

    @Override
    public final void decode(byte[] bArr) {
        this.seqNo = ByteUtils.readShort(bArr, 0);
        // The top two bits become flags; charsetOf reads the low six bits of the same byte.
        this.flags = bArr[2] & 192;
        this.charset = charsetOf(bArr[2]);
        this.timestamp = ByteUtils.readLong(bArr, 3);
        // The text length is one unsigned byte, so the text holds at most 255 bytes.
        int i2 = bArr[11] & 255;
        try {
            this.text = new String(bArr, 12, i2, this.charset);
        } catch (Exception e) {
        }
        int i3 = i2 + 12;
        // Lengths are stored seven bits per byte, the high bit marking that another byte follows.
        int i4 = 0;
        while (true) {
            // Running out of bytes before the final length byte leaves payload, attachment and tag
            // unset.
            if (i3 >= bArr.length) {
                return;
            }
            // Example: bytes 0x81 0x05 give (1 << 7) | 5 = 133.
            i4 |= bArr[i3] & 127;
            if ((bArr[i3] & 128) == 0) {
                break;
            }
            i4 <<= 7;
            i3++;
        }
        int i5 = i3 + 1;
        // A length larger than the bytes left, or one that went negative after many continuation
        // bytes, ends decoding instead of reading past the buffer.
        if (i4 < 0 || i4 > bArr.length - i5) {
            return;
        }
        if (i4 > 0) {
            if (this.flags == 192) {
                this.payload = new byte[i4];
                System.arraycopy(bArr, i5, this.payload, 0, i4);
            } else {
                try {
                    this.payload = new String(bArr, i5, i4, this.charset);
                } catch (Exception e2) {
                }
            }
        }
        // Move past the payload to the attachment's length prefix.
        i3 = i5 + i4;
        int i = 0;
        while (true) {
            if (i3 >= bArr.length) {
                return;
            }
            i |= bArr[i3] & 127;
            if ((bArr[i3] & 128) == 0) {
                break;
            }
            i <<= 7;
            i3++;
        }
        i3++;
        if (i < 0 || i > bArr.length - i3) {
            return;
        }
        if (i > 0) {
            this.attachment = new byte[i];
            System.arraycopy(bArr, i3, this.attachment, 0, i);
        }
        int i6 = i + i3;
        // The tag is read only if bytes remain after the attachment; otherwise tag keeps its
        // current value.
        if (bArr.length > i6) {
            int i7 = i6 + 1;
            int tagLength = bArr[i6] & 255;
            try {
                this.tag = new String(bArr, i7, tagLength, this.charset);
            } catch (Exception e3) {
            }
        }
    }

    @Override
    public final byte[] encode() {
        byte[] result = null;
        // Any exception while building the buffer, such as a rejected charset name or a payload of
        // the wrong type, leaves result null and the method returns null.
        try {
            byte[] bytes = this.text.getBytes(this.charset);
            byte[] bytes2;
            // An empty-string payload is written with length zero; with flags 192 a null payload
            // also gives length zero, while with other flags it throws inside the try.
            if ("".equals(this.payload)) {
                bytes2 = null;
            } else if (this.flags == 192) {
                bytes2 = (byte[]) this.payload;
            } else {
                bytes2 = ((String) this.payload).getBytes(this.charset);
            }
            byte[] attachmentBytes;
            if (this.attachment != null) {
                attachmentBytes = (byte[]) this.attachment;
            } else {
                attachmentBytes = null;
            }
            byte[] bytes3 = this.tag.getBytes(this.charset);
            int length = bytes2 == null ? 0 : bytes2.length;
            int length2 = attachmentBytes == null ? 0 : attachmentBytes.length;
            byte[] payloadPrefix = ByteUtils.toVarInt(length);
            byte[] attachmentPrefix = ByteUtils.toVarInt(length2);
            // The 13 covers the 2-byte seqNo, the flags byte, the 8-byte timestamp, the text
            // length byte and the tag length byte (2+1+8+1+1).
            result = new byte[((((((bytes.length + 13) + payloadPrefix.length) + length) + attachmentPrefix.length) + length2) + bytes3.length)];
            ByteUtils.writeShort(this.seqNo, result, 0);
            result[2] = (byte) (this.flags | codeOf(this.charset));
            ByteUtils.writeLong(this.timestamp, result, 3);
            // Text and tag lengths are stored in one byte, so both must stay under 256 bytes for
            // decode to read them back.
            result[11] = (byte) bytes.length;
            int i = 11 + 1;
            int offset = i + ByteUtils.copyBytes(bytes, 0, result, i, bytes.length);
            offset += ByteUtils.copyBytes(payloadPrefix, 0, result, offset, payloadPrefix.length);
            if (length > 0) {
                offset += ByteUtils.copyBytes(bytes2, 0, result, offset, length);
            }
            offset += ByteUtils.copyBytes(attachmentPrefix, 0, result, offset, attachmentPrefix.length);
            if (length2 > 0) {
                offset += ByteUtils.copyBytes(attachmentBytes, 0, result, offset, length2);
            }
            result[offset] = (byte) bytes3.length;
            offset++;
            ByteUtils.copyBytes(bytes3, 0, result, offset, bytes3.length);
        } catch (Exception e) {
        }
        // A result of at least the threshold size gets bit 128 set in priority, so the default 20
        // becomes 148.
        if (result != null && result.length >= PushConfig.packetSizeThreshold) {
            this.priority = (byte) (this.priority | 128);
        }
        return result;
    }
}
