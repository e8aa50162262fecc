/*
 * Encodes a status reply made of an 8-byte time, a status byte, a 4-byte session id, a one-byte
 * total length of an attribute list, the attributes, and then a message with a one-byte length.
 * decode rebuilds entries as Attribute objects from type, length and value triples, keeping text
 * only for types 1 and 4. encode joins the output of each Attribute's own encode and writes the
 * message after it.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class EntryListPacket extends BasePacket {
    public static final int TYPE = 4;
    public List<Attribute> entries;
    public String message;
    public int sessionId;
    public byte status;
    public long time;

    public EntryListPacket() {
        this.type = 4;
        this.priority = (byte) 20;
    }

    /**
     * Returns "" instead of throwing when the charset name is rejected or the range falls outside
     * the array.
     */
    private static String decodeString(byte[] bArr, int i, int i2) {
        try {
            return new String(bArr, i, i2, StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void decode(byte[] bArr) {
        this.time = ByteUtils.readLong(bArr, 0);
        this.status = bArr[8];
        this.sessionId = ByteUtils.readInt(bArr, 9) & 0xFFFFFFFF;
        int i = 14;
        // Byte 13 gives the total byte length of the list, not an entry count: a value of 10 ends
        // the list at index 24.
        if (bArr.length > 13) {
            int i2 = bArr[13] & 255;
            if (i2 > 0) {
                this.entries = new ArrayList<>();
                int end = i2 + 14;
                while (i < end) {
                    Attribute attribute = new Attribute();
                    this.entries.add(attribute);
                    // Each entry is a type byte, a length byte and that many value bytes; entries
                    // of other types are still added, but their bytes are only skipped.
                    int entryType = bArr[i] & 255;
                    int i6 = bArr[i + 1] & 255;
                    int i5 = i + 2;
                    attribute.type = (byte) entryType;
                    if ((entryType == 1 || entryType == 4) && i6 > 0) {
                        try {
                            attribute.value = new String(bArr, i5, i6, StringDecoder.decodeString("").intern());
                        } catch (Exception e) {
                        }
                    }
                    i = i5 + i6;
                }
            }
        } else {
            // Without a byte at index 13, the check below fails too, so neither entries nor
            // message is read.
            i = 13;
        }
        // The message is read only when a byte follows the list; otherwise message keeps its
        // previous value.
        if (bArr.length > i) {
            this.message = decodeString(bArr, i + 1, bArr[i] & 255);
        }
    }

    @Override
    public final byte[] encode() {
        byte[] bArr = null;
        if (this.entries != null && this.entries.size() > 0) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            for (Attribute attribute : this.entries) {
                byte[] encoded = attribute.encode();
                try {
                    byteArrayOutputStream.write(encoded);
                    // bArr is refreshed after each write, so after the loop it holds every entry
                    // written.
                    bArr = byteArrayOutputStream.toByteArray();
                } catch (IOException e) {
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e2) {
            }
        }
        int i = 0;
        if (bArr != null) {
            i = bArr.length;
        }
        // 14 header bytes, the list, the message and its one length byte; message must be
        // non-null, since getBytes is called on it.
        byte[] bArr2 = new byte[(((14 + i) + this.message.getBytes().length) + 1)];
        ByteUtils.writeLong(this.time, bArr2, 0);
        bArr2[8] = this.status; ByteUtils.writeInt(this.sessionId, bArr2, 9);
        // The list length is stored in one byte, so lists over 255 bytes cannot be read back as
        // written.
        bArr2[13] = (byte) i;
        int offset = 14;
        if (i > 0) {
            offset = 14 + ByteUtils.copyBytes(bArr, 0, bArr2, 14, i);
        }
        byte[] messageBytes = this.message.getBytes();
        bArr2[offset] = (byte) messageBytes.length;
        System.arraycopy(messageBytes, 0, bArr2, offset + 1, messageBytes.length);
        return bArr2;
    }
}
