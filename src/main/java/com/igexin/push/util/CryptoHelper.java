/*
 * Loads two key arrays from SecurityUtils when the class initializes, and again on reload, and
 * records in loadOk whether every required lookup returned non-null; on failure errorMessage keeps
 * a reason. The public wrappers pass secretKey or cipherKey as the first argument to
 * SecurityUtils, so they depend on that load having run. Local helpers concatenate or lay out
 * bytes and digest them with a MessageDigest whose algorithm name is resolved at run time. nextId
 * hands out ids from one shared counter.
 */
package com.igexin.push.util;

import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.core.util.ByteUtils;
import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;
import com.igexin.push.extension.mod.SecurityUtils;
import com.igexin.push.packet.PushMessage;

import java.security.MessageDigest;

public class CryptoHelper {
	/**
	 * Taken first from a caught exception's message, then from SecurityUtils.errorMsg, then from a
	 * fixed fallback when loading failed; DeviceInfo appends it to its report when non-null.
	 * reload never updates it.
	 */
	public static String errorMessage = "";
	private static byte[] secretKey;
	private static byte[] cipherKey;
	private static int counter;
	/**
	 * The && chain stops at the first null, so later lookups are not made once one fails; any
	 * failure, or SecurityUtils.loadSuccess being false, leaves loadOk false.
	 */
	private static boolean loadOk;
	/**
	 * Only the remainder test in chunkEncrypt reads this; the division, offsets and last-chunk
	 * size use the literal 200, so both must change together.
	 */
	private static final int CHUNK_SIZE = 200;
	private static final String logTag = "";

	static {
		try {
			if (SecurityUtils.loadSuccess) {
				secretKey = SecurityUtils.e();
				cipherKey = SecurityUtils.a();

				loadOk =
						secretKey != null
								&& cipherKey != null
								&& SecurityUtils.h(secretKey) != null
								&& SecurityUtils.d(cipherKey) != null
								&& SecurityUtils.j() != null
								&& readSignature() != null;
			}
		} catch (Throwable e) {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern() + e.toString());
			loadOk = false;
			errorMessage = e.getMessage();
		}

		// TextUtils.isEmpty also covers a null getMessage(), so an exception without a message
		// falls through to SecurityUtils.errorMsg.
		if (TextUtils.isEmpty(errorMessage)) {
			errorMessage = SecurityUtils.errorMsg;
		}

		if (!loadOk) {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());

