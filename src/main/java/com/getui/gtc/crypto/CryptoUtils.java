/*
 * Converts strings to a hex digest and encrypts files in 1024-byte chunks through SecretEncryptor.
 * It also frames and unframes ByteCodec output between two 8-byte markers. encrypt takes its
 * markers from a hash of the current time, so two calls on the same input give different bytes.
 * decrypt drops the first and last 8 bytes without checking them and decodes the middle.
 * encryptFile deletes the destination through FileUtils on any exception, so no partial output is
 * left behind.
 */
package com.getui.gtc.crypto;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.util.io.IOUtils;
import com.getui.gtc.internal.codec.ByteCodec;
import com.getui.gtc.fileutil.FileUtils;
import com.getui.gtc.log.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * 加密解密辅助类
 */
public class CryptoUtils {

    /**
     * 计算字符串摘要，返回32位十六进制串
     *
     * @param input 输入字符串
     * @return 十六进制串，出错时为null
     */
    public static String hashHex(String input) {
        // getBytes uses the platform default charset. A null input throws NullPointerException
        // here, outside the try, instead of returning null.
        byte[] bytes = input.getBytes();
        char hexChars[] = null;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance(StringDecoder.decodeString("").intern());
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            // 只取摘要的前16个字节
            int j = 16;
            int m = 0;
            // The array holds two hex characters per byte, so 16 bytes give 32 characters. If the
            // digest were shorter than 16 bytes, md[i] would throw, and the catch below would
            // return null.
            hexChars = new char[j << 1];
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended before the shift, and & 0xf keeps only the high
                // nibble. For example, byte 0xA7 (-89) gives 'a' and then '7'.
                hexChars[m++] = hexDigits[byte0 >>> 4 & 0xf];
                hexChars[m++] = hexDigits[byte0 & 0xf];
            }
            return new String(hexChars);
        } catch (Throwable e) {
            // Any failure, including an unavailable algorithm, returns null, so callers must check
            // for it.
            return null;
        }
    }

    /**
     * 加密文件，失败时删除输出文件
     *
     * @param srcFile  需要加密的源文件
     * @param dstFile  加密的文件输出到哪里
     * @param password 加密密码
     */
    public static void encryptFile(final File srcFile, final File dstFile, final String password) {
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(dstFile);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // encrypt
            byte[] data = new byte[1024];
            int len;
            // Each chunk is encrypted on its own, and the ciphertexts are written one after
            // another with no length marker between them.
            while ((len = inputStream.read(data)) != -1) {
                // Trimming to len stops stale bytes from an earlier, longer read from being
                // encrypted.
                byte[] raw = new byte[len];
                System.arraycopy(data, 0, raw, 0, len);
                // SecretEncryptor.encrypt returns null when the cipher fails, and writing null
                // throws. That error, and any bad-password IllegalArgumentException, lands in the
                // catch below.
                bufferedOutputStream.write(SecretEncryptor.encrypt(raw, password));
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {
            LogUtils.error(e);
            // Removes the partly written output so no truncated ciphertext remains.
            FileUtils.delete(dstFile);
        } finally {
            IOUtils.safeClose(inputStream);
            IOUtils.safeClose(bufferedOutputStream);
            IOUtils.safeClose(fileOutputStream);

        }
    }

    /**
     * 编码数据，并在首尾各加上8字节
     */
    public static byte[] encrypt(byte[] input) {
        if (input == null) {
            return null;
        }

        final byte[] encoded = ByteCodec.encode(input);
        byte[] result = null;
        if (encoded != null) {
            // Time-based hash used only to supply the two markers.
            final String timeHash = hashHex(String.valueOf(System.currentTimeMillis()));
            // 增加字头字尾
            result = new byte[encoded.length + 16];
            if (timeHash == null) {
                return null;
            }
            // Hex characters are single-byte ASCII, so chars 0–7 and 24–31 each give exactly 8
            // bytes.
            byte[] prefix = timeHash.substring(0, 8).getBytes();
            byte[] subfix = timeHash.substring(24, 32).getBytes();
            System.arraycopy(prefix, 0, result, 0, prefix.length);
            System.arraycopy(encoded, 0, result, prefix.length, encoded.length);
            System.arraycopy(subfix, 0, result, prefix.length + encoded.length, subfix.length);
        }
        return result;
    }

    /**
     * 去掉首尾各8字节后解码
     */
    public static byte[] decrypt(byte[] input) {
        // Fewer than 16 bytes cannot hold both markers. Exactly 16 bytes passes an empty array to
        // decode.
        if (input == null || input.length < 16) {
            return null;
        }
        final byte[] newData = new byte[input.length - 16];
        System.arraycopy(input, 8, newData, 0, input.length - 16);
        return ByteCodec.decode(newData);
    }
}
