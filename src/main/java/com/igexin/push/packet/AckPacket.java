/*
 * Serializes an acknowledgement message: a header byte packs two flags and a charset code, an
 * optional text follows with a two-byte length, and an eight-byte value comes last. decode fills
 * the public fields from a received buffer, and encode builds a new buffer from those same fields.
 * charsetOf and codeOf from BasePacket convert between the code in the header and the charset name
 * used for the text.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.core.util.ByteUtils;

public final class AckPacket extends BasePacket {
    public static final int TYPE = 5;
    public String charset;
    public boolean hasPayload;
    public String text;
    public boolean urgent;
    public long value;

    public AckPacket() {
        this.type = 5;
    }

    @Override
    public final void reset() {
        this.text = null;
        this.charset = null;
    }

    @Override
    public final void decode(byte[] bArr) {
        boolean z = false;
        byte b = bArr[0];
        // Bit 64 marks urgent, bit 128 marks that a text follows; the low six bits carry the
        // charset code that charsetOf reads.
        this.urgent = (b & 64) != 0;
        if ((b & 128) != 0) {
            z = true;
        }
        this.hasPayload = z;
        int i = 1;
        if (this.hasPayload) {
            this.charset = charsetOf(b);
            int length = ByteUtils.readShort(bArr, 1);
            // Skip the header, the two length bytes and the text: a length of 5 gives i = 8, so
            // the value is read from index 8.
            i = 1 + (length + 2);
            try {
                this.text = new String(bArr, 3, length, this.charset);
            } catch (Exception e) {
            }
        }
        // The value is read only when bytes remain after the header and the text; otherwise value
        // keeps whatever it held before.
        if (bArr.length > i) {
            this.value = ByteUtils.readLong(bArr, i);
            DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(this.value).toString());
        }
    }

    @Override
    public final byte[] encode() {
        byte[] bArr = null;
        int i = 0;
        byte b = (byte) 0;
        if (this.urgent) {
            b = (byte) 64;
        }
        int i2;
        if (this.hasPayload) {
            byte flagged = (byte) (b | 128);
            // If getBytes throws, i2 stays 3 and i becomes 0, so a zero length is written and the
            // packet keeps its header, length field and value.
            i2 = 3;
            try {
                bArr = this.text.getBytes(this.charset);
                i = bArr.length;
                i2 = i + 3;
            } catch (Exception e) {
                i = 0;
            }
            b = (byte) (flagged | codeOf(this.charset));
        } else {
            i2 = 1;
        }
        // Eight more bytes for the trailing value: an urgent packet with no payload is 9 bytes
        // long.
        i2 += 8;
        byte[] bArr2 = new byte[i2];
        bArr2[0] = b;
        int offset = 1;
        if (this.hasPayload) {
            offset = 1 + ByteUtils.writeShort(i, bArr2, 1);
            if (bArr != null) {
                // The value is written after the header, the length and the text, at the offset
                // these calls return.
                offset = ByteUtils.copyBytes(bArr, 0, bArr2, 3, i) + 3;
            }
        }
        ByteUtils.writeLong(this.value, bArr2, offset);
        return bArr2;
    }
}