			if (TextUtils.isEmpty(errorMessage)) {
				errorMessage = StringDecoder.decodeString("").intern();
			}

		} else {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());
		}
	}

	/**
	 * Bytes use the platform default charset. Example: "ab" plus a 3-byte array gives a 5-byte
	 * buffer that is digested, then Base64-encoded with flag 2 (NO_WRAP, no line breaks).
	 */
	public static String encodeBase64(String str1, byte[] strb) {
		byte[] b1 = str1.getBytes();
		byte[] b2 = new byte[b1.length + strb.length];
		// copyBytes returns the count copied; since this copy starts at 0, that count is also
		// where the second part begins.
		int index = ByteUtils.copyBytes(b1, 0, b2, 0, b1.length);

		if (strb.length > 0) {
			ByteUtils.copyBytes(strb, 0, b2, index, strb.length);

		}

		return Base64.encodeToString(hashBytes(b2), 2);
	}

	/**
	 * Layout: bytes 0-3 channel, 4-7 data, 8-9 payload length, 10 type, 11 onward payload.
	 * Example: pm.length 5 gives a 16-byte buffer. The digest is returned, not the packet; a
	 * length above 32767 wraps in the short cast.
	 */
	public static byte[] buildPacket(PushMessage pm, int channel, int data) {
		int packetLenth = 11 + pm.length;
		byte[] packet = new byte[packetLenth];

		ByteUtils.writeInt(channel, packet, 0);
		ByteUtils.writeInt(data, packet, 4);
		ByteUtils.writeShort((short) pm.length, packet, 8);
		packet[10] = (byte) pm.type;
		ByteUtils.copyBytes(pm.data, 0, packet, 11, pm.length);

		return hashBytes(packet);
	}

	public static byte[] encrypt(byte[] encdata) {
		// Uses PushConfig.storageKey, not the keys loaded here, so it does not depend on loadOk.
		return ByteCipher.encrypt(encdata, PushConfig.storageKey);
	}

	public static byte[] signData(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.c(cipherKey, abyte0, abyte1);
	}

	public static byte[] getSecretKey() {
		return SecurityUtils.h(secretKey);
	}

	public static byte[] digestBytes(byte[] rawData) {
		return digest4(rawData);
	}

	public static byte[] sealData(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.b(cipherKey, abyte0, abyte1);
	}

	public static byte[] getCertificate() {
		return SecurityUtils.j();
	}

	/**
	 * Returns null if the algorithm lookup or digest throws; digestBytes simply forwards here.
	 */
	public static byte[] digest4(byte[] digestBytes) {
		try {
			MessageDigest shaMD;
			shaMD = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
			shaMD.update(digestBytes);

			return shaMD.digest();

		} catch (Exception e) {

		}

		return null;
	}

	public static byte[] hashWithKey(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.f(secretKey, abyte0, abyte1);
	}

	/**
	 * When SecurityUtils.loadSuccess is false, loadOk keeps whatever value it already had instead
	 * of being reset.
	 */
	public static boolean reload() {
		try {
			if (SecurityUtils.loadSuccess) {
				secretKey = SecurityUtils.e();
				cipherKey = SecurityUtils.a();

				loadOk =
						secretKey != null
								&& cipherKey != null
								&& SecurityUtils.h(secretKey) != null
								&& SecurityUtils.d(cipherKey) != null
								&& SecurityUtils.j() != null
								&& readSignature() != null;
			}
		} catch (Throwable e) {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern() + e.toString());
			loadOk = false;
		}

		if (!loadOk) {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());
		} else {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());
		}

		return loadOk;
	}

	/**
	 * Inputs up to 214 bytes go in one call. Longer input is cut into 200-byte chunks with the
	 * remainder last: 450 bytes gives chunks of 200, 200 and 50 and a 768-byte output. Results are
	 * packed from position 0, and any of the 256 bytes per chunk they leave unfilled stay zero at
	 * the end.
	 */
	private static byte[] chunkEncrypt(byte[] plainData) {
		byte[] output;
		int dataLen = plainData.length;
		if (dataLen <= 214) {
			return SecurityUtils.i(plainData);
		} else {

			int chunkCount;
			if (dataLen % CHUNK_SIZE == 0) {
				chunkCount = dataLen / 200;
			} else {
				chunkCount = dataLen / 200 + 1;
			}

			output = new byte[256 * chunkCount];

			int writePos = 0;
			for (int i = 0; i < chunkCount; i++) {
				// 只有最后一段的长度不是 200
				int dataSize = 0;
				if (i < chunkCount - 1) {
					dataSize = 200;
				} else {
					dataSize = dataLen - 200 * i;
				}

				byte[] dst = new byte[dataSize];
				ByteUtils.copyBytes(plainData, i * 200, dst, 0, dataSize);

				byte[] encReturn = SecurityUtils.i(dst);
				writePos +=
						ByteUtils.copyBytes(
								encReturn, 0, output, writePos, encReturn.length);

			}
		}

		return output;
	}

	public static byte[] decryptWithKey(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.g(secretKey, abyte0, abyte1);
	}

	public static byte[] verifyData(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.m(abyte0, abyte1);
	}

	/**
	 * Token is the client id bytes followed by the d(cipherKey) bytes, Base64-encoded without line
	 * breaks.
	 */
	public static String buildIdentityToken() {
		byte[] keyBytes = SecurityUtils.d(cipherKey);
		byte[] idBytes = ClientIdentity.getId().getBytes();
		byte[] token = new byte[idBytes.length + keyBytes.length];
		ByteUtils.copyBytes(keyBytes, 0, token, ByteUtils.copyBytes(idBytes, 0, token, 0, idBytes.length), keyBytes.length);
		return Base64.encodeToString(token, 2);
	}

	/**
	 * Post-increment: returns 0 first, then 1, and so on; there is no synchronization.
	 */
	public static int nextId() {
		return counter++;
	}

	public static boolean isLoaded() {
		return loadOk;
	}

	private static byte[] hashBytes(byte[] data) {
		try {

			MessageDigest sha256 = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
			return sha256.digest(data);

		} catch (Exception e) {

		}

		return null;
	}

	private static byte[] loadPublicKey() {
		return SecurityUtils.e();
	}

	private static byte[] loadCipherKey() {
		return SecurityUtils.d(cipherKey);
	}

	private static byte[] rawDecrypt(final byte[] abyte0, final byte[] abyte1) {
		return SecurityUtils.l(abyte0, abyte1);
	}

	private static byte[] loadIv() {
		return SecurityUtils.a();
	}

	/**
	 * A null from k() makes this return null, which also makes loadOk false.
	 */
	private static String readSignature() {
		byte[] rawSign = SecurityUtils.k();
		if (rawSign != null) {
			String decoded = new String(rawSign);
			DebugLog.log(logTag + StringDecoder.decodeString("").intern() + decoded);
			return decoded;
		} else {
			return null;
		}
	}
}
