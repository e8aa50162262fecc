/*
 * Runs one background thread that, every five seconds, visits each registered LogBuffer and
 * appends its drained lines to its file once it is full or its interval has passed. Each file has
 * its own 128-bit symmetric key. A new file begins with that key, hex-encoded and encrypted under
 * an embedded RSA public key, followed by a random 16-byte IV. Later flushes continue the cipher
 * stream, using the file's last 16 bytes as the IV. The key is also saved in shared preferences
 * under a hash of the file's absolute path, wrapped with Rc4, so later flushes can reuse it. An
 * exclusive file lock is held while a file is written.
 */
package com.igexin.base.task;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.api.SharedPreferencesManager;
import com.igexin.base.util.IOUtils;
import com.igexin.base.util.StringUtil;
import com.igexin.base.crypto.Hashing;
import com.igexin.base.util.crypto.Rc4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class LogFlushScheduler implements Runnable {
    private static LogFlushScheduler associatedLogger;
    final List<LogBuffer> buffers;

    /**
     * The lazy singleton is synchronized so only one scheduler and one flush thread are ever
     * created.
     */
    public static synchronized LogFlushScheduler getInstance() {
        if (associatedLogger == null) {
            associatedLogger = new LogFlushScheduler();
        }
        return associatedLogger;
    }

    private LogFlushScheduler() {
        this.buffers = new ArrayList();
        // The first run is five seconds after creation; a fixed delay means a slow flush pushes
        // the next run back instead of overlapping it.
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(this, 5, 5, TimeUnit.SECONDS);
    }

    private static boolean flushBuffer(LogBuffer logBuffer) {
        String charset = StringDecoder.decodeString("").intern();
        String keyParam = StringDecoder.decodeString("").intern();
        String prefsName = StringDecoder.decodeString("").intern();
        String storedKey = "";
        File file;
        StringBuilder stringBuilder;
        RandomAccessFile randomAccessFile;
        try {
            // The date placeholder is expanded on each flush, so a date-based path starts a new
            // file once the formatted date changes.
            file = new File(logBuffer.expandDatePlaceholder(logBuffer.filePath));
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    return false;
                }
                if (!file.createNewFile()) {
                    return false;
                }
            }
            if (!file.isFile()) {
                return false;
            }
            stringBuilder = new StringBuilder();
            List<String> list = logBuffer.lines;
            // Lines are removed from the head until the list is empty, so lines added during the
            // drain are included too.
            while (list.size() > 0) {
                stringBuilder.append(list.remove(0)).append(StringDecoder.decodeString("").intern());
            }
            // With nothing drained, this returns true without opening or locking the file.
            if (stringBuilder.length() <= 0) {
                return true;
            }
            randomAccessFile = new RandomAccessFile(file, StringDecoder.decodeString("").intern());
        } catch (Throwable e) {
            return false;
        }
        FileLock lock = null;
        boolean written;
        try {
            // lock() blocks until this process holds an exclusive lock on the whole file.
            lock = randomAccessFile.getChannel().lock();
            if (lock != null && lock.isValid()) {
                String text = stringBuilder.toString();
                String cipherKey = logBuffer.cipherKey;
                String md5 = Hashing.hash(file.getAbsolutePath());
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(SharedPreferencesManager.get(prefsName).getParam(keyParam, "").toString());
                    storedKey = jsonObject.getString(md5);
                } catch (JSONException e) {
                }
                boolean newKey = TextUtils.isEmpty(storedKey);
                String defaultKey = StringDecoder.decodeString("").intern();
                String keyAlgorithm = StringDecoder.decodeString("").intern();
                byte[] rawKey;
                if (newKey) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(keyAlgorithm);
                    keyGenerator.init(128);
                    rawKey = keyGenerator.generateKey().getEncoded();
                    if (file.length() > 0) {
                        file.delete();
                    }
                } else {
                    String wrapKey = TextUtils.isEmpty(cipherKey) ? defaultKey : cipherKey;
                    rawKey = Rc4.crypt(StringUtil.hexStringToBytes(storedKey), wrapKey.getBytes());
                }
                OutputStream stream = null;
                try {
                    try {
                        SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, keyAlgorithm);
                        byte[] iv = new byte[16];
                        if (randomAccessFile.length() != 0) {
                            if (randomAccessFile.length() < 144) {
                                throw new IllegalArgumentException(StringDecoder.decodeString("").intern());
                            }
                            if (randomAccessFile.length() % 16 != 0) {
                                // drop a trailing partial block so the stream continues on a block boundary
                                long length = (int) (randomAccessFile.length() % 16);
                                // For example, length 150 gives 150 % 16 = 6, so the file is cut
                                // back to 144 bytes.
                                if (length < 16 && length > 0) {
                                    randomAccessFile.setLength(randomAccessFile.length() - length);
                                }
                            }
                            // the last cipher block is the IV for the appended data
                            randomAccessFile.seek(randomAccessFile.length() - 16);
                            // After this read the file pointer sits at the end, so the stream
                            // opened on the same descriptor writes after the existing data.
                            randomAccessFile.read(iv);
                        } else {
                            // new file: header holds the RSA-encrypted key, followed by a random IV
                            String keyHex = StringUtil.bytesToHexString(secretKeySpec.getEncoded());
                            String publicKeyBase64 = StringDecoder.decodeString("").intern();
                            String rsaTransformation = StringDecoder.decodeString("").intern();
                            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, 0);
                            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance(StringDecoder.decodeString("").intern())
                                    .generatePublic(new X509EncodedKeySpec(publicKeyBytes));
                            Cipher rsaCipher = Cipher.getInstance(rsaTransformation);
                            // Mode 1 is Cipher.ENCRYPT_MODE; the hex text of the key is encrypted,
                            // not the raw key bytes.
                            rsaCipher.init(1, publicKey);
                            randomAccessFile.write(rsaCipher.doFinal(keyHex.getBytes(charset)));
                            new SecureRandom().nextBytes(iv);
                            randomAccessFile.write(iv);
                        }
                        Cipher cipher = Cipher.getInstance(StringDecoder.decodeString("").intern());
                        cipher.init(1, secretKeySpec, new IvParameterSpec(iv));
                        // A FileOutputStream on the descriptor shares its position, so output
                        // lands right after the IV or the existing ciphertext.
                        stream = new CipherOutputStream(new FileOutputStream(randomAccessFile.getFD()), cipher);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        stream = new FileOutputStream(file, true);
                    }
                    stream.write(text.getBytes(charset));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the CipherOutputStream finishes the cipher, so any final block is
                    // written here.
                    IOUtils.close(stream);
                }
                // The new key is saved only after the header and data have been written, stored
                // under the path hash as hex of the Rc4-wrapped key.
                if (newKey) {
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    String wrapKey = TextUtils.isEmpty(cipherKey) ? defaultKey : cipherKey;
                    jsonObject.put(md5, StringUtil.bytesToHexString(Rc4.crypt(rawKey, wrapKey.getBytes())));
                    SharedPreferencesManager.get(prefsName).saveParam(keyParam, jsonObject.toString());
                }
            }
            written = true;
        } catch (Throwable e) {
            written = false;
        }
        if (lock != null) {
            try {
                if (lock.isValid()) {
                    lock.release();
                }
            } catch (Throwable e) {
                return false;
            }
        }
        IOUtils.close(randomAccessFile);
        return written;
    }

    @Override
    public final void run() {
        boolean due;
        for (LogBuffer logBuffer : this.buffers) {
            if (logBuffer.isEnabled()) {
                // Due when the line count reaches maxLines or the interval has passed. With the
                // defaults of 10 and 30000, ten queued lines flush at the next five-second tick,
                // and fewer lines flush about thirty seconds after the last flush.
                due = logBuffer.lines.size() >= logBuffer.maxLines
                        || SystemClock.elapsedRealtime() - logBuffer.lastFlushTime >= logBuffer.flushIntervalMs;
                if (due) {
                    flushBuffer(logBuffer);
                    // The timer is reset whether or not flushBuffer succeeded.
                    logBuffer.lastFlushTime = SystemClock.elapsedRealtime();
                }
            }
        }
    }
}
