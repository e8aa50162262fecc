/*
 * Provides the hex and key helpers around a 128-bit secret key. generateAndStoreKey makes a fresh
 * key, keeps the raw bytes in PushConfig.secretKey, and writes them to preferences as hex of their
 * CryptoHelper-encrypted form. loadKey returns the in-memory key, or rebuilds it from that
 * preference by hex-decoding it and decrypting with ByteCipher and PushConfig.cipherKey. The RSA
 * helpers build an X.509 public key from Base64 text. trimToBlock cuts a file to a whole number of
 * 16-byte blocks.
 */
package com.igexin.push.util;

import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.util.crypto.ByteCipher;
import com.igexin.push.core.PushConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

public final class CryptoUtil {

    public static final String EMPTY_VALUE = "";

    private static final String EMPTY_STRING = "";

    /**
     * 将输入char值对应到byte数据
     *
     * @param c 输入的字符值
     * @return 返回输入字符的字节数据
     */
    private static byte charToNibble(char c) {
        // Returns the char's index in a fixed alphabet string; callers uppercase their input
        // before this lookup, and a char that is not found gives -1.
        return (byte) StringDecoder.decodeString("").intern().indexOf(c);
    }

    /**
     * 生成128位密钥并转为十六进制字符串
     *
     * @return 返回密钥的十六进制字符串
     * @throws NoSuchAlgorithmException 没有找到指定的算法异常
     */
    private static String generateKeyHex() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance(StringDecoder.decodeString("").intern());
        kgen.init(128);
        byte[] data = kgen.generateKey().getEncoded();//获取二进制密钥编码形式
        // A 128-bit key is 16 bytes, so the result is 32 hex characters.
        return toHex(data);
    }

    public static String toHex(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray != null && bArray.length > 0) {
            for (int i = 0; i < bArray.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" and not
                // "ffffffff".
                String sTemp = Integer.toHexString(0xFF & bArray[i]);//将byte转为16进制
                // Pads single-digit values, so 0x0A gives "0a" and every byte takes two
                // characters.
                if (sTemp.length() < 2)
                    sb.append(0);
                sb.append(sTemp);
            }
            return sb.toString();
        }

        // Null or empty input gives null, not an empty string.
        return null;
    }

    /**
     * 将文件长度截断为16字节的整数倍
     *
     * @param raf 要截断的文件
     * @throws IOException I/O操作异常
     */
    private static void trimToBlock(RandomAccessFile raf) throws IOException {
        // 计算文件尾部不足块大小块的字节长度
        long over = (int) (raf.length() % 16L);
        // 截去尾部不足一块的字节
        if (over < 16L && over > 0L) {
            // For example, a length of 35 gives over = 3 and a new length of 32; a length that is
            // already a multiple of 16 is left as it is.
            raf.setLength(raf.length() - over);
        }
    }

    /**
     * 使用RSA算法加密
     *
     * @return 返回加密后的数据
     * @throws UnsupportedEncodingException 不支持的编码异常
     * @throws InvalidKeyException          无效key异常
     * @throws NoSuchAlgorithmException     没有算法异常
     * @throws InvalidKeySpecException      无效key异常
     * @throws BadPaddingException          不当填充异常
     * @throws IllegalBlockSizeException    不合法块大小异常
     * @throws NoSuchPaddingException       没有找到填充方式异常
     */
    private static byte[] rsaEncrypt(String target) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The public key comes from a fixed Base64 string in X.509 encoding.
        byte[] decoded = Base64.decode(StringDecoder.decodeString("").intern(), Base64.DEFAULT);
        RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance(StringDecoder.decodeString("").intern()).generatePublic(new X509EncodedKeySpec(decoded));
        Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // RSA can only encrypt a limited input size for a given key size and padding; a longer
        // target makes doFinal throw.
        byte[] p = cipher.doFinal(target.getBytes(StringDecoder.decodeString("").intern()));
        toHex(p);
        return p;
    }

    /**
     * Decodes Base64 X.509 key bytes into an RSAPublicKey; malformed Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    private static RSAPublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decoded = Base64.decode(key, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.decodeString("").intern());
        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        return rsaPublicKey;
    }


    /**
     * 生成并保存密钥
     *
     * @throws NoSuchAlgorithmException 没有找到算法异常
     */
    private static void generateAndStoreKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance(StringDecoder.decodeString("").intern());
        kgen.init(128);
        // The raw key is kept in memory, so a later loadKey returns it directly without reading
        // preferences.
        PushConfig.secretKey = kgen.generateKey().getEncoded();
        // The stored form is the hex of the encrypted key, never the raw key bytes.
        String keyHex = toHex(CryptoHelper.encrypt(PushConfig.secretKey));
        String prefKey = StringDecoder.decodeString("").intern();
        PrefsHelper.put(PushConfig.appContext, prefKey, keyHex);
        PrefsHelper.get(PushConfig.appContext, prefKey, "");
    }


    /**
     * 从配置中读取并解密密钥
     *
     * @return 返回密钥数据
     */
    private static byte[] loadKey() {
        // Preferences are read only when no key is in memory yet.
        if (PushConfig.secretKey == null) {
            String hex;
            hex = (String) PrefsHelper.get(PushConfig.appContext, StringDecoder.decodeString("").intern(), "");
            // With nothing stored, this returns null and leaves secretKey null, so the next call
            // tries again.
            if (TextUtils.isEmpty(hex)) {
                return null;
            }
            byte[] keyData = null;
            if (hex != null && !hex.equals("")) {
                hex = hex.toUpperCase();
                // A trailing odd character is dropped; for example "A1F" yields a single byte.
                int len = hex.length() / 2;
                char[] hexChars = hex.toCharArray();
                keyData = new byte[len];
                for (int i = 0; i < len; i++) {
                    int pos = i * 2;
                    // The even-position char gives the high nibble and the next char the low
                    // nibble, so "3C" becomes 0x3C.
                    keyData[i] = (byte) (charToNibble(hexChars[pos]) << 4 | charToNibble(hexChars[pos + 1]));
                }
            }
            // The decrypted key is cached in PushConfig.secretKey for all later calls.
            PushConfig.secretKey = ByteCipher.decrypt(keyData, PushConfig.cipherKey);
        }
        return PushConfig.secretKey;
    }

    /**
     * Decodes hex in the same way as loadKey; null or empty input gives null.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToNibble(hexChars[pos]) << 4 | charToNibble(hexChars[pos + 1]));
        }
        return d;
    }
}
