/*
 * Builds and parses a handshake message. encode writes a zero version byte and the label with a
 * one-byte length. Next come the key from CryptoHelper.getSecretKey with a two-byte length, then a
 * digest of the current time in seconds with a one-byte length. decode reads a version byte, then
 * the label, a payload and a host, each with a one-byte length.
 */
package com.igexin.push.packet;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;
import com.igexin.push.util.CryptoHelper;

public final class HandshakePacket extends BasePacket {
    public static final int TYPE = 96;
    private String host;
    public String label;
    private byte[] payload;
    private byte version;

    public HandshakePacket() {
        this.type = TYPE;
        this.priority = (byte) 4;
        // Adds bit 16 to the default options, giving 27.
        this.options = (byte) (this.options | 16);
    }

    private static String decodeString(byte[] bArr, int i, int i2) {
        try {
            return new String(bArr, i, i2, StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void decode(byte[] bArr) {
        // Any out-of-range length stops decoding at that field, and later fields keep their
        // previous values.
        try {
            this.version = bArr[0];
            int i = bArr[1] & 255;
            this.label = decodeString(bArr, 2, i);
            int i1 = i + 2;
            int i2 = i1 + 1;
            int payloadLength = bArr[i1] & 255;
            this.payload = new byte[payloadLength];
            System.arraycopy(bArr, i2, this.payload, 0, payloadLength);
            int i4 = i2 + payloadLength;
            this.host = decodeString(bArr, i4 + 1, bArr[i4] & 255);
        } catch (Exception e) {
        }
    }

    @Override
    public final byte[] encode() {
        byte[] bytes = this.label.getBytes();
        // The digest input is the current time in whole seconds as a 4-byte int, so it changes
        // every second.
        byte[] digestBytes = CryptoHelper.digestBytes(ByteUtils.intToBytes((int) (System.currentTimeMillis() / 1000)));
        byte[] secretKey = CryptoHelper.getSecretKey();
        // Version and label length bytes (2), the label, the key length (2), the key, the digest
        // length byte (1) and the digest.
        byte[] bArr = new byte[(((((bytes.length + 2) + 2) + secretKey.length) + 1) + digestBytes.length)];
        bArr[0] = (byte) 0;
        bArr[1] = (byte) bytes.length;
        int i = 1 + 1;
        i += ByteUtils.copyBytes(bytes, 0, bArr, i, bytes.length);
        i += ByteUtils.putShort((short) secretKey.length, bArr, i);
        i += ByteUtils.copyBytes(secretKey, 0, bArr, i, secretKey.length);
        bArr[i] = (byte) digestBytes.length;
        ByteUtils.copyBytes(digestBytes, 0, bArr, i + 1, digestBytes.length);
        return bArr;
    }
}
