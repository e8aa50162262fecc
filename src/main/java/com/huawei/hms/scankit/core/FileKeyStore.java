/*
 * Builds a key from four random parts, each stored in its own file under the app's files
 * directory. When the timestamp in preferences is missing or older than 365 days, all four parts
 * are regenerated, written and re-timestamped. Otherwise each part is read, and any missing part
 * is created on its own. Three parts are decoded and XORed with a fixed decoded constant into a
 * char array, which deriveKey combines with the decoded bytes of the fourth part.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.io.File;
import java.io.IOException;

public class FileKeyStore {

    /**
     * Taken from the held context at construction, so AppContextHolder must already hold a
     * context.
     */
    public String basePath;

    public FileKeyStore() {
        this.basePath = AppContextHolder.getContext().getFilesDir().getPath();
    }

    public String getKey() {
        String str = StringDecoder.decodeString("").intern(),
               str2 = StringDecoder.decodeString("").intern(),
               str3 = StringDecoder.decodeString("").intern(),
               str4 = StringDecoder.decodeString("").intern();
        String str5;
        String str6;
        String str7;
        String str8;
        // The current time is stored after all four new parts, which restarts the period that
        // isKeyExpired checks.
        if (isKeyExpired()) {
            Logger2.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            str5 = ConfigProvider.getInstance().generateRandomKey(ConfigProvider.CryptoAlgorithm.KEY_SIZE);
            writeKeyFile(str4, str5);
            str6 = ConfigProvider.getInstance().generateRandomKey(ConfigProvider.CryptoAlgorithm.KEY_SIZE);
            writeKeyFile(str3, str6);
            str7 = ConfigProvider.getInstance().generateRandomKey(ConfigProvider.CryptoAlgorithm.KEY_SIZE);
            writeKeyFile(str2, str7);
            str8 = ConfigProvider.getInstance().generateRandomKey(ConfigProvider.CryptoAlgorithm.KEY_SIZE);
            writeKeyFile(str, str8);
            PrefsStore.putLong(
                AppContextHolder.getContext(),
                StringDecoder.decodeString("").intern(),
                StringDecoder.decodeString("").intern(),
                System.currentTimeMillis()
            );
        } else {
            // A part recreated alone here changes the derived key from then on.
            str5 = readOrCreate(str4);
            str6 = readOrCreate(str3);
            str7 = readOrCreate(str2);
            str8 = readOrCreate(str);
        }
        return ConfigProvider.getInstance().deriveKey(
            xorChars(str5, str6, str7, StringDecoder.decodeString("").intern()),
            ConfigProvider.getInstance().decodeBytes(str8)
        );
    }

    // Reads the key part from its file; a missing part is generated and written.
    private String readOrCreate(String str) {
        // Uses the same directory and file name as writeKeyFile, so reads find what regeneration
        // wrote.
        File file = new File(resolvePath(str), StringDecoder.decodeString("").intern() + str);
        if (file.exists()) {
            return IoUtils.readFile(file);
        }
        String generated = ConfigProvider.getInstance().generateRandomKey(ConfigProvider.CryptoAlgorithm.KEY_SIZE);
        IoUtils.writeFile(file, generated);
        return generated;
    }

    /**
     * Creates the part's directory if needed, then writes the file only if it exists or can be
     * created. If creation fails the part is not stored, but getKey still uses the value it
     * generated.
     */
    private void writeKeyFile(String str, String str2) {
        File file = new File(resolvePath(str));
        File file2 = new File(resolvePath(str), StringDecoder.decodeString("").intern() + str);
        if (!file.exists() && file.mkdirs()) {
            Logger2.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        if (createIfAbsent(file2)) {
            IoUtils.writeFile(file2, str2);
        } else {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Returns true for an existing file. It returns false if creation throws or createNewFile
     * reports that the file appeared in the meantime.
     */
    private boolean createIfAbsent(File file) {
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return false;
        }
    }

    /**
     * The output is as long as the shortest decoded input. Example: lengths 16, 16, 16 and 32 give
     * 16 chars. Bytes widen with sign extension, so a negative XOR becomes a char above 0xFF7F,
     * while 0x01, 0x02, 0x04 and 0x08 give 0x0F.
     */
    private char[] xorChars(String str, String str2, String str3, String str4) {
        byte[] bytes = ConfigProvider.getInstance().decodeBytes(str);
        byte[] bytes2 = ConfigProvider.getInstance().decodeBytes(str2);
        byte[] bytes3 = ConfigProvider.getInstance().decodeBytes(str3);
        byte[] bytes4 = ConfigProvider.getInstance().decodeBytes(str4);
        int length = Math.min(bytes.length, bytes2.length);
        int min = Math.min(length, bytes3.length);
        char[] cArr = new char[Math.min(min, bytes4.length)];
        for (int i = 0; i < cArr.length; i++) {
            cArr[i] = (char) ((bytes[i] ^ bytes2[i]) ^ (bytes3[i] ^ bytes4[i]));
        }
        return cArr;
    }

    private String resolvePath(String str) {
        // A placeholder in the decoded template is replaced by the part name, and the result is
        // appended to basePath.
        return basePath + StringDecoder.decodeString("").intern().replace(StringDecoder.decodeString("").intern(), str);
    }

    private boolean isKeyExpired() {
        long j = PrefsStore.getLong(
            AppContextHolder.getContext(),
            StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern(),
            -1
        );
        // -1 is the default for a timestamp never stored, which counts as expired. A clock set
        // earlier than the stored time gives a negative difference, which does not count as
        // expired.
        if (-1 == j) {
            Logger2.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return true;
        }
        // keys are regenerated after 365 days
        return System.currentTimeMillis() - j > 31536000000L;
    }
}
