/*
 * Writes log messages as encrypted binary records to a per-app, per-date file, moving to
 * app-specific storage when the shared location cannot be written. Each file gets one worker
 * thread, one generated secret key and one IV, shared through static maps by every instance that
 * targets that file. Before records are written, a header carries the IV and the secret key
 * encrypted with a public key. Each later record holds a digest of that key and the encrypted
 * message. Writes run on the file's HandlerThread, hold a file lock and append.
 */
package com.getui.gtc.base.log.file;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.log.ILogDestination;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class FileLogDestination implements ILogDestination {
  /**
   * Keyed by File, so instances resolving to the same path share one worker, key and IV and write
   * one consistent stream.
   */
  private static Map<File,Handler> handlers = new ConcurrentHashMap<File,Handler>();
  private static Map<File,SecretKey> keys = new ConcurrentHashMap<File,SecretKey>();
  private static Map<File,IvParameterSpec> ivs = new ConcurrentHashMap<File,IvParameterSpec>();
  public String fileName;
  public File logFile;
  public Context context;
  private Handler handler;
  /**
   * Taken from the static maps for the current logFile; queued tasks read these fields when they
   * run, not when they are posted.
   */
  SecretKey secretKey;
  IvParameterSpec iv;

  public FileLogDestination(Context context) {
    this.context = context.getApplicationContext();
    String packageName = context.getPackageName();
    String separator = StringDecoder.decodeString("").intern();
    String dateNow =
            new SimpleDateFormat(StringDecoder.decodeString("").intern(), Locale.getDefault()).format(new Date());
    // Name is package name, separator, formatted current date and a suffix, so a new date starts a
    // new file.
    fileName = packageName + separator +dateNow+ StringDecoder.decodeString("").intern();
    logFile =
            new File(GtcProvider.getSdcardPath()
                    + StringDecoder.decodeString("").intern(), fileName);
  }

  /**
   * Header layout: marker byte 0x00, the IV bytes, a 4-byte big-endian length, then the
   * public-key-encrypted secret key.
   */
  private void writeKeyHeader(final File logFile) {
    handler.post(new Runnable() {
      RandomAccessFile access = null;
      FileLock lock = null;
      DataOutputStream output = null;

      @Override
      public void run() {
        try {
          access = new RandomAccessFile(logFile,StringDecoder.decodeString("").intern());
          // lock() blocks until the channel lock is granted; this guards against other processes,
          // while the single handler thread already orders writes within this one.
          lock = access.getChannel().lock();
          if(lock == null || !lock.isValid()) {
            return;
          }
          output = new DataOutputStream(new FileOutputStream(logFile, true));
          PublicKey publicKey = CryptTools.parsePublicKey(StringDecoder.decodeString("").intern(),
                  StringDecoder.decodeString("").intern());
          // 使用公钥加密密钥
          byte[] encryptedKey = CryptTools.encrypt(StringDecoder.decodeString("").intern(), publicKey, secretKey.getEncoded());
          int length = encryptedKey.length;

          output.write(0x00);// 日志
          // 头,密钥部分
          output.write(iv.getIV());
          // IV
          output.writeInt(length);// 加密的密钥长度
          output.write(encryptedKey);// 密钥
        } catch(Throwable t) {
          System.out.println(StringDecoder.decodeString("").intern());
          t.printStackTrace();
        } finally {
          if(output != null) {
            try {
              output.flush();
              output.close();
            } catch(IOException e) {
            }
          }
          if(lock != null && lock.isValid()) {
            try {
              lock.release();
            } catch(IOException e) {
            }
          }
          if(access != null) {
            try {
              access.close();
            } catch(IOException e) {
            }
          }
        }
      }
    });
  }

  @Override
  public void log(int level, String tag, final String message) {
    // If the file is missing or unwritable, create it at the shared path, then under external app
    // files, then under internal app files, stopping at the first that works.
    if(!logFile.exists() || !logFile.canWrite()) {
      try {
        logFile.getParentFile().mkdirs();
        logFile.createNewFile();
      } catch(Throwable e) {
      }
      if(!logFile.exists() || !logFile.canWrite()) {
        logFile = new File(context.getExternalFilesDir(null), fileName);
        try {
          logFile.createNewFile();
        } catch(Throwable e) {
        }
      }
      if(!logFile.exists() || !logFile.canWrite()) {
        logFile = new File(context.getFilesDir(), fileName);
        try {
          logFile.createNewFile();
        } catch(Throwable e) {
          e.printStackTrace();
          // Only a failure at the last fallback drops the message; earlier failures just move on
          // to the next location.
          return;
        }
      }
      // A worker that already exists means the key and IV exist too, so the recreated file gets
      // its header here; otherwise the setup block below writes it.
      handler = handlers.get(logFile);
      if(handler != null) {
        writeKeyHeader(logFile);
      }
    }
    handler = handlers.get(logFile);
    secretKey = keys.get(logFile);
    iv = ivs.get(logFile);

    if(handler == null || secretKey == null || iv == null) {
      // Rechecked under the class lock so that concurrent callers create at most one worker, key
      // and IV per file.
      synchronized(FileLogDestination.class) {
        //如果handler不存在，创建
        handler = handlers.get(logFile);
        if(handler == null) {
          HandlerThread ht = new HandlerThread(StringDecoder.decodeString("").intern());
          ht.start();
          handler = new Handler(ht.getLooper());
          handlers.put(logFile, handler);
        }

        secretKey = keys.get(logFile);
        //如果key不存在，创建
        if(secretKey == null) {
          try {
            // If the algorithm is unavailable the key stays null and the map gets no entry, so the
            // next log call tries again; tasks run meanwhile fail inside their try and print the
            // stack trace.
            secretKey = CryptTools.generateKey(StringDecoder.decodeString("").intern(), 128);
            keys.put(logFile, secretKey);
          } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
          }
        }
        iv = ivs.get(logFile);
        // 如果iv不存在，创建
        if(iv == null) {
          // 16 random bytes, matching the 16 IV bytes written into the header.
          byte[] ivparms = new SecureRandom().generateSeed(16);
          iv = new IvParameterSpec(ivparms);
          ivs.put(logFile, iv);
        }
      }
      // Posted before this message's record on the same queue, so the worker writes the header
      // first.
      writeKeyHeader(logFile);
    }

    // Captured because later calls may reassign logFile to a fallback path before this task runs.
    final File file = logFile;
    handler.post(new Runnable() {
      RandomAccessFile access = null;
      FileLock lock = null;
      private DataOutputStream output = null;

      @Override
      public void run() {
        try {
          access = new RandomAccessFile(file,StringDecoder.decodeString("").intern());
          lock = access.getChannel().lock();
          if(lock == null || !lock.isValid()) {
            return;
          }
          output = new DataOutputStream(new FileOutputStream(file, true));
          // 密钥摘要
          byte[] hash =
                  CryptTools.digest(StringDecoder.decodeString("").intern(), secretKey.getEncoded());

          // 加入加密数据
          byte[] encryptedLog = CryptTools.encrypt(StringDecoder.decodeString("").intern(), secretKey, iv, message.getBytes());
          int length = encryptedLog.length;
          // Record layout: marker 0x70, key digest, 4-byte big-endian length, ciphertext; a
          // 48-byte ciphertext writes its length as 00 00 00 30.
          output.write(0x70);
          output.write(hash);
          output.writeInt(length);
          output.write(encryptedLog);

        } catch(Throwable t) {
          // On any failure the message is printed to standard output after a fixed prefix, and
          // nothing is written to the file.
          System.out.println(StringDecoder.decodeString("").intern() + message);
          t.printStackTrace();
        } finally {
          if(output != null) {
            try {
              output.flush();
              output.close();
            } catch(IOException e) {
            }
          }
          if(lock != null && lock.isValid()) {
            try {
              lock.release();
            } catch(IOException e) {
            }
          }
          if(access != null) {
            try {
              access.close();
            } catch(IOException e) {

            }
          }
        }
      }
    });
  }
}
